/*
 * Builds the luma-key bottom bar and wires its done button. The button hides the preview's
 * selection control, clears the first video thumbnail's key-frame PTS when that thumbnail exists,
 * and pops back to edit page 0.
 */
package com.torderix.demo.EditImage.LumaKey;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class LumaKeyViewsManager
{
	public EditImageActivity activity = null;
	public LumaKeyBottomView bottomView = null;
	
	public LumaKeyViewsManager(EditImageActivity activity)
	{
		this.activity = activity;
		
		this.bottomView = new LumaKeyBottomView(this.activity);
		this.bottomView.setId(View.generateViewId());
		
		this.bottomView.doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.mTordeRixView.setShowBorder(false);
				if(activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
					activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
				}
				activity.setPageType(EditImageActivity.EditPageTypeHomePage,EditImageActivity.PageShowType.pop,true,null);
			}
		});
	}
}
