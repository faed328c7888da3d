/*
 * Builds the bottom panel of the layer-mask editor. The panel has a style page for picking the
 * mask shape, an argument page each for the line, rectangle and oval shapes, and a bottom bar. The
 * bar holds a mask label, an invert control, and either a done view or previous/next buttons.
 * Layer state lives in the WindowInfo singleton: maskType 0 means no mask, and 1, 2 and 3 select
 * the line, rectangle and oval masks, which the code sends to activity.renderer for layer slot 0.
 * refreshLayerMask is the main entry point: it re-lays out the panel, pushes the mask to the
 * renderer, fills the argument page text, and syncs the style selection and keyframe markers.
 * invertMask and addKeyFrame edit the stored mask and its keyframe list, then reapply it through
 * applyLayerMask, while makeConstraint rebuilds the layout whenever the sky mode flag or the panel
 * size changes.
 */
package com.torderix.demo.EditImage.LayerMask;

import java.text.DecimalFormat;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.LayerMaskKeyFrameInfo_Line;
import com.torderix.demo.EditImage.LayerModel.LayerMaskKeyFrameInfo_Oval;
import com.torderix.demo.EditImage.LayerModel.LayerMaskKeyFrameInfo_Rect;
import com.torderix.demo.EditImage.LayerModel.LayerMaskKeyFrameItem_Line;
import com.torderix.demo.EditImage.LayerModel.LayerMaskKeyFrameItem_Oval;
import com.torderix.demo.EditImage.LayerModel.LayerMaskKeyFrameItem_Rect;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Tracker.RelapceSkyHintDialog;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.R;
import com.torderix.sdk.LayerMaskInfo_Line;
import com.torderix.sdk.LayerMaskInfo_Oval;
import com.torderix.sdk.LayerMaskInfo_Rect;

import java.util.Collections;
import java.util.Comparator;

/**
 * Lays itself out entirely in code; every child gets a generated id in the constructor because the
 * constraint calls in makeConstraint refer to children only through getId().
 */
public class LayerMaskBottomToolView extends ConstraintLayout {

    /**
     * Owning activity, set once by the constructor and used for the renderer, the thumbnail strip,
     * page switching and the mask page's other views.
     */
    public EditImageActivity activity = null;

    /**
     * Shape picker; refreshLayerMask syncs its four items' selected state from the layer's
     * maskType.
     */
    public LayerMaskStylePage stylePage = null;
    /**
     * Argument pages for the line, rectangle and oval masks; makeConstraint shows at most one of
     * them, chosen by maskType.
     */
    public LayerMaskInfo_Line_ArgPage linePage = null;
    public LayerMaskInfo_Rect_ArgPage rectPage = null;
    public LayerMaskInfo_Oval_ArgPage ovalPage = null;

    public View bottomBackground;
    public View dividerLine;
    public TextView maskLabel;
    public DoneView doneView;
    public TextView prevButton;
    public TextView nextButton;
    public ImageView invertIcon;
    public TextView invertLabel;

    /**
     * When true the panel acts as a step in the sky replacement flow. Previous/next replace the
     * done view, the invert icon is anchored to prevButton, keyframe markers are not updated in
     * refreshLayerMask, and the first refresh shows a hint dialog.
     */
    public boolean isForRelapceSkyUI = false;

    public boolean getIsForRelapceSkyUI(){
        return isForRelapceSkyUI;
    }

    /**
     * Also copies the flag into stylePage.ready and rebuilds the layout, because the flag decides
     * which bottom buttons are visible and where the invert icon is anchored; stylePage must
     * already exist, which the constructor ensures.
     */
    public void setIsForRelapceSkyUI(boolean isNeedRelapceSky){
        isForRelapceSkyUI = isNeedRelapceSky;
        stylePage.ready = isNeedRelapceSky;
        makeConstraint();
    }


    /**
     * Always reports the touch as handled, so touches on empty parts of the panel are consumed
     * here instead of going on to the parent or to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    /**
     * Rebuilds every child constraint from nothing, then sets visibility from the current layer
     * and the sky mode flag, so repeated calls give the same result for the same state. The
     * constructor, the sky mode setter, refreshLayerMask and the pre-draw size listener all call
     * it.
     */
    public void makeConstraint() {

        // sides: 1 left, 2 right, 3 top, 4 bottom
        ConstraintSet set = new ConstraintSet();

        set.connect(stylePage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(stylePage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(stylePage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(stylePage.getId(), ConstraintTool.dpToPx(55, getContext()));

        // The three argument pages receive identical constraints, all anchored to stylePage's id
        // with the same 105 dp value, so they share one place and only the visibility block below
        // decides which one is seen.
        set.connect(linePage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(linePage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(linePage.getId(), ConstraintSet.TOP, this.stylePage.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(linePage.getId(), ConstraintTool.dpToPx(105, getContext()));


        set.connect(rectPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(rectPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(rectPage.getId(), ConstraintSet.TOP, this.stylePage.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(rectPage.getId(), ConstraintTool.dpToPx(105, getContext()));

        set.connect(this.ovalPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(this.ovalPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(this.ovalPage.getId(), ConstraintSet.TOP, this.stylePage.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(this.ovalPage.getId(), ConstraintTool.dpToPx(105, getContext()));

        set.connect(this.bottomBackground.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(this.bottomBackground.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(this.bottomBackground.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.constrainHeight(this.bottomBackground.getId(), ConstraintTool.dpToPx(65, getContext()));

        set.connect(dividerLine.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(dividerLine.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // dividerLine's offset reuses the 65 dp value given to bottomBackground; the label, done
        // view and buttons below are all anchored to dividerLine's id, so they move with it.
        set.connect(dividerLine.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        set.constrainHeight(dividerLine.getId(), ConstraintTool.dpToPx(1, getContext()));

        set.connect(maskLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(maskLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(maskLabel.getId(), ConstraintSet.TOP, dividerLine.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(maskLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(doneView.getId(), ConstraintSet.TOP, dividerLine.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // By default the invert icon uses the parent's LEFT, as the parent-anchored rows above do.
        // In sky mode this switches to prevButton's RIGHT, so the icon's placement then
        // depends on prevButton.
        int invertLeftItemId = ConstraintSet.PARENT_ID;
        int invertLeftItemSid = ConstraintSet.LEFT;
        if(isForRelapceSkyUI) {

            // Width is the result of ViewTool.measureTextWidth for the button and its paint, truncated to int,
            // plus 2 dp; invertLabel and nextButton use the same recipe.
            int width = (int) com.torderix.demo.ViewTool.measureTextWidth(this.prevButton, this.prevButton.getPaint());
            width += ConstraintTool.dpToPx(2, getContext());
            set.connect(prevButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            set.connect(prevButton.getId(), ConstraintSet.TOP, dividerLine.getId(), ConstraintSet.BOTTOM, 0);
            set.constrainWidth(prevButton.getId(), width);
            set.constrainHeight(prevButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            invertLeftItemId = prevButton.getId();
            invertLeftItemSid = ConstraintSet.RIGHT;
        }
        set.connect(invertIcon.getId(), ConstraintSet.LEFT, invertLeftItemId, invertLeftItemSid, ConstraintTool.dpToPx(10, getContext()));
        set.connect(invertIcon.getId(), ConstraintSet.TOP, dividerLine.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(invertIcon.getId(), ConstraintTool.dpToPx(20, getContext()));
        set.constrainHeight(invertIcon.getId(), ConstraintTool.dpToPx(20, getContext()));

        int width = (int) com.torderix.demo.ViewTool.measureTextWidth(this.invertLabel, this.invertLabel.getPaint());
        width += ConstraintTool.dpToPx(2, getContext());
        set.connect(invertLabel.getId(), ConstraintSet.LEFT, invertIcon.getId(), ConstraintSet.RIGHT, 0);
        set.connect(invertLabel.getId(), ConstraintSet.TOP, dividerLine.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(invertLabel.getId(), width);
        set.constrainHeight(invertLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        width = (int) com.torderix.demo.ViewTool.measureTextWidth(this.nextButton, this.nextButton.getPaint());
        width += ConstraintTool.dpToPx(2, getContext());
        set.connect(nextButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(nextButton.getId(), ConstraintSet.TOP, dividerLine.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(nextButton.getId(), width);
        set.constrainHeight(nextButton.getId(), ConstraintTool.dpToPx(40, getContext()));


        set.applyTo(this);

        setConstraintSet(null);


        // Mask types 1 to 3 show exactly one argument page and type 0 shows none. With no current
        // layer, or any other type, the pages keep whatever visibility they had before.
        LayerInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if(info != null) {
            if(info.maskType == 0) {
                linePage.setVisibility(View.GONE);
                rectPage.setVisibility(View.GONE);
                this.ovalPage.setVisibility(View.GONE);
            }
            else if(info.maskType == 1) {
                linePage.setVisibility(View.VISIBLE);
                rectPage.setVisibility(View.GONE);
                this.ovalPage.setVisibility(View.GONE);
            }
            else if(info.maskType == 2) {
                linePage.setVisibility(View.GONE);
                rectPage.setVisibility(View.VISIBLE);
                this.ovalPage.setVisibility(View.GONE);
            }
            else if(info.maskType == 3) {
                linePage.setVisibility(View.GONE);
                rectPage.setVisibility(View.GONE);
                this.ovalPage.setVisibility(View.VISIBLE);
            }
        }

        // Sky mode swaps the done view for the previous/next pair; all three stay constrained
        // above, and only their visibility differs.
        if(isForRelapceSkyUI){
            doneView.setVisibility(View.GONE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else{
            doneView.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the panel's wanted height. It is 120 for no layer, type 0 or an unknown type, and
     * 120 + 105 = 225 when a line, rectangle or oval page is shown, e.g. maskType 2 gives 225.
     * These numbers are returned as they are, with no dp conversion, unlike the values in
     * makeConstraint.
     */
    public int height() {

        LayerInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if(info == null)
            return 120;

        // 105: height of the argument page shown for the mask type
        if(info.maskType == 0)
            return 120;
        else if(info.maskType == 1)
            return 120 + 105;
        else if(info.maskType == 2)
            return 120 + 105;
        else if(info.maskType == 3)
            return 120 + 105;

        return 120;
    }


    /**
     * Resyncs the UI and renderer with the stored mask. First it resets LayerMaskView's shifts and
     * relays out its activity. Then it either schedules the sky hint or updates the style page and
     * relays out, and next it pushes layer 0's mask to the renderer and fills the page text. The
     * final four setSelected calls override the partial none/linear selection made earlier, so for
     * maskType 0 to 3 exactly the matching item ends selected.
     */
    public void refreshLayerMask() {

        // Counts calls; in sky mode only the call that brings the count to 1 shows the hint
        // dialog.
        this.updateCount += 1;

        LayerMaskView layerMaskView = activity.layerMaskViewsManager.maskView;
        // Shift offsets on LayerMaskView, both normal and reverse on both axes, are zeroed on
        // every refresh.
        layerMaskView.shiftX = 0;
        layerMaskView.reverseShiftX = 0;

        layerMaskView.shiftY = 0;
        layerMaskView.reverseShiftY = 0;

        layerMaskView.activity.makeConstraint();

        if(isForRelapceSkyUI){
            if(this.updateCount == 1){
                // The hint is posted with a delay of 500. The dialog is 250 dp wide with the
                // height hintView reports for that width, and its confirm button only dismisses it.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        RelapceSkyHintDialog hintView = new RelapceSkyHintDialog(activity);
                        hintView.setTitle("添加蒙版");
                        hintView.setMsg("在视频开始位置添加蒙版、之后点击下一步进行调色。");
                        int width = ConstraintTool.dpToPx(250, activity);
                        int height = hintView.getHeightForFixWidth(width);
                        Dialog dialog = CustomDialog.showDialog(activity, hintView, width, height);

                        hintView.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }, 500);

            }
        }
        else {
            // Outside sky mode the style page gets its none/linear selection from the current
            // layer. This panel and the activity are then relaid out, since makeConstraint picks
            // the visible argument page from maskType.
            LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            int value = layer.maskType;
            if (value == 0) {
                stylePage.noneItem.setSelected(true);
                stylePage.linearItem.setSelected(false);
            } else if (value == 1) {
                stylePage.noneItem.setSelected(false);
                stylePage.linearItem.setSelected(true);
            }
            this.makeConstraint();
            activity.makeConstraint();
        }


        // Renderer work always targets layer 0 and slot 0. Type 0 clears the mask, and types 1 to
        // 3 send the matching mask object and copy its values into that argument page's text.
        LayerInfo curLayer_ = WindowInfo.shareWindowInfo().getLayerInfo(0);
        int value = curLayer_.maskType;
        if (value == 0) {
            activity.mTordeRixView.clearLayerMask(0);
        } else if (value == 1) {

            LayerMaskInfo_Line maskInfo = curLayer_.lineMask;
            activity.mTordeRixView.setLayerMaskInfo_Line(maskInfo, 0);

            this.fillLineArgs(maskInfo);
            LayerMaskKeyFrameInfo_Line keyFrameInfo = WindowInfo.shareWindowInfo().getLayerInfo(0).lineMaskKeyFrames;
            // Markers on the first video thumbnail view are set only when keyframes exist and the
            // panel is not in sky mode; otherwise they are not touched here.
            if(keyFrameInfo.hasKeyFrames())
                if(!this.isForRelapceSkyUI)
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFrameTimes());

        } else if (value == 2) {

            LayerMaskInfo_Rect maskInfo = curLayer_.rectMask;
            activity.mTordeRixView.setLayerMaskInfo_Rect(maskInfo, 0);

            this.fillRectArgs(maskInfo);

            LayerMaskKeyFrameInfo_Rect keyFrameInfo = WindowInfo.shareWindowInfo().getLayerInfo(0).rectMaskKeyFrames;
            if(keyFrameInfo.hasKeyFrames())
                if(!this.isForRelapceSkyUI)
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFrameTimes());

        } else if (value == 3) {

            LayerMaskInfo_Oval maskInfo = curLayer_.ovalMask;
            activity.mTordeRixView.setLayerMaskInfo_Oval(maskInfo, 0);

            this.fillOvalArgs(maskInfo);

            LayerMaskKeyFrameInfo_Oval keyFrameInfo = WindowInfo.shareWindowInfo().getLayerInfo(0).ovalMaskKeyFrames;
            if(keyFrameInfo.hasKeyFrames())
                if(!this.isForRelapceSkyUI)
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFrameTimes());

        }

        stylePage.noneItem.setSelected(curLayer_.maskType == 0);
        stylePage.linearItem.setSelected(curLayer_.maskType == 1);
        stylePage.rectItem.setSelected(curLayer_.maskType == 2);
        stylePage.ovalItem.setSelected(curLayer_.maskType == 3);
    }


    /**
     * Creates every child, gives each a generated id, adds it, builds the constraints and installs
     * a pre-draw listener that rebuilds them on size change. With the default drawing order, views
     * added later draw over earlier ones, and dividerLine is added last.
     */
    public LayerMaskBottomToolView(EditImageActivity activity) {
        super(activity);

        this.activity = activity;

        stylePage = new LayerMaskStylePage(activity);
        stylePage.setId(View.generateViewId());
        stylePage.activity = this.activity;
        addView(stylePage);

        linePage = new LayerMaskInfo_Line_ArgPage(activity);
        linePage.setId(View.generateViewId());
        addView(linePage);

        rectPage = new LayerMaskInfo_Rect_ArgPage(activity);
        rectPage.setId(View.generateViewId());
        addView(rectPage);

        this.ovalPage = new LayerMaskInfo_Oval_ArgPage(activity);
        this.ovalPage.setId(View.generateViewId());
        addView(this.ovalPage);

        bottomBackground = new View(activity);
        bottomBackground.setId(View.generateViewId());
        bottomBackground.setBackgroundColor(ColorMagager.BackgroundColor);
        addView(bottomBackground);

        // dividerLine is created here but added only at the end of the constructor, after the step
        // buttons.
        dividerLine = new View(activity);
        dividerLine.setBackgroundColor(ColorMagager.TabBackgroundColor);
        dividerLine.setId(View.generateViewId());

        invertIcon = new ImageView(activity);
        invertIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        invertIcon.setId(View.generateViewId());
        // Bitmap loading is handed to AllSmallTool.asyncSetImageBitmap; both the icon and its
        // label run invertMask when clicked.
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.invert, invertIcon);
        addView(invertIcon);
        invertIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                invertMask();
            }
        });

        invertLabel = new TextView(activity);
        invertLabel.setId(View.generateViewId());
        invertLabel.setText("反转");
        invertLabel.setTextColor(Color.WHITE);
        invertLabel.setTextSize(12);
        invertLabel.setGravity(Gravity.CENTER);
        addView(invertLabel);
        invertLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                invertMask();
            }
        });

        maskLabel = new TextView(activity);
        maskLabel.setId(View.generateViewId());
        maskLabel.setText("蒙版");
        maskLabel.setTextColor(Color.WHITE);
        maskLabel.setTextSize(14);
        maskLabel.setGravity(Gravity.CENTER);
        addView(maskLabel);


        doneView = new DoneView(activity);
        doneView.setId(View.generateViewId());
        addView(doneView);

        { // for relapce sky
            prevButton = new TextView(activity);
            prevButton.setId(View.generateViewId());
            prevButton.setText("上一步");
            prevButton.setTextColor(Color.GREEN);
            prevButton.setTextSize(14);
            prevButton.setGravity(Gravity.CENTER);
            addView(prevButton);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refreshes the previous step page's tool view, then switches to page 20 with
                    // the pop show type.
                    activity.trackerViewsManager.bottomToolView.prepareTracking();
                    activity.setPageType(20, EditImageActivity.PageShowType.pop, true, null);
                }
            });

            nextButton = new TextView(activity);
            nextButton.setId(View.generateViewId());
            nextButton.setText("下一步");
            nextButton.setTextColor(Color.GREEN);
            nextButton.setTextSize(14);
            nextButton.setGravity(Gravity.CENTER);
            addView(nextButton);
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern going forward: the next step page's tool view is refreshed,
                    // then page 22 is shown with the push show type.
                    activity.colorCopyViewsManager.bottomToolView.autoMatchColor();
                    activity.setPageType(22, EditImageActivity.PageShowType.push, true, null);
                }
            });
        }

        addView(dividerLine);

        // This first layout runs before any size is known; the pre-draw listener below repeats it
        // once real dimensions arrive.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //抓取屏幕大小变化
                int width = getWidth();
                int height = getHeight();
                // Comparing with the last seen size rebuilds constraints only on a size change,
                // not on every frame. Both fields start at 0, so the first draw with a non-zero
                // size triggers a rebuild, and returning true lets the draw proceed.
                if (lastWidth != width || lastHeight != height) {

                    makeConstraint();

                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });

    }
    /**
     * Size seen by the last rebuild in the pre-draw listener.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Holds the listener installed in the constructor.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;


    /**
     * Number of refreshLayerMask calls so far; only the value 1 is acted on there.
     */
    public int updateCount = 0;

    /**
     * Flips the invert flag on layer 0's live mask for its maskType and writes the new value into
     * every keyframe of that shape, so after the call they all carry the live mask's flag. Type 0
     * or any other value changes nothing. The mask is then reapplied through the mask page's
     * bottomToolView, and addKeyFrame replaces or adds the keyframe at the playhead when keyframes
     * already exist.
     */
    public void invertMask(){

        LayerInfo curLayer = WindowInfo.shareWindowInfo().getLayerInfo(0);
        if(curLayer.maskType == 1){
            curLayer.lineMask.invert = !curLayer.lineMask.invert;

            for(int i=0;i < curLayer.lineMaskKeyFrames.keyFrames.size(); ++ i){
                curLayer.lineMaskKeyFrames.keyFrames.get(i).maskInfo.invert = curLayer.lineMask.invert;
            }
        }
        else if(curLayer.maskType == 2){
            curLayer.rectMask.invert = !curLayer.rectMask.invert;

            for(int i=0;i < curLayer.rectMaskKeyFrames.keyFrames.size(); ++ i){
                curLayer.rectMaskKeyFrames.keyFrames.get(i).maskInfo.invert = curLayer.rectMask.invert;
            }
        }
        else if(curLayer.maskType == 3){
            curLayer.ovalMask.invert = !curLayer.ovalMask.invert;

            for(int i=0;i < curLayer.ovalMaskKeyFrames.keyFrames.size(); ++ i){
                curLayer.ovalMaskKeyFrames.keyFrames.get(i).maskInfo.invert = curLayer.ovalMask.invert;
            }
        }
        activity.layerMaskViewsManager.bottomToolView.applyLayerMask();


        activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
    }

    /**
     * Pushes layer 0's live mask for its maskType to renderer slot 0; type 0 clears the slot and
     * other values leave the renderer alone. Unlike refreshLayerMask, it updates neither the page
     * text nor the keyframe markers.
     */
    public void applyLayerMask(){
        LayerInfo curLayer_ = WindowInfo.shareWindowInfo().getLayerInfo(0);
        int value = curLayer_.maskType;
        if (value == 0) {
            activity.mTordeRixView.clearLayerMask(0);
        } else if (value == 1) {

            LayerMaskInfo_Line maskInfo = curLayer_.lineMask;
            activity.mTordeRixView.setLayerMaskInfo_Line(maskInfo, 0);

        } else if (value == 2) {

            LayerMaskInfo_Rect maskInfo = curLayer_.rectMask;
            activity.mTordeRixView.setLayerMaskInfo_Rect(maskInfo, 0);
        } else if (value == 3) {

            LayerMaskInfo_Oval maskInfo = curLayer_.ovalMask;
            activity.mTordeRixView.setLayerMaskInfo_Oval(maskInfo, 0);
        }
    }

    /**
     * Records the live mask as a keyframe at the playhead, but only for a shape whose keyframe
     * list already has entries. With an empty list nothing is stored and only applyLayerMask runs.
     * Playback is stopped before the current PTS is read from the first video thumbnail view.
     */
    public void addKeyFrame() {

        if(activity.getPlaying())
            activity.setPlaying(false);

        long pts = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

        LayerInfo curLayer_ = WindowInfo.shareWindowInfo().getLayerInfo(0);
        if(curLayer_.maskType == 1){

            // The live mask is read from layer 0 while the keyframe list is read from the current
            // layer. The new keyframe holds the result of calling copy() on curInfo, not the live
            // mask object itself.
            LayerMaskInfo_Line curInfo = curLayer_.lineMask.copy();
            LayerMaskKeyFrameInfo_Line info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lineMaskKeyFrames;
            if(info.hasKeyFrames())
            {
                LayerMaskKeyFrameItem_Line keyFrame = new LayerMaskKeyFrameItem_Line();
                keyFrame.time = pts;
                keyFrame.maskInfo = curInfo.copy();

                // A non-negative index means the playhead sits on an existing keyframe; that entry
                // is replaced by the new values at pts and keeps its interpolation and parameter.
                // A negative index appends a new entry instead.
                int curIndex = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                if(curIndex >= 0){
                    LayerMaskKeyFrameItem_Line curFrame = info.keyFrames.get(curIndex);
                    keyFrame.setCurveStyle(curFrame.getCurveStyle(), curFrame.getSensitivity());
                    info.keyFrames.set(curIndex, keyFrame);
                    // Sorting keeps the list ascending by time even if pts differs from the
                    // replaced entry's time; Collections.sort is stable, so entries with equal
                    // times keep their list order.
                    Collections.sort(info.keyFrames, new Comparator<LayerMaskKeyFrameItem_Line>() {
                        @Override
                        public int compare(LayerMaskKeyFrameItem_Line lhs, LayerMaskKeyFrameItem_Line rhs) {
                            if(lhs.time < rhs.time)
                                return -1;
                            else if(lhs.time == rhs.time)
                                return 0;
                            return 1;
                        }
                    });

                }
                else {
                    // Append then sort, e.g. times 0, 1000, 3000 with pts 2000 become 0, 1000,
                    // 2000, 3000. Markers are reset only on this path, because replacing keeps the
                    // number of keyframes.
                    info.keyFrames.add(keyFrame);
                    Collections.sort(info.keyFrames, new Comparator<LayerMaskKeyFrameItem_Line>() {
                        @Override
                        public int compare(LayerMaskKeyFrameItem_Line lhs, LayerMaskKeyFrameItem_Line rhs) {
                            if(lhs.time < rhs.time)
                                return -1;
                            else if(lhs.time == rhs.time)
                                return 0;
                            return 1;
                        }
                    });

                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(info.getKeyFrameTimes());
                }
            }
        }
        else if(curLayer_.maskType == 2){

            // Same replace-or-append steps as the line branch, applied to the rectangle keyframes.
            LayerMaskInfo_Rect curInfo = curLayer_.rectMask.copy();
            LayerMaskKeyFrameInfo_Rect info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().rectMaskKeyFrames;
            if(info.hasKeyFrames())
            {
                LayerMaskKeyFrameItem_Rect keyFrame = new LayerMaskKeyFrameItem_Rect();
                keyFrame.time = pts;
                keyFrame.maskInfo = curInfo.copy();

                int curIndex = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                if(curIndex >= 0){
                    LayerMaskKeyFrameItem_Rect curFrame = info.keyFrames.get(curIndex);
                    keyFrame.setCurveStyle(curFrame.getCurveStyle(), curFrame.getSensitivity());
                    info.keyFrames.set(curIndex, keyFrame);
                    Collections.sort(info.keyFrames, new Comparator<LayerMaskKeyFrameItem_Rect>() {
                        @Override
                        public int compare(LayerMaskKeyFrameItem_Rect lhs, LayerMaskKeyFrameItem_Rect rhs) {
                            if(lhs.time < rhs.time)
                                return -1;
                            else if(lhs.time == rhs.time)
                                return 0;
                            return 1;
                        }
                    });

                }
                else {
                    info.keyFrames.add(keyFrame);
                    Collections.sort(info.keyFrames, new Comparator<LayerMaskKeyFrameItem_Rect>() {
                        @Override
                        public int compare(LayerMaskKeyFrameItem_Rect lhs, LayerMaskKeyFrameItem_Rect rhs) {
                            if(lhs.time < rhs.time)
                                return -1;
                            else if(lhs.time == rhs.time)
                                return 0;
                            return 1;
                        }
                    });

                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(info.getKeyFrameTimes());
                }
            }
        }
        else if(curLayer_.maskType == 3){

            // Same replace-or-append steps as the line branch, applied to the oval keyframes.
            LayerMaskInfo_Oval curInfo = curLayer_.ovalMask.copy();
            LayerMaskKeyFrameInfo_Oval info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().ovalMaskKeyFrames;
            if(info.hasKeyFrames())
            {
                LayerMaskKeyFrameItem_Oval keyFrame = new LayerMaskKeyFrameItem_Oval();
                keyFrame.time = pts;
                keyFrame.maskInfo = curInfo.copy();

                int curIndex = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                if(curIndex >= 0){
                    LayerMaskKeyFrameItem_Oval curFrame = info.keyFrames.get(curIndex);
                    keyFrame.setCurveStyle(curFrame.getCurveStyle(), curFrame.getSensitivity());
                    info.keyFrames.set(curIndex, keyFrame);
                    Collections.sort(info.keyFrames, new Comparator<LayerMaskKeyFrameItem_Oval>() {
                        @Override
                        public int compare(LayerMaskKeyFrameItem_Oval lhs, LayerMaskKeyFrameItem_Oval rhs) {
                            if(lhs.time < rhs.time)
                                return -1;
                            else if(lhs.time == rhs.time)
                                return 0;
                            return 1;
                        }
                    });

                }
                else {
                    info.keyFrames.add(keyFrame);
                    Collections.sort(info.keyFrames, new Comparator<LayerMaskKeyFrameItem_Oval>() {
                        @Override
                        public int compare(LayerMaskKeyFrameItem_Oval lhs, LayerMaskKeyFrameItem_Oval rhs) {
                            if(lhs.time < rhs.time)
                                return -1;
                            else if(lhs.time == rhs.time)
                                return 0;
                            return 1;
                        }
                    });

                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(info.getKeyFrameTimes());
                }
            }
        }

        // Runs for every maskType, including when no keyframe was stored, so the renderer always
        // receives the live mask.
        applyLayerMask();
    }


    /**
     * Copies a line mask's values into linePage's text fields: center x and y and feather with the
     * "0.00" pattern, and rotation with "0.0". Each string comes from calling format on a
     * DecimalFormat built from the pattern, with the raw value. Every slider also gets a
     * setCurrentValue_only call here.
     */
    public void fillLineArgs(LayerMaskInfo_Line curInfo){

        {
            PointF pos = curInfo.center_tex_pos;
            linePage.posPage.sliderX.setCurrentValue_only(pos.x); String text = new DecimalFormat("0.00").format(pos.x);
            linePage.posPage.valueX.setText(text);

            linePage.posPage.sliderY.setCurrentValue_only(pos.y); text = new DecimalFormat("0.00").format(pos.y);
            linePage.posPage.valueY.setText(text);
        }


        {
            float angle = curInfo.angle;
            linePage.rotationPage.coarseSlider.setCurrentValue_only(angle);
            // The angle is held in radians and shown in degrees via angle / 3.1415926 * 180, e.g.
            // 1.5708 gives about 90.0 before formatting.
            this.linePage.rotationPage.fineSlider.setCurrentValue_only(angle); String value = new DecimalFormat("0.0").format(angle / 3.1415926 * 180.0);
            this.linePage.rotationPage.valueText.setText(value);
        }

        {
            float value = curInfo.feather;
            linePage.featherPage.slider.setCurrentValue_only(value); String text = new DecimalFormat("0.00").format(value);
            linePage.featherPage.valueView.setText(text);
        }

    }

    /**
     * Same steps as fillLineArgs for ovalPage, plus width and height in sizePage's two value
     * texts; every field uses "0.00" except the rotation text.
     */
    public void fillOvalArgs(LayerMaskInfo_Oval curInfo){

        {
            PointF pos = curInfo.center_tex_pos;
            this.ovalPage.posPage.sliderX.setCurrentValue_only(pos.x); String text = new DecimalFormat("0.00").format(pos.x);
            this.ovalPage.posPage.valueX.setText(text);

            this.ovalPage.posPage.sliderY.setCurrentValue_only(pos.y); text = new DecimalFormat("0.00").format(pos.y);
            this.ovalPage.posPage.valueY.setText(text);
        }

        {
            float value = curInfo.width;
            this.ovalPage.sizePage.sliderWidth.setCurrentValue_only(value); String text = new DecimalFormat("0.00").format(value);
            this.ovalPage.sizePage.valueWidth.setText(text);
            value = curInfo.height;
            this.ovalPage.sizePage.sliderHeight.setCurrentValue_only(value); text = new DecimalFormat("0.00").format(value);
            this.ovalPage.sizePage.valueHeight.setText(text);
        }

        {
            float angle = curInfo.angle;
            this.ovalPage.rotationPage.coarseSlider.setCurrentValue_only(angle);
            this.ovalPage.rotationPage.fineSlider.setCurrentValue_only(angle); String value = new DecimalFormat("0.0").format(angle / 3.1415926 * 180.0);
            this.ovalPage.rotationPage.valueText.setText(value);
        }

        {
            float value = curInfo.feather;
            this.ovalPage.featherPage.slider.setCurrentValue_only(value); String text = new DecimalFormat("0.00").format(value);
            this.ovalPage.featherPage.valueView.setText(text);
        }

    }

    /**
     * Same steps as fillOvalArgs for rectPage, with an extra cornerRadius value shown in
     * cornerRadiusPage.
     */
    public void fillRectArgs(LayerMaskInfo_Rect curInfo){

        {
            PointF pos = curInfo.center_tex_pos;
            this.rectPage.posPage.sliderX.setCurrentValue_only(pos.x); String text = new DecimalFormat("0.00").format(pos.x);
            this.rectPage.posPage.valueX.setText(text);

            this.rectPage.posPage.sliderY.setCurrentValue_only(pos.y); text = new DecimalFormat("0.00").format(pos.y);
            this.rectPage.posPage.valueY.setText(text);
        }

        {
            float value = curInfo.width;
            this.rectPage.sizePage.sliderWidth.setCurrentValue_only(value); String text = new DecimalFormat("0.00").format(value);
            this.rectPage.sizePage.valueWidth.setText(text);
            value = curInfo.height;
            this.rectPage.sizePage.sliderHeight.setCurrentValue_only(value); text = new DecimalFormat("0.00").format(value);
            this.rectPage.sizePage.valueHeight.setText(text);
        }

        {
            float value = curInfo.cornerRadius;
            this.rectPage.cornerRadiusPage.slider.setCurrentValue_only(value); String text = new DecimalFormat("0.00").format(value);
            this.rectPage.cornerRadiusPage.valueView.setText(text);
        }

        {
            float angle = curInfo.angle;
            this.rectPage.rotationPage.coarseSlider.setCurrentValue_only(angle);
            this.rectPage.rotationPage.fineSlider.setCurrentValue_only(angle); String value = new DecimalFormat("0.0").format(angle / 3.1415926 * 180.0);
            this.rectPage.rotationPage.valueText.setText(value);
        }

        {
            float value = curInfo.feather;
            this.rectPage.featherPage.slider.setCurrentValue_only(value); String text = new DecimalFormat("0.00").format(value);
            this.rectPage.featherPage.valueView.setText(text);
        }

    }

}
