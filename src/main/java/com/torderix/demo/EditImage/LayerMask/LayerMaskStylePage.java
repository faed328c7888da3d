/*
 * Shows a horizontally scrolling row of four choices (none, linear, rectangle, oval) that set
 * which kind of mask layer 0 uses. Each click handler makes its item the only selected one and
 * writes maskType 0 to 3. It resets the other mask kinds and clears their key frames, then passes
 * the kept mask to the activity's maskEditView and updates the first video thumbnail's key frame
 * times. Each handler ends with playSnapshotTransition, which shows a snapshot of the flow photo
 * view, animates the activity's constraint change and hides the snapshot when the animation ends.
 * Item spacing depends on the view's width, so a pre-draw listener rebuilds the constraints when
 * the size changes.
 */
package com.torderix.demo.EditImage.LayerMask;

import android.content.Context;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.HomePage.ImageTextView;
import com.torderix.demo.R;
import com.torderix.sdk.FPTordeRixView;
import com.torderix.sdk.LayerMaskInfo_Line;
import com.torderix.sdk.LayerMaskInfo_Oval;
import com.torderix.sdk.LayerMaskInfo_Rect;

/**
 * The constructor does not set activity; it must be assigned before any item is clicked, because
 * every click handler and playSnapshotTransition use it.
 */
public class LayerMaskStylePage extends ConstraintLayout
{
    //当前Activity
    public EditImageActivity activity = null;

    //横向滚动视图
    public HorizontalScrollView scrollView = null;
    //内容布局
    public ConstraintLayout contentLayout = null;
    //"无"
    public ImageTextView noneItem = null;
    //"线性"
    public ImageTextView linearItem = null;
    //"矩形"
    public ImageTextView rectItem = null;
    //"椭圆"
    public ImageTextView ovalItem = null;

    //上次绘画时视图宽
    public int lastWidth = 0;
    //上次绘画时视图高
    public int lastHeight = 0;

    //创建约束
    public final void makeConstraint()
    {
        // This first set covers only scrollView inside this layout; the items are laid out by a
        // second set applied to contentLayout, because they are its children, not this view's.
        ConstraintSet constraint = new ConstraintSet();

        constraint.connect(this.scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraint.connect(this.scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraint.connect(this.scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraint.connect(this.scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);

        constraint.applyTo(this);
        this.setConstraintSet(null);

        ConstraintSet constraint2 = new ConstraintSet();

        // Splits the width left over after four 55 dp slots into five equal gaps. At 1080 px wide
        // and 3 px per dp, 55 dp is 165 px, 1080 - 660 = 420, and 420 / 5.0 = 84. Before layout,
        // getWidth() is 0 and the result is negative (-132 here), so the pre-draw listener reruns
        // this method once the width is known.
        int extraWidth = (int)((this.getWidth() - ConstraintTool.dpToPx(55, this.getContext()) * 4) / 5.0);

        // Each later item is chained to the one before it with the same extraWidth, so changing
        // the number of items means changing both the 4 and the 5.0 in the formula above.
        constraint2.connect(this.noneItem.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, extraWidth);
        constraint2.connect(this.noneItem.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraint2.connect(this.noneItem.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraint2.constrainWidth(this.noneItem.getId(), ConstraintTool.dpToPx(60, this.getContext()));
        constraint2.constrainHeight(this.noneItem.getId(), ConstraintTool.dpToPx(47, this.getContext()));

        constraint2.connect(this.linearItem.getId(), ConstraintSet.LEFT, this.noneItem.getId(), ConstraintSet.RIGHT, extraWidth);
        constraint2.connect(this.linearItem.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraint2.connect(this.linearItem.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraint2.constrainWidth(this.linearItem.getId(), ConstraintTool.dpToPx(60, this.getContext()));
        constraint2.constrainHeight(this.linearItem.getId(), ConstraintTool.dpToPx(47, this.getContext()));

        constraint2.connect(this.rectItem.getId(), ConstraintSet.LEFT, this.linearItem.getId(), ConstraintSet.RIGHT,extraWidth);
        constraint2.connect(this.rectItem.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraint2.connect(this.rectItem.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraint2.constrainWidth(this.rectItem.getId(), ConstraintTool.dpToPx(60, this.getContext()));
        constraint2.constrainHeight(this.rectItem.getId(), ConstraintTool.dpToPx(47, this.getContext()));

        constraint2.connect(this.ovalItem.getId(), ConstraintSet.LEFT,this.rectItem.getId(), ConstraintSet.RIGHT,extraWidth);
        constraint2.connect(this.ovalItem.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraint2.connect(this.ovalItem.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraint2.constrainWidth(this.ovalItem.getId(), ConstraintTool.dpToPx(60, this.getContext()));
        constraint2.constrainHeight(this.ovalItem.getId(), ConstraintTool.dpToPx(47, this.getContext()));

        // Applied to contentLayout rather than to this view, because the four items were added to
        // contentLayout.
        constraint2.applyTo(this.contentLayout);
    }

    //预绘画监听器
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public boolean ready;

    //构造函数
    public LayerMaskStylePage(Context context)
    {
        super(context);

        //创建横向滚动视图
        this.scrollView = new HorizontalScrollView(context);
        this.scrollView.setId(View.generateViewId());
        this.scrollView.setHorizontalScrollBarEnabled(false);
        // Children of the scroll view cannot take focus, so clicking an item does not move focus
        // into the row.
        this.scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.addView(this.scrollView);

        this.contentLayout = new ConstraintLayout(context);
        // contentLayout is the only child of the scroll view; all four items go inside it.
        this.scrollView.addView(this.contentLayout);

        //创建"无"
        this.noneItem = new ImageTextView(context);
        this.noneItem.setId(View.generateViewId());
        this.noneItem.setImageId(R.mipmap.none);
        this.noneItem.setImageWidth(ConstraintTool.dpToPx(17, context));
        this.noneItem.setImageHeight(ConstraintTool.dpToPx(17, context));
        this.noneItem.setTextHeight(ConstraintTool.dpToPx(15, context));
        this.noneItem.setTextSize(9);
        this.noneItem.setText("无");
        // Starts with none selected; the selection is not read back from the layer here, so it can
        // differ from a layer that already has a mask.
        this.noneItem.setSelected(true);
        this.noneItem.setHiddenBackgroundView(true);
        this.contentLayout.addView(this.noneItem);
        this.noneItem.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicking the item that is already selected returns at once, so it never resets a
                // mask that is in use.
                if(LayerMaskStylePage.this.noneItem.getSelected())
                    return;

                // Selection is exclusive: each handler sets its own item to true and the other
                // three to false.
                LayerMaskStylePage.this.noneItem.setSelected(true);
                LayerMaskStylePage.this.linearItem.setSelected(false);
                LayerMaskStylePage.this.rectItem.setSelected(false);
                LayerMaskStylePage.this.ovalItem.setSelected(false);

                //删除所有类型蒙版
                LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);

                // maskType 0 means no mask: all three mask kinds get new objects and empty key
                // frame lists, and the thumbnail then gets null key frame times. Like the other
                // handlers, this always acts on layer 0, not on the current layer.
                layer.maskType = 0;
                layer.lineMask = new LayerMaskInfo_Line();
                layer.lineMaskKeyFrames.keyFrames.clear();
                layer.rectMask = new LayerMaskInfo_Rect();
                layer.rectMaskKeyFrames.keyFrames.clear();
                layer.ovalMask = new LayerMaskInfo_Oval();
                layer.ovalMaskKeyFrames.keyFrames.clear();

                //更新缩略图关键帧
                LayerMaskStylePage.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);

                //刷新并更新约束
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
                // playSnapshotTransition comes last, after the mask view has been refreshed and
                // its constraints redone.
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.makeConstraint();

                //开始快照过渡
                LayerMaskStylePage.this.playSnapshotTransition();
            }
        });

        //创建"线性"
        this.linearItem = new ImageTextView(context);
        this.linearItem.setId(View.generateViewId());
        this.linearItem.setImageId(R.mipmap.linear);
        this.linearItem.setImageWidth(ConstraintTool.dpToPx(17, context));
        this.linearItem.setImageHeight(ConstraintTool.dpToPx(17, context));
        this.linearItem.setTextHeight(ConstraintTool.dpToPx(15, context));
        this.linearItem.setTextSize(9);
        this.linearItem.setText("线性");
        this.linearItem.setSelected(false);
        this.linearItem.setHiddenBackgroundView(true);
        this.contentLayout.addView(this.linearItem);
        this.linearItem.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(LayerMaskStylePage.this.linearItem.getSelected())
                    return;

                LayerMaskStylePage.this.noneItem.setSelected(false);
                LayerMaskStylePage.this.linearItem.setSelected(true);
                LayerMaskStylePage.this.rectItem.setSelected(false);
                LayerMaskStylePage.this.ovalItem.setSelected(false);

                //添加线性蒙版
                LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);

                // maskType 1 keeps whatever lineMask and line key frames the layer already holds;
                // only the rectangle and oval masks are reset.
                layer.maskType = 1;
                layer.rectMask = new LayerMaskInfo_Rect();
                layer.rectMaskKeyFrames.keyFrames.clear();
                layer.ovalMask = new LayerMaskInfo_Oval();
                layer.ovalMaskKeyFrames.keyFrames.clear();

                //应用到蒙版编辑视图
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.applyLayerMask();

                //更新缩略图关键帧
                LayerMaskStylePage.this.activity.mTimelinePanelView.firstVideoThumbnailView().
                        setKeyFramePTS(layer.lineMaskKeyFrames.getKeyFrameTimes());

                //刷新并更新约束
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.makeConstraint();

                //开始快照过渡
                LayerMaskStylePage.this.playSnapshotTransition();
            }
        });

        //创建"矩形"
        this.rectItem = new ImageTextView(context);
        this.rectItem.setId(View.generateViewId());
        this.rectItem.setImageId(R.mipmap.rectangle);
        this.rectItem.setImageWidth(ConstraintTool.dpToPx(17, context));
        this.rectItem.setImageHeight(ConstraintTool.dpToPx(17, context));
        this.rectItem.setTextHeight(ConstraintTool.dpToPx(15, context));
        this.rectItem.setTextSize(9);
        this.rectItem.setText("矩形");
        this.rectItem.setSelected(false);
        this.rectItem.setHiddenBackgroundView(true);
        this.contentLayout.addView(this.rectItem);
        this.rectItem.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(LayerMaskStylePage.this.rectItem.getSelected())
                    return;

                LayerMaskStylePage.this.noneItem.setSelected(false);
                LayerMaskStylePage.this.linearItem.setSelected(false);
                LayerMaskStylePage.this.rectItem.setSelected(true);
                LayerMaskStylePage.this.ovalItem.setSelected(false);

                //添加矩形蒙版
                LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);

                // maskType 2 keeps rectMask and hands that same object to maskEditView; it is also
                // the rectMask that the rectangle argument panel edits when layer 0 is the current
                // layer.
                layer.maskType = 2;
                layer.lineMask = new LayerMaskInfo_Line();
                layer.lineMaskKeyFrames.keyFrames.clear();
                layer.ovalMask = new LayerMaskInfo_Oval();
                layer.ovalMaskKeyFrames.keyFrames.clear();

                //应用到蒙版编辑视图
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.applyLayerMask();

                //更新缩略图关键帧
                LayerMaskStylePage.this.activity.mTimelinePanelView.firstVideoThumbnailView().
                        setKeyFramePTS(layer.rectMaskKeyFrames.getKeyFrameTimes());

                //刷新并更新约束
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.makeConstraint();

                //开始快照过渡
                LayerMaskStylePage.this.playSnapshotTransition();
            }
        });

        //创建"椭圆"
        this.ovalItem = new ImageTextView(context);
        this.ovalItem.setId(View.generateViewId());
        this.ovalItem.setImageId(R.mipmap.oval);
        this.ovalItem.setImageWidth(ConstraintTool.dpToPx(17, context));
        this.ovalItem.setImageHeight(ConstraintTool.dpToPx(17, context));
        this.ovalItem.setTextHeight(ConstraintTool.dpToPx(15, context));
        this.ovalItem.setTextSize(9);
        this.ovalItem.setText("椭圆");
        this.ovalItem.setSelected(false);
        this.ovalItem.setHiddenBackgroundView(true);
        this.contentLayout.addView(this.ovalItem);
        this.ovalItem.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(LayerMaskStylePage.this.ovalItem.getSelected())
                    return;

                LayerMaskStylePage.this.noneItem.setSelected(false);
                LayerMaskStylePage.this.linearItem.setSelected(false);
                LayerMaskStylePage.this.rectItem.setSelected(false);
                LayerMaskStylePage.this.ovalItem.setSelected(true);

                //添加椭圆蒙版
                LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);

                // maskType 3 keeps ovalMask and its key frames; the line and rectangle masks are
                // reset.
                layer.maskType = 3;
                layer.lineMask = new LayerMaskInfo_Line();
                layer.lineMaskKeyFrames.keyFrames.clear();
                layer.rectMask = new LayerMaskInfo_Rect();
                layer.rectMaskKeyFrames.keyFrames.clear();

                //应用到蒙版编辑视图
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.applyLayerMask();

                //更新缩略图关键帧
                LayerMaskStylePage.this.activity.mTimelinePanelView.firstVideoThumbnailView().
                        setKeyFramePTS(layer.ovalMaskKeyFrames.getKeyFrameTimes());

                //刷新并更新约束
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
                LayerMaskStylePage.this.activity.layerMaskViewsManager.bottomToolView.makeConstraint();

                //开始快照过渡
                LayerMaskStylePage.this.playSnapshotTransition();
            }
        });

        // This first run happens before layout, while getWidth() is still 0; see extraWidth in
        // makeConstraint.
        this.makeConstraint();

        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                int width = LayerMaskStylePage.this.getWidth();
                int height = LayerMaskStylePage.this.getHeight();

                // Only a size change triggers a rebuild, which matters here because extraWidth
                // comes from getWidth(). For example, going from 1080 to 2340 px wide at 3 px per
                // dp changes each gap from 84 to 336.
                if(LayerMaskStylePage.this.lastWidth != width ||
                        LayerMaskStylePage.this.lastHeight != height)
                {
                    LayerMaskStylePage.this.makeConstraint();

                    LayerMaskStylePage.this.lastWidth = width;
                    LayerMaskStylePage.this.lastHeight = height;
                }
                // Returning true lets the draw go ahead.
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    //开始快照过渡
    public void playSnapshotTransition()
    {
        // Shows the snapshot view first; everything else waits for its completion callback, so the
        // layout does not change before the snapshot is up.
        this.activity.mTordeRixView.showSnapshotView(true, true, new
                FPTordeRixView.CompleteShowSnapshotViewListener() {
            @Override
            public void complete()
            {
                //快照显示完成
                AutoTransition transition = new AutoTransition();
                // The activity's constraint change is animated over 250 ms.
                transition.setDuration(250);
                transition.addListener(new Transition.TransitionListener()
                {
                    @Override
                    public void onTransitionStart(Transition transition)
                    {
                        //NOOP
                    }

                    @Override
                    public void onTransitionEnd(Transition transition)
                    {
                        // Hides the snapshot once the animation has finished, so the live view
                        // returns only after the layout has settled.
                        LayerMaskStylePage.this.activity.mTordeRixView.showSnapshotView(false, false, null);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition)
                    {
                        //NOOP
                    }

                    @Override
                    public void onTransitionPause(Transition transition)
                    {
                        //NOOP
                    }

                    @Override
                    public void onTransitionResume(Transition transition)
                    {
                        //NOOP
                    }
                });
                // The transition is started from a task posted to the main thread with a delay
                // argument of 10, not directly inside the completion callback.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // beginDelayedTransition must come before activity.makeConstraint: it
                        // records rootLayout's current layout, and the changes made right after
                        // are what AutoTransition animates.
                        TransitionManager.beginDelayedTransition(LayerMaskStylePage.this.activity.mConstraintLayout, transition);
                        LayerMaskStylePage.this.activity.makeConstraint();
                    }
                }, 10);
            }
        });
    }
}
