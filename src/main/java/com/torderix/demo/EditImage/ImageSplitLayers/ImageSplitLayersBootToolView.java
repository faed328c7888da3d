/*
 * A bottom tool panel that splits a photo into layers. The user paints a green mask over layer 0
 * of the shared WindowInfo. The clear button fills the masked area with LamaInpainter. The
 * recognize button replaces the painted mask with a segmented region. The save button copies the
 * masked pixels into a new layer and fills the hole in the background. Each action checks the mask
 * with hasValidMask, shows a non-cancelable progress dialog, runs the models on a new thread, and
 * posts the results back to the main thread, where layer 0, the image editor, the mask view and
 * the LayersView are updated together. Layout comes from makeConstraint, which runs after
 * construction and again whenever a pre-draw pass sees a new size.
 */
package com.torderix.demo.EditImage.ImageSplitLayers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Cleaner.LamaInpainter;
import com.torderix.demo.EditImage.Cutout.RMBG1_4_Segmenter;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;
import com.torderix.sdk.BitmapToolJNI;

import java.util.ArrayList;

/**
 * Owns every child view and keeps a reference to the activity whose imageSplitLayersViewsManager, mTordeRixView and
 * depthWarpViewsManager the handlers drive.
 */
public class ImageSplitLayersBootToolView extends ConstraintLayout
{
    /**
     * Assigned once in the constructor. Every handler reads the mask view, image editor and depth
     * panel through it, so it must not be null when a button is tapped.
     */
    public EditImageActivity activity = null;

    /**
     * These four per-side expand values are read only together, by isOffsetZero.
     */
    public int leftExpand = 0;
    public int rightExpand = 0;
    public int topExpand = 0;
    public int bottomExpand = 0;

    /**
     * The bitmap that resetLayers writes back into layer 0 and re-adds as the only layer. It is
     * never assigned in this class, so the owner must set it before reset can be tapped, because
     * applySourceBitmap calls getWidth on it.
     */
    public Bitmap sourceBitmap = null;
    /**
     * A snapshot of the layer list, taken when the next button is tapped. It stays null until
     * then.
     */
    public ArrayList<Bitmap> layerBitmaps = null;

    public LayersView layersView;
    public View divider;
    public TextView titleLabel;
    public TextView nextButton;

    public RoundBackgroundTextView clearButton;
    public RoundBackgroundTextView recognizeButton;
    public RoundBackgroundTextView saveButton;
    public ImageView resetIcon;
    public TextView resetLabel;
    public SelectedImageView maskModeButton;
    public SliderView lineRadiusSlider;    //线半径
    public SelectedImageView eraserModeButton;

    public static float layoutMarginX;
    public static float layoutMarginY;
    public static float layoutMarginA;
    public static float layoutMarginZ;

    /**
     * Both start at 0, so the first pre-draw pass that sees a non-zero size always runs
     * makeConstraint again.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Returns a fixed value that does not depend on the measured size from getHeight().
     */
    public int height()
    {
        return 245;
    }

    /**
     * True only when all four expand values are zero.
     */
    public boolean isOffsetZero(){
        return (leftExpand == 0 &&
                rightExpand == 0 &&
                topExpand == 0 &&
                bottomExpand == 0);
    }

    /**
     * Builds a fresh ConstraintSet on every call. All widths come from the current text paint and all
     * sizes go through dpToPx, so a second call picks up changed text or density. Every child
     * referenced by id must already be added with a generated id, which is why the constructor
     * calls this only after all views exist.
     */
    public final void makeConstraint(){
        ConstraintSet cs = new ConstraintSet();

        //擦除
        {
            // The button width is the measured label width plus 20dp. For example, a label 72px
            // wide at density 3 gives 72 + 60 = 132px, and the height is a fixed 30dp (90px).
            TextPaint textPaint = clearButton.mMsgTextView.getPaint();
            int charWidth = (int) textPaint.measureText(clearButton.mMsgTextView.getText().toString());
            int buttonWidth = charWidth+ConstraintTool.dpToPx(20, getContext());
            int buttonHeight = ConstraintTool.dpToPx(30, getContext());
            cs.connect(clearButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(clearButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.constrainWidth(clearButton.getId(), buttonWidth);
            cs.constrainHeight(clearButton.getId(), buttonHeight);
        }

        //识别
        {
            TextPaint textPaint = recognizeButton.mMsgTextView.getPaint();
            int charWidth = (int) textPaint.measureText(recognizeButton.mMsgTextView.getText().toString());
            int buttonWidth = charWidth+ConstraintTool.dpToPx(20, getContext());
            int buttonHeight = ConstraintTool.dpToPx(30, getContext());
            // This entry references clearButton's id, and the save block references
            // recognizeButton's id, so the three buttons' entries depend on each other in the
            // order clear, recognize, save.
            cs.connect(recognizeButton.getId(), ConstraintSet.LEFT, clearButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(recognizeButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.constrainWidth(recognizeButton.getId(), buttonWidth);
            cs.constrainHeight(recognizeButton.getId(), buttonHeight);
        }

        //保存
        {
            TextPaint textPaint = saveButton.mMsgTextView.getPaint();
            int charWidth = (int) textPaint.measureText(saveButton.mMsgTextView.getText().toString());
            int buttonWidth = charWidth+ConstraintTool.dpToPx(20, getContext());
            int buttonHeight = ConstraintTool.dpToPx(30, getContext());
            cs.connect(saveButton.getId(), ConstraintSet.LEFT, recognizeButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(saveButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.constrainWidth(saveButton.getId(), buttonWidth);
            cs.constrainHeight(saveButton.getId(), buttonHeight);
        }

        //重置
        {
            TextPaint textPaint = resetLabel.getPaint();
            int charWidth = (int) textPaint.measureText(resetLabel.getText().toString());
            // The reset label gets only 2dp beyond its text width, not the 20dp used by the
            // bordered buttons.
            int buttonWidth = charWidth+ConstraintTool.dpToPx(2, getContext());
            int buttonHeight = ConstraintTool.dpToPx(30, getContext());
            cs.connect(resetLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(resetLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.constrainWidth(resetLabel.getId(), buttonWidth);
            cs.constrainHeight(resetLabel.getId(), buttonHeight);
        }

        //重置icon
        {
            // These values are still in dp and are converted at the call site. This differs from
            // the earlier blocks, where buttonWidth already holds pixels.
            int buttonWidth = 15;
            int buttonHeight = 15;
            cs.connect(resetIcon.getId(), ConstraintSet.RIGHT, resetLabel.getId(), ConstraintSet.LEFT, 0);
            cs.centerVertically(resetIcon.getId(), resetLabel.getId());
            cs.constrainWidth(resetIcon.getId(), ConstraintTool.dpToPx(buttonWidth, getContext()));
            cs.constrainHeight(resetIcon.getId(), ConstraintTool.dpToPx(buttonHeight, getContext()));
        }

        //mask模式按钮
        {
            // The button is a square: the width copies the height of 40dp, converted to pixels
            // only when passed on.
            int buttonHeight = 40;
            int buttonWidth = buttonHeight;

            cs.connect(maskModeButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            // This entry references resetLabel's id, so the mask button's values depend on where
            // the reset row is placed.
            cs.connect(maskModeButton.getId(), ConstraintSet.TOP, resetLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
            cs.constrainWidth(maskModeButton.getId(), ConstraintTool.dpToPx(buttonWidth, getContext()));
            cs.constrainHeight(maskModeButton.getId(), ConstraintTool.dpToPx(buttonHeight, getContext()));
        }

        //调节slider
        {
            // Only a height is given for the slider. Its two horizontal entries reference
            // maskModeButton and eraserModeButton, so both buttons must exist before this block
            // runs.
            int sliderHeight = 40;

            cs.connect(lineRadiusSlider.getId(), ConstraintSet.LEFT, maskModeButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(lineRadiusSlider.getId(), ConstraintSet.RIGHT, eraserModeButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.centerVertically(lineRadiusSlider.getId(), maskModeButton.getId());
            cs.constrainHeight(lineRadiusSlider.getId(), ConstraintTool.dpToPx(sliderHeight, getContext()));
        }

        //eraser模式按钮
        {
            int buttonHeight = 40;
            int buttonWidth = buttonHeight;

            cs.connect(eraserModeButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.constrainWidth(eraserModeButton.getId(), ConstraintTool.dpToPx(buttonWidth, getContext()));
            // The eraser button's entries reference maskModeButton's id, so it is tied to the mask
            // button's row.
            cs.centerVertically(eraserModeButton.getId(), maskModeButton.getId());
            cs.constrainHeight(eraserModeButton.getId(), ConstraintTool.dpToPx(buttonHeight, getContext()));
        }

        //图层列表
        {
            // The layer list is 100dp tall and references eraserModeButton's id, so it depends on
            // the mode-button row above it.
            int layersViewHeight = 100;

            cs.connect(layersView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(layersView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(layersView.getId(), ConstraintSet.TOP, eraserModeButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
            cs.constrainHeight(layersView.getId(), ConstraintTool.dpToPx(layersViewHeight, getContext()));
        }

        //分割线
        {
            int dividerHeight = 1;
            cs.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            cs.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // The divider is full width and 1dp tall, with a 65dp value passed alongside it. The
            // title and next button both reference its id.
            cs.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
            cs.constrainHeight(divider.getId(), ConstraintTool.dpToPx(dividerHeight, getContext()));
        }

        //标题
        {
            cs.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(titleLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(titleLabel.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
            cs.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        //下一步
        {
            TextPaint textPaint = nextButton.getPaint();
            int charWidth = (int) textPaint.measureText(nextButton.getText().toString());
            // Like the reset label, the next button gets only 2dp beyond its text width, with a
            // 40dp height.
            int buttonWidth = charWidth+ConstraintTool.dpToPx(2, getContext());
            int buttonHeight = ConstraintTool.dpToPx(40, getContext());
            cs.connect(nextButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(nextButton.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
            cs.constrainWidth(nextButton.getId(), buttonWidth);
            cs.constrainHeight(nextButton.getId(), buttonHeight);
        }

        cs.applyTo(this);
        // Passing null means the layout holds no ConstraintSet of its own that would override the
        // child layout params.
        this.setConstraintSet(null);
    }

    /**
     * Each child is created, given a generated id, added and wired, in that order. makeConstraint
     * runs only after every child exists, because it reads all the ids and text paints.
     */
    public ImageSplitLayersBootToolView(EditImageActivity activity)
    {
        super(activity);

        this.activity = activity;

        //擦除
        clearButton = new RoundBackgroundTextView(activity);
        // The ids must be unique and set before makeConstraint, which looks up children by id.
        clearButton.setId(View.generateViewId());
        clearButton.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        clearButton.mMsgTextView.setTextSize(12);
        clearButton.mMsgTextView.setGravity(Gravity.CENTER);
        clearButton.mMsgTextView.setText("擦除");
        clearButton.setBorderColor(ColorMagager.LKGREEN);
        this.addView(clearButton);
        clearButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All five action handlers clear the activity's dirty flag first, before doing
                // anything else.
                if (activity.mShowPopoverView)
                {
                    activity.mShowPopoverView = false;
                }

                //检测是否绘制了图案
                if (hasValidMask() == false)
                {
                    // With no usable mask, a 250dp-wide hint dialog with a single button is shown,
                    // sized to fit its content. Tapping that button only dismisses the dialog, and
                    // nothing else changes.
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(activity);
                    hintDialog.mTitleTextView.setText("先涂抹你要擦除的区域");
                    hintDialog.mMsgTextView.setText("没有检测到你标记的区域，请先涂抹照片，用绿色标记擦除的区域");
                    hintDialog.mOkTextView.setText("我知道了");
                    hintDialog.setOnlyShowOk(true);
                    int dialogWidth = ConstraintTool.dpToPx(250, activity);
                    int height = hintDialog.getHeightForFixWidth(dialogWidth);
                    Dialog iosDialog = CustomDialog.showDialog(activity, hintDialog, dialogWidth, height);
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            iosDialog.dismiss();
                        }
                    });
                }
                else
                {
                    // Both bitmaps are captured on the main thread before the worker starts. The
                    // worker uses these references even if layer 0 or the mask changes in the
                    // meantime.
                    Bitmap sourceImageBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                    Bitmap maskImageBitmap = activity.imageSplitLayersViewsManager.maskView.getMaskImageBitmap();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
                    DepthInitHintView initHitView = new DepthInitHintView(activity);
                    initHitView.setAlpha(0.8f);
                    initHitView.hintTextView.setMsg("正在擦除", true);
                    TextPaint textPaint = initHitView.hintTextView.mMsgTextView.getPaint();
                    int msgWidth = (int) textPaint.measureText(initHitView.hintTextView.mMsgTextView.getText().toString());
                    // The progress box is the message width plus 40dp wide and 44dp tall. For
                    // example, a message 200px wide at density 3 gives 320 by 132px. The same size
                    // is applied to the background and then to the window after show().
                    int width = msgWidth+ConstraintTool.dpToPx(20*2, getContext());
                    int height = ConstraintTool.dpToPx(44, activity);
                    initHitView.setBackgroundWidth(width);
                    initHitView.setBackgroundHeight(height);
                    builder.setView(initHitView);
                    // The dialog is non-cancelable, so it closes only when the main-thread
                    // callback calls dismiss.
                    builder.setCancelable(false);
                    AlertDialog progressDialog = builder.create();
                    progressDialog.getWindow().setDimAmount(0);
                    progressDialog.show();
                    progressDialog.getWindow().setLayout(width, height);

                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // A new inpainter is created for each click, and inference runs on
                            // this worker thread, not the main thread.
                            LamaInpainter inpainter = new LamaInpainter(activity);
                            Bitmap resultBitmap = inpainter.runInference(sourceImageBitmap, maskImageBitmap);

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // Layer 0 and the editor pixels are replaced first. Then the
                                    // mask is cleared, so the next action needs new painting. Then
                                    // the first layer item shows the result, and the dialog closes
                                    // last.
                                    applySourceBitmap(resultBitmap);
                                    activity.imageSplitLayersViewsManager.maskView.setMaskImageBitmap(null);
                                    layersView.setLayerBitmap(resultBitmap, 0);

                                    progressDialog.dismiss();
                                }
                            }, 0);
                        }
                    }).start();

                }
            }
        });

        //识别
        recognizeButton = new RoundBackgroundTextView(activity);
        recognizeButton.setId(View.generateViewId());
        recognizeButton.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        recognizeButton.mMsgTextView.setTextSize(12);
        recognizeButton.mMsgTextView.setGravity(Gravity.CENTER);
        recognizeButton.mMsgTextView.setText("识别图层");
        recognizeButton.setBorderColor(ColorMagager.LKGREEN);
        this.addView(recognizeButton);
        recognizeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity.mShowPopoverView)
                {
                    activity.mShowPopoverView = false;
                }

                //检测是否绘制了图案
                if (hasValidMask() == false)
                {
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(activity);
                    hintDialog.mTitleTextView.setText("先涂抹照片，标记一个大致区域");
                    hintDialog.mMsgTextView.setText("没有检测到你标记的区域，请先涂抹照片，用绿色标记一个大致区域");
                    hintDialog.mOkTextView.setText("我知道了");
                    hintDialog.setOnlyShowOk(true);
                    int dialogWidth = ConstraintTool.dpToPx(250, activity);
                    int height = hintDialog.getHeightForFixWidth(dialogWidth);
                    Dialog iosDialog = CustomDialog.showDialog(activity, hintDialog, dialogWidth, height);
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            iosDialog.dismiss();
                        }
                    });
                }
                else
                {
                    // Only the mask is captured here. The source bitmap is read from layer 0
                    // inside the worker instead.
                    Bitmap maskImageBitmap = activity.imageSplitLayersViewsManager.maskView.getMaskImageBitmap();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
                    DepthInitHintView depthInitHitView = new DepthInitHintView(activity);
                    depthInitHitView.setAlpha(0.8f);
                    depthInitHitView.hintTextView.setMsg("正在在绿色区域之内识别图层", true);
                    TextPaint textPaint = depthInitHitView.hintTextView.mMsgTextView.getPaint();
                    int msgWidth = (int) textPaint.measureText(depthInitHitView.hintTextView.mMsgTextView.getText().toString());
                    int width = msgWidth+ConstraintTool.dpToPx(20*2, getContext());
                    int height = ConstraintTool.dpToPx(44, activity);
                    depthInitHitView.setBackgroundWidth(width);
                    depthInitHitView.setBackgroundHeight(height);
                    builder.setView(depthInitHitView);
                    builder.setCancelable(false);
                    AlertDialog progressDialog = builder.create();
                    progressDialog.getWindow().setDimAmount(0);
                    progressDialog.show();
                    progressDialog.getWindow().setLayout(width, height);

                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Bitmap sourceImageBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                            // The reduced mask is used to crop the source. cutPoint is filled by
                            // the crop call and later given to pasteImage, so the segmented crop
                            // goes back at the same offset in a zero bitmap the size of the
                            // source.
                            Bitmap selectedMaskBitmap = BitmapToolJNI.keepLargestGreenRegion(maskImageBitmap);
                            Point cutPoint = new Point();
                            Bitmap smallRectBitmap = BitmapToolJNI.cutToSmallRectByGreenMask(sourceImageBitmap, selectedMaskBitmap, 0, cutPoint);
                            RMBG1_4_Segmenter segmenter = new RMBG1_4_Segmenter(activity);
                            Bitmap bitmap = segmenter.removeBackground(smallRectBitmap);
                            // The segmenter output goes through the same keepLargestGreenRegion
                            // call as the painted mask before it is pasted back.
                            bitmap = BitmapToolJNI.keepLargestGreenRegion(bitmap);

                            // 把识别结果贴回原图尺寸的空白图上
                            Bitmap bgBitmap = BitmapToolJNI.createZeroBitmap(sourceImageBitmap.getWidth(), sourceImageBitmap.getHeight());
                            Bitmap resultBitmap = BitmapToolJNI.pasteImage(bitmap, bgBitmap, cutPoint);

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The recognized region replaces the user's painted mask
                                    // rather than adding a layer. A later save then works from
                                    // this mask.
                                    activity.imageSplitLayersViewsManager.maskView.setMaskImageBitmap(resultBitmap);
                                    progressDialog.dismiss();
                                }
                            }, 0);

                        }
                    }).start();

                }
            }
        });

        //保存图层
        saveButton = new RoundBackgroundTextView(activity);
        saveButton.setId(View.generateViewId());
        saveButton.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        saveButton.mMsgTextView.setTextSize(12);
        saveButton.mMsgTextView.setGravity(Gravity.CENTER);
        saveButton.mMsgTextView.setText("保存图层");
        saveButton.setBorderColor(ColorMagager.LKGREEN);
        this.addView(saveButton);
        saveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity.mShowPopoverView)
                {
                    activity.mShowPopoverView = false;
                }

                //检测是否绘制了图案
                if (hasValidMask() == false)
                {
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(activity);
                    hintDialog.mTitleTextView.setText("先涂抹照片，标记一个大致区域");
                    hintDialog.mMsgTextView.setText("没有检测到你标记的区域，请先涂抹照片，用绿色标记一个大致区域");
                    hintDialog.mOkTextView.setText("我知道了");
                    hintDialog.setOnlyShowOk(true);
                    int dialogWidth = ConstraintTool.dpToPx(250, activity);
                    int height = hintDialog.getHeightForFixWidth(dialogWidth);
                    Dialog iosDialog = CustomDialog.showDialog(activity, hintDialog, dialogWidth, height);
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            iosDialog.dismiss();
                        }
                    });
                }
                else
                {
                    Bitmap sourceImageBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                    Bitmap maskImageBitmap = activity.imageSplitLayersViewsManager.maskView.getMaskImageBitmap();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
                    DepthInitHintView depthInitHitView = new DepthInitHintView(activity);
                    depthInitHitView.setAlpha(0.8f);
                    depthInitHitView.hintTextView.setMsg("正在保存当前图层", true);
                    TextPaint textPaint = depthInitHitView.hintTextView.mMsgTextView.getPaint();
                    int msgWidth = (int) textPaint.measureText(depthInitHitView.hintTextView.mMsgTextView.getText().toString());
                    int width = msgWidth+ConstraintTool.dpToPx(20*2, getContext());
                    int height = ConstraintTool.dpToPx(44, getContext());
                    depthInitHitView.setBackgroundWidth(width);
                    depthInitHitView.setBackgroundHeight(height);
                    builder.setView(depthInitHitView);
                    builder.setCancelable(false);
                    AlertDialog progressDialog = builder.create();
                    progressDialog.getWindow().setDimAmount(0);
                    progressDialog.show();
                    progressDialog.getWindow().setLayout(width, height);

                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // The cut-out uses the mask as painted, but inpainting uses a mask
                            // grown by width/200 pixels. For example, a 4000px-wide source gives
                            // 20px, while any width under 200 truncates to 0.
                            Bitmap cutBitmap = BitmapToolJNI.cutByGreenMask(sourceImageBitmap, maskImageBitmap, 0);
                            int expendPiexl = (int) (sourceImageBitmap.getWidth()/200.0);
                            Bitmap expendMask = BitmapToolJNI.expandMask(maskImageBitmap, expendPiexl);
                            LamaInpainter inpainter = new LamaInpainter(activity);
                            Bitmap resultBitmap = inpainter.runInference(sourceImageBitmap, expendMask);

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // Layer 0's item gets the inpainted background. The new
                                    // layer's name uses the count taken before addLayer, so with
                                    // only the background present it is numbered 1.
                                    layersView.setLayerBitmap(resultBitmap, 0);
                                    layersView.addLayer(cutBitmap, "图层"+layersView.getSizeOfLayers());
                                    progressDialog.dismiss();

                                    // Layer 0 and the editor are updated after the dialog closes,
                                    // and then the mask is cleared so the next layer has to be
                                    // painted from scratch.
                                    applySourceBitmap(resultBitmap);
                                    activity.imageSplitLayersViewsManager.maskView.setMaskImageBitmap(null);
                                }
                            }, 0);

                        }
                    }).start();
                }
            }
        });

        //重置
        resetIcon = new ImageView(activity);
        resetIcon.setId(View.generateViewId());
        // Both the icon and the label call resetLayers, so either one can be tapped.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.reset2, resetIcon);
        this.addView(resetIcon);
        resetIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetLayers();
            }
        });

        resetLabel = new TextView(activity);
        resetLabel.setId(View.generateViewId());
        resetLabel.setText("重置");
        resetLabel.setTextColor(Color.WHITE);
        resetLabel.setTextSize(12);
        resetLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.addView(resetLabel);
        resetLabel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetLayers();
            }
        });

        //mask模式
        maskModeButton = new SelectedImageView(activity);
        maskModeButton.setId(View.generateViewId());
        // The icons load asynchronously, so the button can appear without its normal or selected
        // bitmap until each callback runs.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskModeButton.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskModeButton.setSelectedBitmap(bitmap);
            }
        });
        // The panel starts in mask mode with the eraser unselected. The two mode handlers always
        // set both buttons, so exactly one stays selected.
        maskModeButton.setSelected(true);
        this.addView(maskModeButton);
        maskModeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity.mShowPopoverView)
                {
                    activity.mShowPopoverView = false;
                }

                // The mode switch is posted with a delay argument of 100. Both buttons' selected
                // state and the mask view's model are changed in the same runnable.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        maskModeButton.setSelected(true);
                        eraserModeButton.setSelected(false);
                        activity.imageSplitLayersViewsManager.maskView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);
                    }
                }, 100);
            }
        });

        //笔宽度
        lineRadiusSlider = new SliderView(activity);
        lineRadiusSlider.setId(View.generateViewId());
        // The range is 1dp to 80dp in pixels, starting at half the maximum. For example, at
        // density 3 that is 3 to 240, starting at 120.
        lineRadiusSlider.setMinValue(ConstraintTool.dpToPx(1, activity));
        lineRadiusSlider.setMaxValue(ConstraintTool.dpToPx(80, activity));
        lineRadiusSlider.setCurrentValue(lineRadiusSlider.getMaxValue() / 2f);
        this.addView(lineRadiusSlider);
        lineRadiusSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Every change is sent to the mask view's line radius right away. The end-of-drag
                // callback does nothing.
                activity.imageSplitLayersViewsManager.maskView.setLineRadius(value);
            }

            @Override
            public void valueChangedEnd(float value) {

            }
        });

        //eraser模式
        eraserModeButton = new SelectedImageView(activity);
        eraserModeButton.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserModeButton.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserModeButton.setSelectedBitmap(bitmap);
            }
        });
        eraserModeButton.setSelected(false);
        this.addView(eraserModeButton);
        eraserModeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity.mShowPopoverView)
                {
                    activity.mShowPopoverView = false;
                }

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        maskModeButton.setSelected(false);
                        eraserModeButton.setSelected(true);
                        activity.imageSplitLayersViewsManager.maskView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);
                    }
                }, 100);
            }
        });

        //图层列表
        layersView = new LayersView(activity);
        layersView.setId(View.generateViewId());
        this.addView(layersView);

        //分割线
        divider = new View(activity);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
        divider.setId(View.generateViewId());
        //标题label
        titleLabel = new TextView(activity);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("图层分离");
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(14);
        titleLabel.setGravity(Gravity.CENTER);
        this.addView(titleLabel);

        //下一步
        nextButton = new TextView(activity);
        nextButton.setId(View.generateViewId());
        nextButton.setText("下一步");
        nextButton.setTextColor(Color.GREEN);
        nextButton.setTextSize(14);
        nextButton.setGravity(Gravity.CENTER);
        this.addView(nextButton);
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The layers are snapshotted first. The depth panel's bottom tool is then flagged
                // and its depth images initialized, and only after that is the page shown.
                layerBitmaps = layersView.getLayerImageList();
                activity.depthWarpViewsManager.bottomToolView.oneClickPending = true;
                activity.depthWarpViewsManager.bottomToolView.setIsForSmartCameraMovementUI(true);
                activity.depthWarpViewsManager.bottomToolView.initDepthImages();
                activity.setPageType(18, EditImageActivity.PageShowType.push, true, null);
            }
        });

        //最上层
        this.addView(divider);

        makeConstraint();


        //绘制前监听尺寸变化
        preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                int width = getWidth();
                int height = getHeight();
                if (lastWidth != width || lastHeight != height){
                    //视图完全布局后，此处即可获取到宽高 ！！！
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * The while(true) loop runs once and uses break as an early exit. It returns true only if the
     * mask exists and is non-empty, its kept region is non-empty, and cropping layer 0 by that
     * region gives a non-empty bitmap. The intermediate bitmaps are thrown away, and recognize
     * repeats the same native steps later.
     */
    public boolean hasValidMask(){
        boolean ret = false;
        while (true)
        {
            Bitmap sourceImageBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
            Bitmap maskImageBitmap = activity.imageSplitLayersViewsManager.maskView.getMaskImageBitmap();

            if (maskImageBitmap == null ||
                    maskImageBitmap.getWidth() == 0 ||
                    maskImageBitmap.getHeight() == 0)
            {
                break;
            }

            // A painted mask can be present and still fail here, if this call returns null or an
            // empty bitmap.
            Bitmap maskedBitmap = BitmapToolJNI.keepLargestGreenRegion(maskImageBitmap);
            if (maskedBitmap == null ||
                    maskedBitmap.getWidth() == 0 ||
                    maskedBitmap.getHeight() == 0)
            {
                break;
            }

            Point offset = new Point();
            Bitmap smallRectBitmap = BitmapToolJNI.cutToSmallRectByGreenMask(sourceImageBitmap, maskedBitmap, 0, offset);
            if (smallRectBitmap == null ||
                    smallRectBitmap.getWidth() == 0 ||
                    smallRectBitmap.getHeight() == 0)
            {
                break;
            }

            ret = true;
            break;
        }
        return ret;
    }

    public void applySourceBitmap(Bitmap bitmap)
    {
        // Layer 0 is reassigned before any pixels are read, so a null bitmap throws only after the
        // shared layer has already been set to null.
        WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The editor receives a packed ARGB int array with stride equal to the width. For example,
        // a 1000x800 bitmap gives 800000 ints.
        int[] data = new int[width * height];
        bitmap.getPixels(data, 0, width, 0, 0, width, height);
        activity.mTordeRixView.setImagePixels(data, width, height, 0);
    }

    /**
     * Restores sourceBitmap into layer 0 and the editor, then rebuilds the layer list so it holds
     * only the background layer.
     */
    public void resetLayers(){
        applySourceBitmap(sourceBitmap);
        int existCount = layersView.layerItems.size();
        // The item views are removed from the container while the list is still intact, because
        // the loop reads from it. Only after that is the list cleared and the layout rebuilt.
        for (int i = 0; i < existCount; i++)
        {
            LayerItemView layerItemView = layersView.layerItems.get(i);
            layersView.layerContainer.removeView(layerItemView);
        }
        layersView.layerItems.clear();
        layersView.makeConstraint();
        // Added last, after the list is empty, so the background layer becomes the only item and
        // sits at index 0, the index the clear and save handlers update.
        layersView.addLayer(sourceBitmap, "背景图层");
    }
}
