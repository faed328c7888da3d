/*
 * Builds the anchor point bottom toolbar for the given activity and connects its three controls to
 * layer 0 of the activity's renderer view. Undo removes the last point of the last anchor line and
 * then re-derives the toolbar state. The end label closes the current line and disables the
 * toolbar. Done clears the strip's key frame markers, deselects anchor lines and pops back to the
 * home page. The activity's mTordeRixView and mTimelinePanelView are read when a click happens,
 * not at construction.
 */
package com.torderix.demo.EditImage.AnchorPoint;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class AnchorPointViewsManager
{
    private EditImageActivity mEditImageActivity = null;

    public AnchorPointBottomToolView mBottomToolView = null;

    public AnchorPointViewsManager(EditImageActivity editImageActivity)
    {
        mEditImageActivity = editImageActivity;

        mBottomToolView = new AnchorPointBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passing null clears the markers: setKeyFramePTS skips its clamp loop and resets
                // all three key frame indices to -1.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                //完成绘制锚点线
                mEditImageActivity.mTordeRixView.cancelSelectedAnchorPointLines(0);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
        mBottomToolView.mUndoImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //撤销最后一个锚点线的最后一个点
                mEditImageActivity.mTordeRixView.removeLastAnchorPointLineLastPoint(0);

                //根据是否存在最后一条锚点线来判断按钮状态
                if (mEditImageActivity.mTordeRixView.isExistsLastAnchorPointLine(0))
                {
                    mBottomToolView.setState(AnchorPointBottomToolView.State.Enable);
                }
                else
                {
                    mBottomToolView.setState(AnchorPointBottomToolView.State.Disable);
                }
            }
        });
        mBottomToolView.mDoneTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //完成当前锚点线
                mEditImageActivity.mTordeRixView.doneLastAnchorPointLine(0);
                // Set to Disable unconditionally here, whereas undo queries the renderer first.
                mBottomToolView.setState(AnchorPointBottomToolView.State.Disable);
            }
        });
    }
}
