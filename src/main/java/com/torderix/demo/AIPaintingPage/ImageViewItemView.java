/*
 * Shows one painting result cell: the prompt, negative-prompt and extra-prompt texts, an optional
 * banner, the image with a wave progress overlay, and a row of action buttons. All geometry and
 * visibility derive from the public cellModel and percent fields, and makeConstraint recomputes
 * everything on each call. It does nothing while cellModel is null. Callers assign cellModel, then
 * drive the cell through setPercent during painting and setBitmap when an image is ready. A
 * percent below 1 shows the wave, loading label and cancel button. A percent of 1 or more swaps
 * them for redraw, save, delete and the report link.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetGrideCellBannerView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadiusImageView;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.WaveAnimationView;
import com.torderix.demo.HomePage.LandscapeImageTextView;
import com.torderix.demo.R;

public class ImageViewItemView extends ConstraintLayout {
    public Bitmap bitmap;
    public RadiusImageView imageView;
    public TextView loadingView;
    public RoundBackgroundAnimationTextView redrawButton;
    public RoundBackgroundAnimationTextView saveButton;
    public RoundBackgroundAnimationTextView deleteButton;
    public RoundBackgroundAnimationTextView cancelButton;
    public TextView promptView;
    public TextView negativePromptView;
    public TextView extraPromptView;
    public ControlNetGrideCellBannerView bannerView;
    public WaveAnimationView waveView;
    /**
     * Supplies every variable height used in layout and the file names that decide whether the
     * banner appears. makeConstraint is a no-op until this is assigned, and assigning it alone
     * does not trigger a re-layout.
     */
    public AIPaintingActivity.CellModel cellModel;
    /**
     * Painting progress as a fraction: below 1.0 means in progress, and 1.0 or more means
     * finished. It starts at 0, so a freshly laid-out cell shows the in-progress controls.
     */
    public float percent = 0;
    public LandscapeImageTextView reportView;

    public ImageViewItemView(Context context) {
        super(context);
        // Width is read from the static AIPaintingActivity.mAIPaintingActivity rather than the
        // given context, so that field must be set before any cell is built. The result, window
        // width minus 30dp, becomes the minimum width of all three prompt texts.
        int minViewWidth = ConstraintTool.getWindowWidth(AIPaintingActivity.mAIPaintingActivity) - ConstraintTool.dpToPx(30,AIPaintingActivity.mAIPaintingActivity);

        promptView = new TextView(context);
        promptView.setId(View.generateViewId());
        promptView.setTextColor(Color.LTGRAY);
        promptView.setTextSize(14);
        promptView.setGravity(Gravity.CENTER);
        promptView.getPaint().setFakeBoldText(false);
        promptView.setMinWidth(minViewWidth);
        this.addView(promptView);

        negativePromptView = new TextView(context);
        negativePromptView.setId(View.generateViewId());
        negativePromptView.setTextColor(Color.LTGRAY);
        negativePromptView.setTextSize(14);
        negativePromptView.setGravity(Gravity.CENTER);
        negativePromptView.getPaint().setFakeBoldText(false);
        negativePromptView.setMinWidth(minViewWidth);
        this.addView(negativePromptView);

        extraPromptView = new TextView(context);
        extraPromptView.setId(View.generateViewId());
        extraPromptView.setTextColor(Color.LTGRAY);
        extraPromptView.setTextSize(14);
        extraPromptView.setGravity(Gravity.CENTER);
        extraPromptView.getPaint().setFakeBoldText(false);
        extraPromptView.setMinWidth(minViewWidth);
        this.addView(extraPromptView);

        bannerView = new ControlNetGrideCellBannerView(context);
        bannerView.setId(View.generateViewId());
        this.addView(bannerView);

        imageView = new RadiusImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setId(View.generateViewId());
        this.addView(imageView);

        waveView = new WaveAnimationView(context);
        waveView.setId(View.generateViewId());
        waveView.setWaveColor1(Color.RED);
        waveView.setBorderColor(Color.GREEN);
        waveView.setTextColor(Color.BLUE);
        waveView.setShape(WaveAnimationView.ShowShape.RECT);
        waveView.setTextSize(ConstraintTool.dpToPx(40,context));
        // Starts full at 1; setPercent replaces this value with the real progress.
        waveView.setPrecent(1);
        this.addView(waveView);

        loadingView = new TextView(context);
        loadingView.setId(View.generateViewId());
        loadingView.setTextColor(Color.LTGRAY);
        loadingView.setTextSize(14);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.getPaint().setFakeBoldText(false);
        loadingView.setText("正在绘画");
        this.addView(loadingView);

        // The four action buttons share one dark style and differ only in label. Their widths are
        // not fixed here; makeConstraint computes them from the label text.
        cancelButton = new RoundBackgroundAnimationTextView(context);
        cancelButton.setId(View.generateViewId());
        cancelButton.setMsg("取消绘画",false,true);
        cancelButton.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);
        cancelButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        cancelButton.mBackgroundView.setmBorderColor(0xFF222222);
        cancelButton.mBackgroundView.setBackgroundColor(0xFF222222);
        cancelButton.setRoundR(ConstraintTool.dpToPx(3,context));
        this.addView(cancelButton);

        redrawButton = new RoundBackgroundAnimationTextView(context);
        redrawButton.setId(View.generateViewId());
        redrawButton.setMsg("重新绘画",false,true);
        redrawButton.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);
        redrawButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        redrawButton.mBackgroundView.setmBorderColor(0xFF222222);
        redrawButton.mBackgroundView.setBackgroundColor(0xFF222222);
        redrawButton.setRoundR(ConstraintTool.dpToPx(3,context));
        this.addView(redrawButton);

        saveButton = new RoundBackgroundAnimationTextView(context);
        saveButton.setId(View.generateViewId());
        saveButton.setMsg("保存相册",false,true);
        saveButton.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);
        saveButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        saveButton.mBackgroundView.setmBorderColor(0xFF222222);
        saveButton.mBackgroundView.setBackgroundColor(0xFF222222);
        saveButton.setRoundR(ConstraintTool.dpToPx(3,context));
        this.addView(saveButton);

        deleteButton = new RoundBackgroundAnimationTextView(context);
        deleteButton.setId(View.generateViewId());
        deleteButton.setMsg("删除照片",false,true);
        deleteButton.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);
        deleteButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        deleteButton.mBackgroundView.setmBorderColor(0xFF222222);
        deleteButton.mBackgroundView.setBackgroundColor(0xFF222222);
        deleteButton.setRoundR(ConstraintTool.dpToPx(3,context));
        this.addView(deleteButton);

        reportView = new LandscapeImageTextView(context);
        reportView.setId(View.generateViewId());
        reportView.setImageId(R.mipmap.report);
        reportView.setImageWidth(ConstraintTool.dpToPx(20,context));
        reportView.setTextSize(11);
        reportView.setText("AI内容举报");
        reportView.setHiddenBackgroundView(true);

        TextPaint paint = reportView.textView.getPaint();
        float textMeasuredWidth = ViewTool.measureTextWidth(reportView.textView, paint);
        // The width is the measured label width plus 10dp on each side. For example, a 150px label
        // at density 3 gives 30 + 150 + 30 = 210px. It is set once here because the label is
        // fixed.
        int viewRealWidth = (int)(ConstraintTool.dpToPx(10,context) + textMeasuredWidth + ConstraintTool.dpToPx(10,context));
        reportView.setTextWidth(viewRealWidth);

        this.addView(reportView);

        // This returns immediately, because cellModel is still null during construction.
        makeConstraint();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stores and shows the bitmap, then re-runs makeConstraint so the cell matches the current
     * model and percent. With no cellModel, only the image changes.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        makeConstraint();
    }

    /**
     * Builds a new set from cellModel on every call. The values passed for the prompt texts are
     * the model's two prompt heights and a fixed 80dp. The image uses getImageHeight, and button
     * widths come from measured label text. After the set is applied, visibility is decided from
     * the banner file names and from percent.
     */
    public final void makeConstraint(){
        if(cellModel == null){
            return;
        }

        ConstraintSet constraintSet = new ConstraintSet();

        // These heights are precomputed by the model, not measured from the text views.
        int promptMsgHeight = cellModel.getPromptMsgHeight();
        int negativePromptMsgHeight = cellModel.getNegativePromptMsgHeight();
        constraintSet.connect(promptView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(promptView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(promptView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.constrainHeight(promptView.getId(),promptMsgHeight);

        constraintSet.connect(negativePromptView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(negativePromptView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(negativePromptView.getId(),ConstraintSet.TOP,promptView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.constrainHeight(negativePromptView.getId(),negativePromptMsgHeight);

        constraintSet.connect(extraPromptView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(extraPromptView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(extraPromptView.getId(),ConstraintSet.TOP,negativePromptView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.constrainHeight(extraPromptView.getId(),ConstraintTool.dpToPx(80,getContext()));

        // ade20k is checked first, but both branches pass identical values, so either non-empty
        // file name gives the same banner entries. With neither name set, the banner gets no
        // entries in the set and is hidden further down.
        if(cellModel != null && cellModel.m_ade20k_image_file_name != null && cellModel.m_ade20k_image_file_name.length() > 0){
            constraintSet.connect(bannerView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.connect(bannerView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.connect(bannerView.getId(),ConstraintSet.TOP,extraPromptView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.constrainHeight(bannerView.getId(),ConstraintTool.dpToPx(80,getContext()));
        }
        else if(cellModel != null && cellModel.m_control_image_file_name != null && cellModel.m_control_image_file_name.length() > 0){
            constraintSet.connect(bannerView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.connect(bannerView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.connect(bannerView.getId(),ConstraintSet.TOP,extraPromptView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.constrainHeight(bannerView.getId(),ConstraintTool.dpToPx(80,getContext()));
        }

        int imageHeight = cellModel.getImageHeight();
        // Logs under tag FP at verbose level on every layout pass.
        Log.v("FP","cell makeConstraint imageHeight = " + imageHeight);

        constraintSet.connect(reportView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, 0);
        constraintSet.connect(reportView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, 0);
        constraintSet.connect(reportView.getId(),ConstraintSet.BOTTOM,imageView.getId(),ConstraintSet.TOP, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.constrainHeight(reportView.getId(), ConstraintTool.dpToPx(25,getContext()));

        constraintSet.connect(imageView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(imageView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(imageView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM, ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainHeight(imageView.getId(),imageHeight);

        constraintSet.connect(waveView.getId(),ConstraintSet.LEFT,imageView.getId(),ConstraintSet.LEFT, 0);
        constraintSet.connect(waveView.getId(),ConstraintSet.TOP,imageView.getId(),ConstraintSet.TOP, 0);
        constraintSet.connect(waveView.getId(),ConstraintSet.RIGHT,imageView.getId(),ConstraintSet.RIGHT, 0);
        constraintSet.connect(waveView.getId(),ConstraintSet.BOTTOM,imageView.getId(),ConstraintSet.BOTTOM, 0);

        // Worked example with imageHeight 900px and 40dp = 120px: at percent 0.5 the margin is
        // 450. At 0.9 it would be 810, which exceeds 900 - 120 = 780, so it is clamped to 780. The
        // limit uses the same 40dp that is passed for loadingView below.
        int bottomMargin = (int)(imageHeight * percent);
        if(bottomMargin > imageHeight - ConstraintTool.dpToPx(40,getContext())){
            bottomMargin = imageHeight - ConstraintTool.dpToPx(40,getContext());
        }

        constraintSet.connect(loadingView.getId(),ConstraintSet.LEFT,waveView.getId(),ConstraintSet.LEFT, 0);
        constraintSet.connect(loadingView.getId(),ConstraintSet.RIGHT,waveView.getId(),ConstraintSet.RIGHT, 0);
        constraintSet.connect(loadingView.getId(),ConstraintSet.BOTTOM,waveView.getId(),ConstraintSet.BOTTOM, bottomMargin);
        constraintSet.constrainHeight(loadingView.getId(), ConstraintTool.dpToPx(40,getContext()));

        // Each button's width is its label's pixel width, measured with that button's own paint,
        // plus 20dp.
        int redrawTextWidth = (int) redrawButton.mAnimationTextView.mMsgTextView.getPaint().measureText("重新绘制");
        int redrawWidth = ConstraintTool.dpToPx(20,getContext()) + redrawTextWidth;
        int saveTextWidth = (int) saveButton.mAnimationTextView.mMsgTextView.getPaint().measureText("保存相册");
        int saveWidth = ConstraintTool.dpToPx(20,getContext()) + saveTextWidth;
        int deleteTextWidth = (int) deleteButton.mAnimationTextView.mMsgTextView.getPaint().measureText("删除照片");
        int deleteWidth = ConstraintTool.dpToPx(20,getContext()) + deleteTextWidth;
        // Worked example with a 1080px window, 30dp = 90px and three button widths of 200: (1080 -
        // 90 - 600) / 4 = 97.5, truncated to 97. The same value is passed as the offset for
        // redrawButton from id 0, for saveButton from redrawButton, and for deleteButton from id
        // 0.
        int frontMargin = (int)((ConstraintTool.getWindowWidth(getContext()) - ConstraintTool.dpToPx(30,getContext()) - (redrawWidth + saveWidth + deleteWidth))/4.0f);

        constraintSet.connect(redrawButton.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, frontMargin);
        constraintSet.constrainWidth(redrawButton.getId(), redrawWidth);
        constraintSet.connect(redrawButton.getId(),ConstraintSet.TOP,imageView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.constrainHeight(redrawButton.getId(), ConstraintTool.dpToPx(25,getContext()));

        constraintSet.connect(saveButton.getId(),ConstraintSet.LEFT,redrawButton.getId(),ConstraintSet.RIGHT, frontMargin);
        constraintSet.constrainWidth(saveButton.getId(), saveWidth);
        constraintSet.connect(saveButton.getId(),ConstraintSet.TOP,imageView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.constrainHeight(saveButton.getId(), ConstraintTool.dpToPx(25,getContext()));

        constraintSet.connect(deleteButton.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, frontMargin);
        constraintSet.constrainWidth(deleteButton.getId(), deleteWidth);
        constraintSet.connect(deleteButton.getId(),ConstraintSet.TOP,imageView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.constrainHeight(deleteButton.getId(), ConstraintTool.dpToPx(25,getContext()));

        TextPaint paint = cancelButton.mAnimationTextView.mMsgTextView.getPaint();
        // cancelButton's width is its label measured by ViewTool.measureTextWidth plus 20dp.
        // Unlike the other buttons, it gets no connect entries for LEFT or RIGHT, only the centerHorizontally call with
        // the parent.
        int textMeasuredWidth = (int) ViewTool.measureTextWidth(cancelButton.mAnimationTextView.mMsgTextView, paint);
        int viewRealWidth = ConstraintTool.dpToPx(20,getContext()) + textMeasuredWidth;

        constraintSet.centerHorizontally(cancelButton.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(cancelButton.getId(), viewRealWidth);
        constraintSet.connect(cancelButton.getId(),ConstraintSet.TOP,imageView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.constrainHeight(cancelButton.getId(), ConstraintTool.dpToPx(25,getContext()));

        constraintSet.applyTo(this);
        // Clears any ConstraintSet stored on the layout itself, leaving only the set applied
        // above.
        this.setConstraintSet(null);

        // Visibility is set only after the set is applied. The banner shows only when one of the
        // two file names is non-empty, the same condition used for its layout entries.
        if(cellModel != null && cellModel.m_ade20k_image_file_name != null && cellModel.m_ade20k_image_file_name.length() > 0){
            bannerView.setVisibility(View.VISIBLE);
        }
        else if(cellModel != null && cellModel.m_control_image_file_name != null && cellModel.m_control_image_file_name.length() > 0){
            bannerView.setVisibility(View.VISIBLE);
        }
        else {
            bannerView.setVisibility(View.GONE);
        }

        // While in progress, the result actions are hidden and the wave, loading label and cancel
        // button are shown. When finished it is the reverse, and the wave animation is stopped as
        // well as hidden.
        if(percent < 1.0f){
            redrawButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            reportView.setVisibility(View.GONE);
            waveView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        else{
            redrawButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.GONE);
            waveView.stop();
            loadingView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Records the progress, passes it to the wave, and starts the wave below 1.0 or stops it at
     * 1.0 and above. It then re-runs makeConstraint so the loading label margin and the visible
     * controls follow the new value. With no cellModel, only the wave changes.
     */
    public void setPercent(float percent){
        this.percent = percent;

        waveView.setPrecent(percent);
        if(percent < 1.0f){
            waveView.start();
        }else{
            waveView.stop();
        }

        makeConstraint();
    }
}
