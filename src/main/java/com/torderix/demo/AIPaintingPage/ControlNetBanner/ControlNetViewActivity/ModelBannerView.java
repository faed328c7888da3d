/*
 * Builds a collapsible picker row: a caption, the current choice and a rotating arrow sit in a
 * 40dp row, and a StringListView underneath opens or closes when the row is tapped. The
 * constructor creates the children and fills the list with either a two-entry or an eight-entry
 * set of display-name/code pairs. It then lays them out through makeConstraint, which runs again
 * whenever the view's size changes and whenever the list is shown or hidden. setShowListView owns
 * the showListView flag: it animates the arrow and asks the activity's bottom tool view and
 * content view to lay out again, so they see the new height from getTotalHeight. Picking an entry
 * copies its text into the row and closes the list.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.PickingImage.AlbumSelectView;

import java.util.ArrayList;

public class ModelBannerView extends ConstraintLayout {

    public ControlNetViewActivity activity;
    public TextView modelLabel;
    /**
     * Has no content of its own; it only carries the click handler that toggles the list.
     */
    public View toggleView;
    public TextView selectedNameText;
    public AlbumSelectView.Arrow arrow;
    public StringListView listView;
    /**
     * True while the list is expanded. makeConstraint reads it for the list height and
     * getTotalHeight reads it for the banner height; it changes only through setShowListView.
     */
    public boolean showListView;

    // MARK: - 整体布局约束
    public final void makeConstraint() {

        // A fresh set is built on every call from the current texts, view width and showListView,
        // so calling this again after any of them changes brings the layout up to date.
        ConstraintSet constraintSet = new ConstraintSet();

        /// modelLabel 与 selectedNameText 按内容确定宽度，然后整体水平居中 (modelLabel+5dp+selectedNameText+5dp)

        // 按文字内容测得的宽度，modelLabel、selectedNameText
        TextPaint labelPaint = modelLabel.getPaint();
        // Widths come from the rendered text plus padding, 2dp for the caption and 5dp for the
        // name. spacing holds 5dp and is used as the horizontal gap between the pieces.
        int labelWidth = (int) labelPaint.measureText(modelLabel.getText().toString());
        labelWidth += ConstraintTool.dpToPx(2, this.getContext());
        TextPaint namePaint = selectedNameText.getPaint();
        int nameWidth = (int) namePaint.measureText(selectedNameText.getText().toString());
        nameWidth += ConstraintTool.dpToPx(5, this.getContext());
        int spacing = ConstraintTool.dpToPx(5, this.getContext());
        int contentSum = labelWidth + spacing + nameWidth + spacing;
        // left centres caption, gap, name and gap, without the 13dp arrow. At 2 px per dp with a
        // 70 px caption and a 100 px name, the widths are 74 and 110 and contentSum is
        // 74+10+110+10 = 204, so a 1080 px wide view gives (1080-204)/2 = 438. Before the first
        // layout getWidth() is 0, so left stays negative until the pre-draw listener reruns this
        // method.
        int left = (this.getWidth()  - contentSum) / 2;

        // modelLabel
        constraintSet.connect(modelLabel.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, left);
        constraintSet.constrainWidth(modelLabel.getId(), labelWidth);  // 内容确定宽度
        constraintSet.connect(modelLabel.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.dpToPx(0,this.getContext()));  // 挨在顶部
        constraintSet.constrainHeight(modelLabel.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // modelLabel 固定 40 高度

        // toggleView
        constraintSet.connect(toggleView.getId(),ConstraintSet.LEFT,modelLabel.getId(),ConstraintSet.RIGHT, spacing);
        constraintSet.connect(toggleView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(toggleView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.dpToPx(0,this.getContext()));  // 挨在顶部
        constraintSet.constrainHeight(toggleView.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // 固定 40 高度

        // selectedNameText
        constraintSet.connect(selectedNameText.getId(),ConstraintSet.LEFT,modelLabel.getId(),ConstraintSet.RIGHT, spacing);
        constraintSet.constrainWidth(selectedNameText.getId(), nameWidth);  // 内容确定宽度
        constraintSet.centerVertically(selectedNameText.getId(),modelLabel.getId());
        constraintSet.constrainHeight(selectedNameText.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // 固定 40 高度

        // arrow
        constraintSet.connect(arrow.getId(),ConstraintSet.LEFT,selectedNameText.getId(),ConstraintSet.RIGHT, spacing);
        constraintSet.constrainWidth(arrow.getId(),ConstraintTool.dpToPx(13,this.getContext()));  // 固定 13 宽度
        constraintSet.centerVertically(arrow.getId(),modelLabel.getId());
        constraintSet.constrainHeight(arrow.getId(), ConstraintTool.dpToPx(8,this.getContext()));  // 固定 8 高度

        // listView
        constraintSet.connect(listView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this.getContext()));
        constraintSet.connect(listView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,this.getContext()));
        constraintSet.connect(listView.getId(),ConstraintSet.TOP,selectedNameText.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this.getContext()));
        // The list gets its full height only while showListView is true and 0 otherwise; this is
        // the change that the transition in setShowListView animates.
        constraintSet.constrainHeight(listView.getId(), showListView ? listView.getTotalHeight() : 0);


        constraintSet.applyTo(this);


        // Clears the layout's own stored ConstraintSet so only the constraints applied just above
        // are used.
        this.setConstraintSet(null);

    }


    /**
     * isPreprocessor picks the entry set. True gives two entries with index 0 selected; false
     * gives eight entries with index 1 selected. In both cases the row starts with the canny
     * entry's display name, which matches the selected index.
     */
    public ModelBannerView(ControlNetViewActivity activity, boolean isPreprocessor) {
        super(activity);

        this.activity = activity;

        modelLabel = new TextView(activity);
        modelLabel.setId(View.generateViewId());
        modelLabel.setText("控制图模型:");
        modelLabel.setTextColor(0xFFCCCCCC);
        modelLabel.setTextSize(12);
        modelLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        modelLabel.getPaint().setFakeBoldText(false);
        this.addView(modelLabel);

        toggleView = new View(activity);
        toggleView.setId(View.generateViewId());
        this.addView(toggleView);

        toggleView.setOnClickListener(new OnClickListener() {
            // Opening this list closes the preprocessor banner's list, so after a tap here at most
            // one of the two is open. Closing this one leaves the other as it was.
            @Override
            public void onClick(View v) {
                setShowListView(!showListView);
                if (showListView) {
                    activity.contentView.bottomToolView.preprocessorBanner.setShowListView(false);
                }
            }
        });

        selectedNameText = new TextView(activity);
        selectedNameText.setId(View.generateViewId());
        selectedNameText.setTextColor(0xFFCCCCCC);
        selectedNameText.setTextSize(12);
        selectedNameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        selectedNameText.getPaint().setFakeBoldText(false);
        this.addView(selectedNameText);

        arrow = new AlbumSelectView.Arrow(activity);
        arrow.setId(View.generateViewId());
        this.addView(arrow);

        listView = new StringListView(activity);
        listView.setId(View.generateViewId());
        this.addView(listView);
        ArrayList<StringListView.Name_CN_EN> dataSource = new ArrayList<>();
        int selectedIndex = 0;
        if (isPreprocessor) {   // 是预处理器
            selectedNameText.setText("线框图模型(canny)");
            dataSource.add(new StringListView.Name_CN_EN("线框图模型(canny)", "canny"));
            dataSource.add(new StringListView.Name_CN_EN("深度图模型(depth)", "depth"));
            selectedIndex = 0;
        } else {  // 是模型
            selectedNameText.setText("线框图模型(canny)");
            dataSource.add(new StringListView.Name_CN_EN("色块分割图模型(seg)" , "control_sd15_seg [fef5e48e]"));
            dataSource.add(new StringListView.Name_CN_EN("线框图模型(canny)" , "control_v11p_sd15_canny [d14c016b]"));
            dataSource.add(new StringListView.Name_CN_EN("分块图模型(tile)" , "control_v11f1e_sd15_tile [a371b31b]"));
            dataSource.add(new StringListView.Name_CN_EN("亮度图模型(brightness)" , "control_v1p_sd15_brightness [5f6aa6ed]"));
            dataSource.add(new StringListView.Name_CN_EN("二维码模型(qrcode)" , "control_v1p_sd15_qrcode_monster [a6e58995]"));
            dataSource.add(new StringListView.Name_CN_EN("人体姿势模型(openpose)" , "control_v11p_sd15_openpose [cab727d4]"));
            dataSource.add(new StringListView.Name_CN_EN("涂鸦图模型(scribble)" , "control_v11p_sd15_scribble [d4ba51ff]"));
            dataSource.add(new StringListView.Name_CN_EN("照明照片模型(lightingBasedPicture)" , "lightingBasedPicture_v10 [0c4bd571]"));
            selectedIndex = 1;
        }
        // selectedIndex must be a valid position in dataSource. Each entry's code is the value
        // later read through getCurrentName().code and matched by set_model_name_en.
        listView.setItems(dataSource, selectedIndex);
        // When the user picks an entry, the row shows its text and the list closes through
        // setShowListView. That also turns the arrow back and lays out the parent views again.
        listView.changeListener = new StringListView.StringDidChangedInterface() {
            @Override
            public void onStringChanged(String text) {
                selectedNameText.setText(text);  // 改变现在选中的文字展示
                setShowListView(false);  // 箭头下去
            }
        };

        // Runs before the view is measured, so getWidth() is 0 here. The pre-draw listener below
        // fixes the horizontal offset once a real size exists.
        makeConstraint();

        // 监听屏幕变化
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            // lastWidth and lastHeight start at 0, so the first pre-draw with a non-zero size
            // always triggers a new layout. Returning true lets the current frame draw.
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // 尺寸变化时重新约束
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    // 监听屏幕变化回调
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * Java field initialisers run before the constructor body, so the null above does not
     * overwrite the listener stored by the constructor.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;


    public boolean getShowListView() {
        return showListView;
    }

    /**
     * Height the banner needs: the fixed 40dp row, plus the list's own height while it is shown.
     * At 3 px per dp with a 300 px list, that is 120 + 300 = 420 px when open and 120 px when
     * closed.
     */
    public int getTotalHeight() {
        if (this.showListView) {
            return listView.getTotalHeight() + ConstraintTool.dpToPx(40, getContext());
        } else {
            return ConstraintTool.dpToPx(40, getContext());
        }
    }

    /**
     * The flag is set first because makeConstraint and getTotalHeight read it during the layout
     * calls at the end.
     */
    public void setShowListView(boolean show) {
        showListView = show;
        float fromDegrees = 0, toDegrees = 0;
        if (show) {
            fromDegrees = 0;
            toDegrees = 180;
        } else {
            // Closing turns 180 to 360 rather than back to 0, so the arrow keeps turning the same
            // way. 360 looks the same as 0, so the next opening, which starts from 0, has no
            // visible jump.
            fromDegrees = 180;
            toDegrees = 360;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(250);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // setFillAfter keeps the arrow at its end angle after the 250ms animation instead of
        // snapping back to its unrotated state.
        rotateAnimation.setFillAfter(true);
        arrow.startAnimation(rotateAnimation);

        // 动画
        AutoTransition autoTransition = new AutoTransition();
        // beginDelayedTransition must come before the makeConstraint calls below, so the layout
        // changes they cause are animated over the same 250ms as the arrow.
        autoTransition.setDuration(250);
        TransitionManager.beginDelayedTransition(activity.contentView, autoTransition);

        // 需要重新约束
        makeConstraint();
        // 通知下方 toolsBanners重新约束
        activity.contentView.bottomToolView.makeConstraint();
        // The order matters: this banner first, then the bottom tool view, then the content view.
        // That way the outer layouts are rebuilt after this banner's constraints and
        // getTotalHeight already reflect the new flag.
        activity.contentView.makeConstraint();
    }

    /**
     * Selects the entry whose code equals modelName by writing listView.selectedIndex and the row
     * text directly. The first match wins, and if nothing matches neither the index nor the text
     * changes. Whether the list is open or closed stays as it was.
     */
    public void set_model_name_en(String modelName) {
        for (int i = 0; i < listView.items.size(); ++i) {
            StringListView.Name_CN_EN item = listView.items.get(i);
            if (item.code.equals(modelName)) {
                listView.selectedIndex = i;
                selectedNameText.setText(item.displayName);
                break;
            }
        }
    }

}
