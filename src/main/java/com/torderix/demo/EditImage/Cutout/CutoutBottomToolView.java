/*
 * Builds the bottom toolbar of the cutout page and runs a mask-editing workflow over the bitmap in
 * layer 0 of WindowInfo. recognize() runs RMBG1_4_Segmenter on a worker thread to produce a first
 * green mask. The user then paints or erases that mask in activity.cutoutLayout.maskGestureView.
 * The cutout button cuts layer 0 by the mask, and the recognize-again button segments again only
 * inside the painted region. Each cut, undo or redo first stores a copy of the layer bitmap plus
 * the current mask in undoSteps or redoSteps. updateButtonStates writes enable state as alpha
 * values, and the click handlers read those alphas back as their guards. In sway flow mode the
 * same view hides the history and cutout controls and shows a next button, which inpaints the
 * masked area with LamaInpainter, hands the results to swayLayout and opens page 33.
 */
package com.torderix.demo.EditImage.Cutout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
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
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;
import com.torderix.sdk.BitmapToolJNI;

import java.util.ArrayList;

public class CutoutBottomToolView extends ConstraintLayout {
    public ImageView undoButton;
    public ImageView redoButton;
    public RoundBackgroundTextView cutoutButton; // 抠图按钮：按绿色区域裁剪图片，保留内部或外部
    public ImageView resetIcon;
    public TextView resetLabel;
    public SelectedImageView maskButton;
    public SliderView lineWidthSlider;
    public SelectedImageView eraserButton;
    public RoundBackgroundTextView recognizeAgainButton; //再次识别：用绿色区域表示要留下部分的边界，重新识别
    public View background;
    public TextView titleLabel;
    public DoneView doneView;
    public TextView nextButton;

    public static float maskRangeFirst;
    public static float maskRangeSecond;
    public static float maskRangeThird;
    public static float maskRangeFourth;

    /**
     * Every handler reaches the mask through activity.cutoutLayout and the on-screen image through
     * activity.imageRenderView, so the constructor assigns this before it builds any control.
     */
    public EditImageActivity activity = null;

    /**
     * Both lists are used as stacks whose top is the last element. Each CutoutStep keeps a mutable
     * copy of the layer-0 bitmap in beforeBitmap and the mask as returned by getMaskImageBitmap in
     * afterBitmap, so restoring a step sets both the image and the mask. Undo moves the present
     * state to redoSteps, and redo moves it back through saveUndoStep.
     */
    public ArrayList<CutoutStep> undoSteps = new ArrayList<CutoutStep>();
    public ArrayList<CutoutStep> redoSteps = new ArrayList<CutoutStep>();

    /**
     * Assigned only by recognize() when it runs with recognized still false, to the layer-0 bitmap
     * at that moment. While it is null, resetToOriginal returns at once.
     */
    public Bitmap originalBitmap = null;
    /**
     * Set to true by both recognition paths once their mask has been posted. recognize() starts
     * the segmenter only while this is false.
     */
    public boolean recognized = false;
    /**
     * Read by makeConstraint to choose which controls are visible and where maskButton goes, and
     * by height() to choose its returned value.
     */
    public boolean swayFlowUI = false;

    public CutoutBottomToolView(EditImageActivity inActivity) {
        super(inActivity);
        activity = inActivity;

        {
            undoButton = new ImageView(inActivity);
            undoButton.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo, undoButton);
            addView(undoButton);
            undoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CutoutBottomToolView panel = CutoutBottomToolView.this;

                    // Taps are ignored while layer 0 has no bitmap or has an empty one, because
                    // the copy below needs real pixels.
                    Bitmap bitmapSource = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                    if (bitmapSource == null) {
                        return;
                    }
                    if (bitmapSource.getWidth() == 0 || bitmapSource.getHeight() == 0) {
                        return;
                    }

                    // This alpha test doubles as the emptiness test for undoSteps.
                    // updateButtonStates gives the icon 255 only when undoSteps has entries and
                    // 102 otherwise, so get(size - 1) below is reached only if the list had an
                    // entry at the last state update.
                    if (panel.undoButton.getImageAlpha() < 255) {
                        return;
                    }

                    // The present image, as a mutable copy, and the present mask go onto redoSteps
                    // first, so that redo can return to exactly this state.
                    CutoutStep undoStep = new CutoutStep();
                    Bitmap bitmapUpdate = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                    Bitmap copyBitmap = bitmapUpdate.copy(bitmapUpdate.getConfig(), true);
                    undoStep.beforeBitmap = copyBitmap;
                    Bitmap maskBitmap = panel.activity.cutoutViewsManager.maskGestureView.getMaskImageBitmap();
                    undoStep.afterBitmap = maskBitmap;
                    panel.redoSteps.add(undoStep);

                    // The newest undo entry is applied: its copied bitmap becomes layer 0 and is
                    // re-rendered, and its mask replaces the painted one. The entry is then
                    // dropped. For example, with three undo entries and none to redo, one tap
                    // leaves two undo entries and one redo entry.
                    CutoutStep currentStep = panel.undoSteps.get(panel.undoSteps.size() - 1);
                    panel.applyBitmap(currentStep.beforeBitmap);
                    panel.activity.cutoutViewsManager.maskGestureView.setMaskImageBitmap(currentStep.afterBitmap);

                    panel.undoSteps.remove(currentStep);

                    // The alphas are recomputed so that the next tap's guards see the new stack
                    // sizes.
                    panel.updateButtonStates();
                }
            });
        }

        {
            redoButton = new ImageView(inActivity);
            redoButton.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.redo, redoButton);
            addView(redoButton);
            redoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CutoutBottomToolView panel = CutoutBottomToolView.this;

                    // This is the same layer-0 guard as undo uses, because saveUndoStep below
                    // copies that bitmap.
                    Bitmap bitmapSource = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                    if (bitmapSource == null) {
                        return;
                    }
                    if (bitmapSource.getWidth() == 0 || bitmapSource.getHeight() == 0) {
                        return;
                    }

                    // This guard mirrors the undo guard but is tied to redoSteps: the icon has
                    // alpha 255 only when redoSteps is non-empty.
                    if (panel.redoButton.getImageAlpha() < 255) {
                        return;
                    }

                    // saveUndoStep pushes the present image and mask onto undoSteps, the mirror of
                    // how undo fills redoSteps. Then the newest redo entry is applied and removed.
                    panel.saveUndoStep();
                    CutoutStep currentStep = panel.redoSteps.get(panel.redoSteps.size() - 1);
                    panel.applyBitmap(currentStep.beforeBitmap);
                    panel.activity.cutoutViewsManager.maskGestureView.setMaskImageBitmap(currentStep.afterBitmap);
                    panel.redoSteps.remove(currentStep);

                    panel.updateButtonStates();
                }
            });
        }

        {
            cutoutButton = new RoundBackgroundTextView(inActivity);
            cutoutButton.setId(View.generateViewId());
            cutoutButton.mMsgTextView.setTextColor(Color.WHITE);
            cutoutButton.mMsgTextView.setTextSize(12);
            cutoutButton.mMsgTextView.setGravity(Gravity.CENTER);
            cutoutButton.mMsgTextView.setText("抠图");
            cutoutButton.setBorderColor(Color.WHITE);
            addView(cutoutButton);

            cutoutButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CutoutBottomToolView panel = CutoutBottomToolView.this;

                    // Any open popup is closed first, even when the tap is then ignored by the
                    // checks below.
                    if (panel.activity.mShowPopoverView) {
                        panel.activity.mShowPopoverView = false;
                    }
                    // A view alpha below 1 means updateButtonStates found no valid mask at its
                    // last run. hasValidMask is also checked again against the live mask before
                    // the dialog opens.
                    if (panel.cutoutButton.getAlpha() < 1) {
                        return;
                    }
                    if (!panel.hasValidMask()) {
                        return;
                    }
                    // The choice dialog is 250 dp wide, and its height is derived from that width.
                    // The cancel-side button reads "keep inside" and the OK-side button reads
                    // "keep outside".
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(panel.activity);
                    hintDialog.mTitleTextView.setText("选择区域");
                    hintDialog.mMsgTextView.setText("选择你要抠图的区域");
                    hintDialog.mCancleTextView.setText("保留内部");
                    hintDialog.mOkTextView.setText("保留外部");
                    int dialogWidth = ConstraintTool.dpToPx(250, panel.activity);
                    int dialogHeight = hintDialog.getHeightForFixWidth(dialogWidth);
                    final Dialog dialog = CustomDialog.showDialog(panel.activity, hintDialog, dialogWidth, dialogHeight);

                    // For keep inside, saveUndoStep runs before the cut, so the undo entry holds
                    // the uncut image and the mask that was used. Mode 0 then cuts layer 0, and
                    // the mask is set to null before the button states are recomputed.
                    hintDialog.mCancleTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            panel.saveUndoStep();
                            panel.applyGreenMaskCut(0);
                            panel.activity.cutoutViewsManager.maskGestureView.setMaskImageBitmap(null);

                            panel.updateButtonStates();
                        }
                    });
                    // For keep outside, the steps run in the same order with mode 1 passed to
                    // applyGreenMaskCut.
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            panel.saveUndoStep();
                            panel.applyGreenMaskCut(1);
                            panel.activity.cutoutViewsManager.maskGestureView.setMaskImageBitmap(null);

                            panel.updateButtonStates();
                        }
                    });
                }
            });
        }

        {
            // The icon and the label below both call resetToOriginal. That method checks only the
            // icon's alpha, which updateButtonStates keeps in step with the label's alpha.
            resetIcon = new ImageView(inActivity);
            resetIcon.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.reset2, resetIcon);
            addView(resetIcon);
            resetIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetToOriginal();
                }
            });
        }

        {
            resetLabel = new TextView(inActivity);
            resetLabel.setId(View.generateViewId());
            resetLabel.setText("重置");
            resetLabel.setTextColor(Color.WHITE);
            resetLabel.setTextSize(12);
            resetLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            addView(resetLabel);
            resetLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetToOriginal();
                }
            });
        }

        {
            // maskButton and eraserButton work as a two-way switch with exactly one selected, and
            // maskButton starts selected. Each button loads its plain and selected images
            // asynchronously into separate slots.
            maskButton = new SelectedImageView(inActivity);
            maskButton.setId(View.generateViewId());
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    CutoutBottomToolView.this.maskButton.setBitmap(bitmap);
                }
            });
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    CutoutBottomToolView.this.maskButton.setSelectedBitmap(bitmap);
                }
            });
            maskButton.setSelected(true);
            addView(maskButton);
            maskButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup closes at once, but the selection swap and the switch of
                    // maskGestureView to MaskModel run on the main thread 100 ms later.
                    if (CutoutBottomToolView.this.activity.mShowPopoverView) {
                        CutoutBottomToolView.this.activity.mShowPopoverView = false;
                    }
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CutoutBottomToolView.this.maskButton.setSelected(true);
                            CutoutBottomToolView.this.eraserButton.setSelected(false);
                            CutoutBottomToolView.this.activity.cutoutViewsManager.maskGestureView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);
                        }
                    }, 100);
                }
            });
        }
        {
            // The slider range runs from dpToPx(1) to dpToPx(80). Every change is forwarded
            // straight to the mask view as its line radius, and the end-of-drag callback does
            // nothing.
            lineWidthSlider = new SliderView(inActivity);
            lineWidthSlider.setId(View.generateViewId());
            lineWidthSlider.setMinValue(ConstraintTool.dpToPx(1, inActivity));
            lineWidthSlider.setMaxValue(ConstraintTool.dpToPx(80, inActivity));
            com.torderix.demo.ViewTool.configureSlider(lineWidthSlider, lineWidthSlider.getMaxValue(), 2.0f, lineWidthSlider);
            addView(lineWidthSlider);
            lineWidthSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float value) {
                    CutoutBottomToolView.this.activity.cutoutViewsManager.maskGestureView.setLineRadius(value);
                }

                @Override
                public void valueChangedEnd(float value) {
                }
            });
        }
        {
            // It starts deselected to match maskButton starting selected. A tap selects it and
            // puts the mask view into EraseModel after the same 100 ms delay that maskButton uses.
            eraserButton = new SelectedImageView(inActivity);
            eraserButton.setId(View.generateViewId());
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    CutoutBottomToolView.this.eraserButton.setBitmap(bitmap);
                }
            });
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    CutoutBottomToolView.this.eraserButton.setSelectedBitmap(bitmap);
                }
            });
            eraserButton.setSelected(false);
            addView(eraserButton);
            eraserButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CutoutBottomToolView.this.activity.mShowPopoverView) {
                        CutoutBottomToolView.this.activity.mShowPopoverView = false;
                    }
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CutoutBottomToolView.this.maskButton.setSelected(false);
                            CutoutBottomToolView.this.eraserButton.setSelected(true);
                            CutoutBottomToolView.this.activity.cutoutViewsManager.maskGestureView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);
                        }
                    }, 100);
                }
            });
        }

        {
            recognizeAgainButton = new RoundBackgroundTextView(inActivity);
            recognizeAgainButton.setId(View.generateViewId());
            recognizeAgainButton.mMsgTextView.setTextColor(Color.WHITE);
            recognizeAgainButton.mMsgTextView.setTextSize(12);
            recognizeAgainButton.mMsgTextView.setGravity(Gravity.CENTER);
            recognizeAgainButton.mMsgTextView.setText("再次识别");
            recognizeAgainButton.setBorderColor(Color.WHITE);
            addView(recognizeAgainButton);

            recognizeAgainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CutoutBottomToolView panel = CutoutBottomToolView.this;

                    if (panel.activity.mShowPopoverView) {
                        panel.activity.mShowPopoverView = false;
                    }
                    // Without a valid painted mask, this shows a hint that has only an OK button,
                    // asking the user to mark a region in green first, and stops. Dismissing the
                    // hint is all the OK button does.
                    if (!panel.hasValidMask()) {
                        CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(panel.activity);
                        hintDialog.mTitleTextView.setText("先涂抹你要擦除的区域");
                        hintDialog.mMsgTextView.setText("没有检测到你标记的区域，请先涂抹照片，用绿色标记擦除的区域");
                        hintDialog.mOkTextView.setText("我知道了");
                        hintDialog.setOnlyShowOk(true);
                        int dialogWidth = ConstraintTool.dpToPx(250, panel.activity);
                        int dialogHeight = hintDialog.getHeightForFixWidth(dialogWidth);
                        final Dialog dialog = CustomDialog.showDialog(panel.activity, hintDialog, dialogWidth, dialogHeight);

                        hintDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        return;
                    }
                    // The mask is read here on the main thread and captured as a final local so
                    // the worker thread uses this exact bitmap.
                    final Bitmap markerBitmap = panel.activity.cutoutViewsManager.maskGestureView.getMaskImageBitmap();

                    // The progress dialog cannot be cancelled and does not dim the screen. Its
                    // window is textWidth plus 40 dp wide and 44 dp high, and that size is applied
                    // with setLayout after show().
                    AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.Translucent_NoTitle);
                    DepthInitHintView view = new DepthInitHintView(panel.activity);
                    view.setAlpha(0.8f);
                    view.hintTextView.setMsg("正在在绿色区域之内再次识别", true);

                    int textWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(view.hintTextView.mMsgTextView, view.hintTextView.mMsgTextView.getPaint());
                    int backgroundW = textWidth + ConstraintTool.dpToPx(40, panel.getContext());
                    int backgroundH = ConstraintTool.dpToPx(44, panel.activity);
                    view.setBackgroundWidth(backgroundW);
                    view.setBackgroundHeight(backgroundH);
                    builder.setView(view);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setDimAmount(0);
                    dialog.show();
                    dialog.getWindow().setLayout(backgroundW, backgroundH);

                    // 只在绿色区域的外接矩形内重新识别，再把结果贴回原图尺寸
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap originalSourceBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                            Bitmap originalMarkBitmap = markerBitmap;
                            // Only the largest green region of the painted mark is kept.
                            // cutToSmallRectByGreenMask then crops the source with mode 0 and
                            // writes the crop's offset into pn.
                            originalMarkBitmap = BitmapToolJNI.keepLargestGreenRegion(originalMarkBitmap);
                            Point pn = new Point();
                            Bitmap smallSourceBitmap = BitmapToolJNI.cutToSmallRectByGreenMask(originalSourceBitmap, originalMarkBitmap, 0, pn);

                            RMBG1_4_Segmenter segmenter = new RMBG1_4_Segmenter(panel.activity);
                            // The crop is segmented, and only the largest green region of the
                            // result is kept. That result is pasted at pn onto a zero bitmap the
                            // size of the full source, so the new mask lines up with the full
                            // image. For example, a crop taken at (120, 300) is pasted back at
                            // (120, 300).
                            Bitmap cutBitmap = segmenter.removeBackground(smallSourceBitmap);
                            Bitmap smallMaskBitmap = cutBitmap;
                            smallMaskBitmap = BitmapToolJNI.keepLargestGreenRegion(smallMaskBitmap);

                            Bitmap backgroundBitmap = BitmapToolJNI.createZeroBitmap(originalSourceBitmap.getWidth(), originalSourceBitmap.getHeight());
                            smallMaskBitmap = BitmapToolJNI.pasteImage(smallMaskBitmap, backgroundBitmap, pn);

                            final Bitmap newMarkImageBitmap = smallMaskBitmap;
                            // Back on the main thread, the new mask replaces the painted one and
                            // recognized is set. Then the dialog closes, and
                            // setShowRemoveBGAgain(false) hides this button and re-runs
                            // makeConstraint before the states refresh.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    panel.activity.cutoutViewsManager.maskGestureView.setMaskImageBitmap(newMarkImageBitmap);
                                    panel.recognized = true;
                                    dialog.dismiss();
                                    panel.setShowRemoveBGAgain(false);
                                    panel.updateButtonStates();
                                }
                            }, 0);
                        }
                    }).start();
                }
            });
        }

        {
            // background is added to the layout only after all other children, and it takes the
            // tab background color.
            background = new View(inActivity);
            background.setBackgroundColor(ColorMagager.TabBackgroundColor);
        }

        {
            titleLabel = com.torderix.demo.ViewTool.createTextView(background, inActivity);
            titleLabel.setId(View.generateViewId());
            // setIsForSwayFlowUI switches this title between the cutout text and the sway-region
            // text.
            titleLabel.setText("抠图");
            titleLabel.setTextColor(Color.WHITE);
            titleLabel.setTextSize(14);
            titleLabel.setGravity(Gravity.CENTER);
            addView(titleLabel);
        }

        {
            doneView = new DoneView(inActivity);
            doneView.setId(View.generateViewId());
            addView(doneView);
        }

        {
            // makeConstraint shows this button only in sway flow mode, where it takes the place of
            // doneView.
            nextButton = new TextView(inActivity);
            nextButton.setId(View.generateViewId());
            nextButton.setText("下一步");
            nextButton.setTextColor(Color.GREEN);
            nextButton.setTextSize(14);
            nextButton.setGravity(Gravity.CENTER);
            addView(nextButton);
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CutoutBottomToolView panel = CutoutBottomToolView.this;

                    // This uses the same progress dialog pattern as recognize-again, sized from
                    // its own message.
                    AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.Translucent_NoTitle);
                    DepthInitHintView hintView = new DepthInitHintView(panel.activity);
                    hintView.setAlpha(0.8f);
                    hintView.hintTextView.setMsg("保存当前数据", true);

                    int textWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(hintView.hintTextView.mMsgTextView, hintView.hintTextView.mMsgTextView.getPaint());
                    int backgroundW = textWidth + ConstraintTool.dpToPx(40, panel.getContext());
                    int backgroundH = ConstraintTool.dpToPx(44, panel.activity);
                    hintView.setBackgroundWidth(backgroundW);
                    hintView.setBackgroundHeight(backgroundH);
                    builder.setView(hintView);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setDimAmount(0);
                    dialog.show();
                    dialog.getWindow().setLayout(backgroundW, backgroundH);

                    // The mask is captured on the main thread into savedMask, and the worker
                    // thread reads it from there.
                    panel.savedMask = panel.activity.cutoutViewsManager.maskGestureView.getMaskImageBitmap();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker writes all of its results into fields of
                            // swayLayout.bottomToolView. The page switch happens only afterwards,
                            // in the runnable posted back to the main thread.
                            panel.activity.swayViewsManagerXYZ.bottomToolView.previewBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                            // The mask is resized to the layer bitmap's width and height, so every
                            // native call below gets a mask whose size matches the image.
                            Bitmap resizedMask = BitmapToolJNI.resizeBitmap(panel.savedMask, panel.activity.swayViewsManagerXYZ.bottomToolView.previewBitmap.getWidth(), panel.activity.swayViewsManagerXYZ.bottomToolView.previewBitmap.getHeight());

                            // maskBitmap is the layer cut by the mask in mode 0, the same mode the
                            // keep-inside choice uses.
                            panel.activity.swayViewsManagerXYZ.bottomToolView.maskBitmap = BitmapToolJNI.cutByGreenMask(panel.activity.swayViewsManagerXYZ.bottomToolView.previewBitmap, resizedMask, 0);
                            // The mask grows by one fiftieth of the image width, truncated to an
                            // int. A 1000 px wide image gives 20, and a 1080 px wide image gives
                            // 21.6, truncated to 21.
                            Bitmap expandMaskBitmap = BitmapToolJNI.expandMask(resizedMask, (int) (panel.activity.swayViewsManagerXYZ.bottomToolView.previewBitmap.getWidth() / 50.0));

                            // The preview is inpainted over the expanded mask area, and the result
                            // is kept as overlayBitmap.
                            panel.activity.swayViewsManagerXYZ.bottomToolView.overlayBitmap = new LamaInpainter(panel.activity).runInference(panel.activity.swayViewsManagerXYZ.bottomToolView.previewBitmap, expandMaskBitmap);

                            PointF topLeft = new PointF();
                            PointF topRight = new PointF();
                            PointF bottomRight = new PointF();
                            PointF bottomLeft = new PointF();
                            // calculateMaskRange fills the four corner points from the resized
                            // mask, in GL space with y up, so the bottom corners give minY. Both
                            // the points and the bounds read from their coordinates go to the
                            // sway toolbar.
                            BitmapToolJNI.calculateMaskRange(resizedMask, topLeft, topRight, bottomRight, bottomLeft);

                            panel.activity.swayViewsManagerXYZ.bottomToolView.minX = topLeft.x;
                            panel.activity.swayViewsManagerXYZ.bottomToolView.maxX = topRight.x;
                            panel.activity.swayViewsManagerXYZ.bottomToolView.minY = bottomRight.y;
                            panel.activity.swayViewsManagerXYZ.bottomToolView.maxY = topLeft.y;

                            panel.activity.swayViewsManagerXYZ.bottomToolView.topLeftPoint = topLeft;
                            panel.activity.swayViewsManagerXYZ.bottomToolView.topRightPoint = topRight;
                            panel.activity.swayViewsManagerXYZ.bottomToolView.bottomRightPoint = bottomRight;
                            panel.activity.swayViewsManagerXYZ.bottomToolView.bottomLeftPoint = bottomLeft;

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The inpainted image becomes layer 0 and is rendered. Then
                                    // the sway mask toolbar is switched to sway flow mode and
                                    // refreshed before page 33 is pushed.
                                    panel.applyBitmap(panel.activity.swayViewsManagerXYZ.bottomToolView.overlayBitmap);
                                    dialog.dismiss();

                                    panel.activity.cleanerViewsManager.bottomToolView.setIsForSwayFlowUI(true);
                                    panel.activity.cleanerViewsManager.bottomToolView.updateButtons();
                                    panel.activity.setPageType(33, EditImageActivity.PageShowType.push, true, null);
                                }
                            }, 0);
                        }
                    }).start();
                }
            });
        }

        addView(background);

        // makeConstraint runs only after every child exists, since it references each child's id.
        makeConstraint();

        // 尺寸变化时重新布局
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int nowWidth = getWidth();
                int nowHeight = getHeight();

                if (lastWidth != nowWidth || lastHeight != nowHeight) {
                    makeConstraint();
                    lastWidth = nowWidth;
                    lastHeight = nowHeight;
                }
                return true;
            }
        });

    }

    /**
     * isIdle reports true only when all four counters are zero. This class never changes them.
     */
    public int translateLeft = 0;
    public int translateRight = 0;
    public int translateTop = 0;
    public int translateBottom = 0;
    public boolean isIdle() {
        if (translateLeft != 0 || translateRight != 0 || translateTop != 0 || translateBottom != 0) {
            return false;
        }
        return true;
    }

    /**
     * The layer-0 reference is replaced, and an int copy of all pixels is passed to
     * imageRenderView. The bitmap must be non-null. getPixels with a stride of w packs the rows
     * with no gaps, so the array holds exactly w * h values. A 1000x800 bitmap gives 800,000 ints,
     * about 3.2 MB, allocated on every call.
     */
    public void applyBitmap(Bitmap bitmap) {
        WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap = bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        activity.mTordeRixView.setImagePixels(pixels, w, h, 0);
    }

    /**
     * The method returns without effect before recognize() has stored originalBitmap, or while the
     * reset icon is dimmed, which means no history and no valid mask. Otherwise it replaces both
     * history lists with new empty ones, so a reset leaves nothing to undo. It then shows
     * originalBitmap again and clears the mask.
     */
    public void resetToOriginal() {

        if (originalBitmap == null) {
            return;
        }
        if (resetIcon.getImageAlpha() < 255) {
            return;
        }
        undoSteps = new ArrayList<CutoutStep>();
        redoSteps = new ArrayList<CutoutStep>();

        applyBitmap(originalBitmap);
        activity.cutoutViewsManager.maskGestureView.setMaskImageBitmap(null);
        updateButtonStates();
    }

    /**
     * mode is passed through to cutByGreenMask unchanged: the keep-inside choice passes 0 and
     * keep-outside passes 1. The result replaces layer 0 through applyBitmap.
     */
    public void applyGreenMaskCut(int mode) {
        Bitmap bitmapSource = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
        Bitmap bitmapResult = BitmapToolJNI.cutByGreenMask(bitmapSource, activity.cutoutViewsManager.maskGestureView.getMaskImageBitmap(), mode);
        applyBitmap(bitmapResult);
    }

    /**
     * Enable state is written as alpha, with 255 for active and (int)(255 * 0.4) = 102 for dimmed.
     * cutoutButton uses view alpha 1 or 0.4 instead, because its handler tests getAlpha() < 1.
     * Reset is dimmed only when both stacks are empty and the mask is invalid. For example, after
     * one cut, undo is 255, redo is 102 and reset is 255.
     */
    public void updateButtonStates() {
        if (undoSteps.size() > 0) {
            undoButton.setImageAlpha(255);
        } else {
            undoButton.setImageAlpha((int) (255 * 0.4));
        }

        if (redoSteps.size() > 0) {
            redoButton.setImageAlpha(255);
        } else {
            redoButton.setImageAlpha((int) (255 * 0.4));
        }

        boolean valid = hasValidMask();
        if (!valid) {
            cutoutButton.setAlpha(0.4f);
        } else {
            cutoutButton.setAlpha(1);
        }

        if (undoSteps.size() == 0 && redoSteps.size() == 0 && !valid) {
            resetLabel.setAlpha(0.4f);
            resetIcon.setImageAlpha((int) (255 * 0.4));
        } else {
            resetLabel.setAlpha(1);
            resetIcon.setImageAlpha(255);
        }

        // The mask view is redrawn after any mask or state change.
        activity.cutoutViewsManager.maskGestureView.invalidate();
    }

    /**
     * The layer-0 bitmap is copied into a new mutable bitmap with the same config, so the stored
     * image is a separate bitmap from the layer. The mask is stored as returned. redoSteps is left
     * untouched, and layer 0 must already hold a bitmap.
     */
    public void saveUndoStep() {
        CutoutStep undoStep = new CutoutStep();
        Bitmap bitmapUpdate = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
        Bitmap copyBitmap = bitmapUpdate.copy(bitmapUpdate.getConfig(), true);
        undoStep.beforeBitmap = copyBitmap;
        Bitmap maskBitmap = activity.cutoutViewsManager.maskGestureView.getMaskImageBitmap();
        undoStep.afterBitmap = maskBitmap;
        undoSteps.add(undoStep);
    }

    /**
     * Returns true only when all three results are non-null with non-zero width and height: the
     * mask, its largest green region, and the crop of layer 0 by that region. The offset written
     * into pn is discarded. The two native calls run on whatever thread calls this method,
     * including each updateButtonStates.
     */
    public boolean hasValidMask() {
        Bitmap bitmapSource = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
        Bitmap maskBitmap = activity.cutoutViewsManager.maskGestureView.getMaskImageBitmap();
        if (maskBitmap == null) {
            return false;
        }
        if (maskBitmap.getWidth() == 0 || maskBitmap.getHeight() == 0) {
            return false;
        }

        Bitmap bitmapNew = BitmapToolJNI.keepLargestGreenRegion(maskBitmap);
        if (bitmapNew == null) {
            return false;
        }
        if (bitmapNew.getWidth() == 0 || bitmapNew.getHeight() == 0) {
            return false;
        }
        Bitmap outputBitmap = null;
        Point pn = new Point();
        outputBitmap = BitmapToolJNI.cutToSmallRectByGreenMask(bitmapSource, bitmapNew, 0, pn);
        if (outputBitmap == null) {
            return false;
        }
        if (outputBitmap.getWidth() == 0 || outputBitmap.getHeight() == 0) {
            return false;
        }
        return true;
    }

    /**
     * A reference to the pre-draw listener is kept so that the listener stays reachable through
     * this field.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * Defaults to false, which hides recognizeAgainButton. It is changed through
     * setShowRemoveBGAgain, which also rebuilds the layout and visibility.
     */
    public boolean showRemoveBGAgain;

    public void setShowRemoveBGAgain(boolean show) {
        showRemoveBGAgain = show;
        makeConstraint();
    }
    /**
     * Returns 105 in sway flow mode and 140 otherwise, as raw numbers without the dpToPx
     * conversion used elsewhere in this class.
     */
    public int height() {
        if (swayFlowUI) {
            return 105;
        }
        return 140;
    }

    public Bitmap savedMask = null;

    /**
     * In sway flow mode the top bar hides its save item and right items. The flag is set before
     * both layout passes, so this view's makeConstraint uses the new mode.
     */
    public void setIsForSwayFlowUI(boolean forSwayFlowUI) {

        activity.mHomeViewsManager.mNavigationBar.setHiddenSave(forSwayFlowUI);
        activity.mHomeViewsManager.mNavigationBar.setHiddenRightItems(forSwayFlowUI);

        swayFlowUI = forSwayFlowUI;
        if (forSwayFlowUI) {
            titleLabel.setText("涂抹摇摆区域");
        } else {
            titleLabel.setText("抠图");
        }
        activity.makeConstraint();
        makeConstraint();
    }

    // 尚未识别时，自动识别主体并生成蒙版
    public void recognize() {
        // A non-cancellable progress dialog is shown, the layer-0 bitmap is recorded as the reset
        // target, and segmentation runs on a worker thread.
        if (recognized == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
            DepthInitHintView view = new DepthInitHintView(activity);
            view.setAlpha(0.8f);
            view.hintTextView.setMsg("识别中", true);

            int textWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(view.hintTextView.mMsgTextView, view.hintTextView.mMsgTextView.getPaint());
            int backgroundW = textWidth + ConstraintTool.dpToPx(40, getContext());
            int backgroundH = ConstraintTool.dpToPx(44, activity);
            view.setBackgroundWidth(backgroundW);
            view.setBackgroundHeight(backgroundH);
            builder.setView(view);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setDimAmount(0);
            dialog.show();
            dialog.getWindow().setLayout(backgroundW, backgroundH);

            // This is assigned before the thread starts, because the worker reads the field rather
            // than a local.
            originalBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap newBitmap = originalBitmap;

                        RMBG1_4_Segmenter remover = new RMBG1_4_Segmenter(activity);
                        // Only the largest green region of the segmenter output is kept, and it
                        // becomes the first mask.
                        Bitmap cutBitmap = remover.removeBackground(newBitmap);
                        Bitmap maskImageBitmap = cutBitmap;
                        Bitmap markImageBitmap = BitmapToolJNI.keepLargestGreenRegion(maskImageBitmap);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the main thread, the new mask is set, recognized becomes true,
                            // the dialog closes, and the button states are recomputed with the
                            // mask present.
                            activity.cutoutViewsManager.maskGestureView.setMaskImageBitmap(markImageBitmap);
                            recognized = true;
                            dialog.dismiss();
                            updateButtonStates();
                        }
                    }, 0);
                }
            }).start();
        }
        // This runs right away, before the worker finishes on a first call, so the buttons first
        // reflect the state with no mask yet.
        updateButtonStates();
    }

    /**
     * The whole layout is rebuilt on a fresh ConstraintSet each call and applied with
     * applyTo(this), and then visibility is set to match.
     */
    public final void makeConstraint() {
        ConstraintSet cs = new ConstraintSet();
        cs.connect(undoButton.getId(), ConstraintSet.LEFT, maskButton.getId(), ConstraintSet.LEFT, 0);
        cs.connect(undoButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.constrainWidth(undoButton.getId(), ConstraintTool.dpToPx(25, getContext()));
        cs.constrainHeight(undoButton.getId(), ConstraintTool.dpToPx(25, getContext()));

        cs.connect(redoButton.getId(), ConstraintSet.LEFT, undoButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(20, getContext()));
        cs.connect(redoButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.constrainWidth(redoButton.getId(), ConstraintTool.dpToPx(25, getContext()));
        cs.constrainHeight(redoButton.getId(), ConstraintTool.dpToPx(25, getContext()));

        {
            // The button width is the value from F, held as textWidth, plus 20 dp, and its height
            // is 30 dp.
            int textWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(cutoutButton.mMsgTextView, cutoutButton.mMsgTextView.getPaint());
            int missW = textWidth + ConstraintTool.dpToPx(20, getContext());

            cs.connect(cutoutButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.centerHorizontally(cutoutButton.getId(), ConstraintSet.PARENT_ID);
            cs.constrainWidth(cutoutButton.getId(), missW);
            cs.constrainHeight(cutoutButton.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            // The reset label's width is its textWidth plus 2 dp.
            int textWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(resetLabel, resetLabel.getPaint());
            int widthResetLabel = textWidth + ConstraintTool.dpToPx(2, getContext());

            cs.connect(resetLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(resetLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.constrainWidth(resetLabel.getId(), widthResetLabel);
            cs.constrainHeight(resetLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(resetIcon.getId(), ConstraintSet.RIGHT, resetLabel.getId(), ConstraintSet.LEFT, 0);
            cs.centerVertically(resetIcon.getId(), resetLabel.getId());
            cs.constrainWidth(resetIcon.getId(), ConstraintTool.dpToPx(15, getContext()));
            cs.constrainHeight(resetIcon.getId(), ConstraintTool.dpToPx(15, getContext()));
        }
        cs.connect(maskButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // In sway flow mode resetLabel is made GONE below, so maskButton's entry references the
        // parent instead of resetLabel.
        if (swayFlowUI) {
            cs.connect(maskButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        } else {
            cs.connect(maskButton.getId(), ConstraintSet.TOP, resetLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        }
        cs.constrainWidth(maskButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.constrainHeight(maskButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        cs.connect(lineWidthSlider.getId(), ConstraintSet.LEFT, maskButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.connect(lineWidthSlider.getId(), ConstraintSet.RIGHT, eraserButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.centerVertically(lineWidthSlider.getId(), maskButton.getId());
        cs.constrainHeight(lineWidthSlider.getId(), ConstraintTool.dpToPx(40, getContext()));

        // eraserButton's right-side entry references recognizeAgainButton only while that button
        // is shown, and references the parent otherwise.
        if (showRemoveBGAgain) {
            cs.connect(eraserButton.getId(), ConstraintSet.RIGHT, recognizeAgainButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        } else {
            cs.connect(eraserButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        }
        cs.constrainWidth(eraserButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.centerVertically(eraserButton.getId(), maskButton.getId());
        cs.constrainHeight(eraserButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        // recognizeAgainButton gets entries only under the same condition that makes it VISIBLE
        // below. Its width is textWidth plus 20 dp.
        if (showRemoveBGAgain) {
            {
                int textWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(recognizeAgainButton.mMsgTextView, recognizeAgainButton.mMsgTextView.getPaint());
                int missW = textWidth + ConstraintTool.dpToPx(20, getContext());

                cs.connect(recognizeAgainButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
                cs.constrainWidth(recognizeAgainButton.getId(), missW);
                cs.centerVertically(recognizeAgainButton.getId(), maskButton.getId());
                cs.constrainHeight(recognizeAgainButton.getId(), ConstraintTool.dpToPx(30, getContext()));
            }
        }
        {
            cs.connect(background.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            cs.connect(background.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            cs.connect(background.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
            cs.constrainHeight(background.getId(), ConstraintTool.dpToPx(1, getContext()));

            // titleLabel, doneView and nextButton each reference background's id.
            cs.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(titleLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(titleLabel.getId(), ConstraintSet.TOP, background.getId(), ConstraintSet.BOTTOM, 0);
            cs.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

            cs.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            cs.connect(doneView.getId(), ConstraintSet.TOP, background.getId(), ConstraintSet.BOTTOM, 0);
            cs.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
            cs.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

            {
                // The next button's width is its textWidth plus 2 dp. It takes the same right-side
                // entries as doneView, and the visibility code below shows only one of the two.
                int textWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(nextButton, nextButton.getPaint());
                int widthNextLabel = textWidth + ConstraintTool.dpToPx(2, getContext());

                cs.connect(nextButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
                cs.connect(nextButton.getId(), ConstraintSet.TOP, background.getId(), ConstraintSet.BOTTOM, 0);
                cs.constrainWidth(nextButton.getId(), widthNextLabel);
                cs.constrainHeight(nextButton.getId(), ConstraintTool.dpToPx(40, getContext()));
            }
        }
        cs.applyTo(this);
        setConstraintSet(null);

        // In sway flow mode the history, cutout, reset and done controls are hidden and the next
        // button is shown. Otherwise the reverse applies.
        if (swayFlowUI) {
            undoButton.setVisibility(GONE);
            redoButton.setVisibility(GONE);

            cutoutButton.setVisibility(GONE);

            resetIcon.setVisibility(GONE);
            resetLabel.setVisibility(GONE);

            doneView.setVisibility(GONE);
            nextButton.setVisibility(VISIBLE);
        } else {
            undoButton.setVisibility(VISIBLE);
            redoButton.setVisibility(VISIBLE);

            cutoutButton.setVisibility(VISIBLE);

            resetIcon.setVisibility(VISIBLE);
            resetLabel.setVisibility(VISIBLE);

            doneView.setVisibility(VISIBLE);
            nextButton.setVisibility(GONE);
        }

        if (showRemoveBGAgain) {
            recognizeAgainButton.setVisibility(VISIBLE);

        } else {
            recognizeAgainButton.setVisibility(GONE);
        }

    }

}
