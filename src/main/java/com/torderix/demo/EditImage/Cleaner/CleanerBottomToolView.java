/*
 * Runs the object-removal toolbar: the user paints a green mask in the shared mask gesture view,
 * and the erase button runs LamaInpainter on a worker thread, then writes the result into layer 0
 * of WindowInfo and the main image view. Before each change, pushUndo saves the current layer-0
 * bitmap and mask into undoSteps, and undo and redo move these snapshots between undoSteps and
 * redoSteps. reset returns to originalBitmap, which the first erase records. updateButtons sets
 * button alphas from the two stacks and the mask, and the click handlers read those alphas back as
 * an enabled flag. makeConstraint rebuilds the layout whenever the view's size changes or
 * isForSwayFlowUI is toggled.
 */
package com.torderix.demo.EditImage.Cleaner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Sway_XYZ.SwayBottomToolView_XYZ;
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

public class CleanerBottomToolView extends ConstraintLayout {
    /**
     * These four per-side expand values feed isOffsetZero, which reports true only while all of them are
     * zero.
     */
    public int leftExpand = 0;
    public int rightExpand = 0;
    public int topExpand = 0;
    public int bottomExpand = 0;
    public EditImageActivity activity = null;
    /**
     * Chooses whether makeConstraint shows doneView or nextButton. Set it through
     * setIsForSwayFlowUI so the label and layout change with it.
     */
    public boolean isForSwayFlowUI = false;

    //undo
    public ArrayList<CleaerStep> undoSteps = new ArrayList<>();
    /**
     * In both stacks the last element is the top. Each step pairs a mutable copy of the layer-0
     * bitmap (inputBitmap) with the mask bitmap of that moment (outputBitmap). Undo pushes the
     * current state onto redoSteps and pops undoSteps; redo pushes onto undoSteps through pushUndo
     * and pops redoSteps.
     */
    public ArrayList<CleaerStep> redoSteps = new ArrayList<>();
    /**
     * Holds the layer-0 bitmap reference (not a copy) taken at the first erase since construction
     * or the last reset. reset does nothing while it is null.
     */
    public Bitmap originalBitmap = null;

    /**
     * Size that the current layout was built for. Starting at 0 makes the first pre-draw with a
     * real size rebuild the layout.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Holds the pre-draw listener that the constructor registers to rebuild the layout on size
     * changes.
     */
    public ViewTreeObserver.OnPreDrawListener layoutListener = null;

    public static float minLineRadius;
    public static float maxLineRadius;
    public static float defaultLineRadius;
    public static float scaleFactor;

    /**
     * Builds a new constraint set for every child on each call and applies it to this layout. It
     * reads each child's id and text paint, so every child must already exist and be added. All
     * sizes go through dpToPx so they scale with screen density.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        //undo
        constraintSet.connect(undoView.getId(),ConstraintSet.LEFT,maskButton.getId(),ConstraintSet.LEFT,0);
        constraintSet.connect(undoView.getId(),ConstraintSet.TOP,ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.constrainWidth(undoView.getId(), ConstraintTool.dpToPx(25, this.getContext()));
        constraintSet.constrainHeight(undoView.getId(),ConstraintTool.dpToPx(25, this.getContext()));

        //redo
        constraintSet.connect(redoView.getId(),ConstraintSet.LEFT,undoView.getId(),ConstraintSet.RIGHT,ConstraintTool.dpToPx(20, this.getContext()));
        constraintSet.connect(redoView.getId(),ConstraintSet.TOP,ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.constrainWidth(redoView.getId(),ConstraintTool.dpToPx(25, this.getContext()));
        constraintSet.constrainHeight(redoView.getId(),ConstraintTool.dpToPx(25, this.getContext()));

        //消抹
        TextPaint textPaint = eraseButton.mMsgTextView.getPaint();
        // The button width is the value measureTextWidth gives for its text plus 20dp of padding. For example, if
        // measureTextWidth gives 60px and 20dp is 60px at density 3, eraseButton is 120px wide, so it always fits
        // its label.
        int textWidth = (int)com.torderix.demo.ViewTool.measureTextWidth(eraseButton.mMsgTextView, textPaint);
        int scrollWindowWidth = textWidth + ConstraintTool.dpToPx(20, this.getContext());
        constraintSet.connect(eraseButton.getId(),ConstraintSet.TOP,ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.centerHorizontally(eraseButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(eraseButton.getId(), scrollWindowWidth);
        constraintSet.constrainHeight(eraseButton.getId(),ConstraintTool.dpToPx(30, this.getContext()));

        //reset
        TextPaint resetTextPaint = resetLabel.getPaint();
        // resetLabel gets the same measured-width treatment, with only 2dp of padding.
        int resetTextWidth = (int)com.torderix.demo.ViewTool.measureTextWidth(resetLabel, resetTextPaint);
        int resetWidth = resetTextWidth + ConstraintTool.dpToPx(2, this.getContext());
        constraintSet.connect(resetLabel.getId(),ConstraintSet.RIGHT,ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(resetLabel.getId(),ConstraintSet.TOP,ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.constrainWidth(resetLabel.getId(),resetWidth);
        constraintSet.constrainHeight(resetLabel.getId(),ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(resetIcon.getId(),ConstraintSet.RIGHT,resetLabel.getId(),ConstraintSet.LEFT,0);
        constraintSet.centerVertically(resetIcon.getId(),resetLabel.getId());
        constraintSet.constrainWidth(resetIcon.getId(),ConstraintTool.dpToPx(15, this.getContext()));
        constraintSet.constrainHeight(resetIcon.getId(),ConstraintTool.dpToPx(15, this.getContext()));

        //maskButton
        constraintSet.connect(maskButton.getId(),ConstraintSet.LEFT,LayoutParams.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(maskButton.getId(),ConstraintSet.TOP,resetLabel.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.constrainWidth(maskButton.getId(),ConstraintTool.dpToPx(40, this.getContext()));
        constraintSet.constrainHeight(maskButton.getId(),ConstraintTool.dpToPx(40, this.getContext()));

        //sizeSlider
        constraintSet.connect(sizeSlider.getId(),ConstraintSet.LEFT,maskButton.getId(),ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(sizeSlider.getId(),ConstraintSet.RIGHT,eraserButton.getId(),ConstraintSet.LEFT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.centerVertically(sizeSlider.getId(),maskButton.getId());
        constraintSet.constrainHeight(sizeSlider.getId(),ConstraintTool.dpToPx(40, this.getContext()));

        //eraserButton
        constraintSet.connect(eraserButton.getId(),ConstraintSet.RIGHT,LayoutParams.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(eraserButton.getId(),ConstraintTool.dpToPx(40, this.getContext()));
        constraintSet.centerVertically(eraserButton.getId(),maskButton.getId());
        constraintSet.constrainHeight(eraserButton.getId(),ConstraintTool.dpToPx(40, this.getContext()));


        //tabBackground
        constraintSet.connect(tabBackground.getId(),ConstraintSet.LEFT,LayoutParams.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(tabBackground.getId(),ConstraintSet.RIGHT,LayoutParams.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(tabBackground.getId(),ConstraintSet.BOTTOM,LayoutParams.PARENT_ID,ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, this.getContext()));
        constraintSet.constrainHeight(tabBackground.getId(),ConstraintTool.dpToPx(1, this.getContext()));

        //toolLabel
        constraintSet.connect(toolLabel.getId(),ConstraintSet.LEFT,LayoutParams.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(toolLabel.getId(),ConstraintSet.RIGHT,LayoutParams.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(toolLabel.getId(),ConstraintSet.TOP,tabBackground.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainHeight(toolLabel.getId(),ConstraintTool.dpToPx(40, this.getContext()));

        //doneView
        constraintSet.connect(doneView.getId(),ConstraintSet.RIGHT,LayoutParams.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(doneView.getId(),ConstraintSet.TOP,tabBackground.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainWidth(doneView.getId(),ConstraintTool.dpToPx(40, this.getContext()));
        constraintSet.constrainHeight(doneView.getId(),ConstraintTool.dpToPx(40, this.getContext()));

        //nextButton
        TextPaint nextTextPaint = nextButton.getPaint();
        // nextButton is sized the same way as resetLabel: the measured text plus 2dp.
        int nextTextWidth = (int)com.torderix.demo.ViewTool.measureTextWidth(nextButton, nextTextPaint);
        int nextWidth = nextTextWidth + ConstraintTool.dpToPx(2, this.getContext());
        constraintSet.connect(nextButton.getId(),ConstraintSet.RIGHT,LayoutParams.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(nextButton.getId(),ConstraintSet.TOP,tabBackground.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainWidth(nextButton.getId(),nextWidth);
        constraintSet.constrainHeight(nextButton.getId(),ConstraintTool.dpToPx(40, this.getContext()));


        constraintSet.applyTo(this);
        this.setConstraintSet(null);

        //根据isForSwayFlowUI，决定“完成”,“下一步”的显示或隐藏
        if (this.isForSwayFlowUI){
            doneView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }else{
            doneView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each child is created, given a generated id, added and wired before makeConstraint runs,
     * because makeConstraint refers to children by id. The pre-draw listener is registered last.
     */
    public CleanerBottomToolView(EditImageActivity editImageActivity) {
        super(editImageActivity);
        this.activity = editImageActivity;

        //undo
        undoView = new ImageView(editImageActivity);
        undoView.setId(View.generateViewId());
        // The icon loads asynchronously, so the view can appear empty until the bitmap arrives.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo, undoView);
        this.addView(undoView);
        undoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //没图就不能undo
                Bitmap bitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                if(bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0){
                    return;
                }
                //按钮无效
                if (undoView.getImageAlpha() < 255){
                    return;
                }
                //加入redo
                CleaerStep thisStep = new CleaerStep();
                Bitmap inputBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                thisStep.inputBitmap = inputBitmap.copy(inputBitmap.getConfig(),true);
                thisStep.outputBitmap = activity.cleanerViewsManager.maskView.getMaskImageBitmap();
                redoSteps.add(thisStep);
                //恢复上一个undo的图片
                int stepCount = undoSteps.size();
                // Takes the top of the stack. After two erases, undoSteps holds [before erase 1,
                // before erase 2]; undo restores "before erase 2" and moves the current result to
                // redoSteps.
                CleaerStep undoStep = undoSteps.get(stepCount - 1);
                applyBitmap(undoStep.inputBitmap);
                activity.cleanerViewsManager.maskView.setMaskImageBitmap(undoStep.outputBitmap);
                undoSteps.remove(undoStep);

                //刷新按钮显示
                updateButtons();
            }
        });

        //redo
        redoView = new ImageView(editImageActivity);
        redoView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.redo, redoView);
        this.addView(redoView);
        redoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //没图就不能redo
                Bitmap bitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                if(bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0){
                    return;
                }
                //按钮无效
                if (redoView.getImageAlpha() < 255){
                    return;
                }
                //加入undo
                pushUndo();
                //恢复上一个redo的图片
                int stepCount = redoSteps.size();
                CleaerStep redoStep = redoSteps.get(stepCount - 1);
                applyBitmap(redoStep.inputBitmap);
                activity.cleanerViewsManager.maskView.setMaskImageBitmap(redoStep.outputBitmap);
                redoSteps.remove(redoStep);

                //刷新按钮显示
                updateButtons();
            }
        });

        //消抹
        eraseButton = new RoundBackgroundTextView(editImageActivity);
        eraseButton.setId(View.generateViewId());
        eraseButton.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        eraseButton.mMsgTextView.setTextSize(12);
        eraseButton.mMsgTextView.setGravity(Gravity.CENTER);
        eraseButton.mMsgTextView.setText("擦除");
        eraseButton.setBorderColor(ColorMagager.LKGREEN);
        this.addView(eraseButton);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compare mode is switched off before any checks or work start.
                if (activity.mShowPopoverView){
                    activity.mShowPopoverView = false;
                }

                //检测是否标记了要擦除的区域
                if (hasValidMask() == false){//没有就提示
                    //弹窗提示
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(activity);
                    hintDialog.mTitleTextView.setText("先涂抹你要擦除的区域");
                    hintDialog.mMsgTextView.setText("没有检测到你标记的区域，请先涂抹照片，用绿色标记擦除的区域");
                    hintDialog.mOkTextView.setText("我知道了");
                    hintDialog.setOnlyShowOk(true);
                    int width = ConstraintTool.dpToPx(250, activity);
                    int height = hintDialog.getHeightForFixWidth(width);
                    Dialog dialog = CustomDialog.showDialog(activity, hintDialog, width, height);
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        { //关闭dialog
                            dialog.dismiss();
                        }
                    });
                    // Returning here keeps inpainting from starting without a usable mask.
                    return;
                }

                //得到图片
                Bitmap bitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                Bitmap maskBitmap = activity.cleanerViewsManager.maskView.getMaskImageBitmap();
                // Only the first erase records the original. Later erases leave it alone, so reset
                // goes back to the image before any erase, not just the last one.
                if (originalBitmap == null){
                    originalBitmap = bitmap;
                }

                //动画
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
                DepthInitHintView messageView = new DepthInitHintView(activity);
                messageView.setAlpha(0.8f);
                messageView.hintTextView.setMsg("正在擦除", true);
                TextPaint textPaint = messageView.hintTextView.mMsgTextView.getPaint();
                int messageWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(messageView.hintTextView.mMsgTextView, textPaint);
                int width = messageWidth + ConstraintTool.dpToPx(40, getContext());
                int height = ConstraintTool.dpToPx(44, activity);
                messageView.setBackgroundWidth(width);
                messageView.setBackgroundHeight(height);
                builder.setView(messageView);
                builder.setCancelable(false);//不能点击界面关闭
                AlertDialog messageDialog = builder.create();

                Window window = messageDialog.getWindow();
                window.setDimAmount(0.0f);//背景透明
                messageDialog.show();
                // 设置dialog的尺寸
                window.setLayout(width, height);

                //放到新的线程中处理图像
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LamaInpainter inpainter = new LamaInpainter(activity);
                        final Bitmap new_bitmap = inpainter.runInference(bitmap,maskBitmap);

                        //关闭动画
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                //加入undo
                                pushUndo();
                                //应用到主界面的图片数据
                                applyBitmap(new_bitmap);

                                // Clearing the mask makes hasValidMask false, so the updateButtons
                                // call below dims the erase button until the user paints again.
                                activity.cleanerViewsManager.maskView.setMaskImageBitmap(null);//清除可能会有的蒙版
                                messageDialog.dismiss();

                                //刷新
                                updateButtons();

                            }//run
                        },0);//postOnMainThread
                    }
                }).start();
            }
        });//eraseButton.setOnClickListener(new View.OnClickListener() {

        //reset
        resetIcon = new ImageView(editImageActivity);
        resetIcon.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.reset2, resetIcon);
        this.addView(resetIcon);
        resetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and the label both call reset, so either one triggers the same checks.
                reset();
            }
        });
        resetLabel = new TextView(editImageActivity);
        resetLabel.setId(View.generateViewId());
        resetLabel.setText("重置");
        resetLabel.setTextColor(Color.WHITE);
        resetLabel.setTextSize(12);
        resetLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.addView(resetLabel);
        resetLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

        //maskButton
        maskButton = new SelectedImageView(editImageActivity);
        maskButton.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskButton.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskButton.setSelectedBitmap(bitmap);
            }
        });
        // Mask (paint) mode starts selected, matching eraserButton starting unselected.
        maskButton.setSelected(true);
        this.addView(maskButton);
        maskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.mShowPopoverView){
                    activity.mShowPopoverView = false;
                }
                // After a 100ms delay on the main thread, this switches the pair of selection
                // states and the gesture model together, so the button state and drawing mode
                // agree.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //标记状态
                        maskButton.setSelected(true);
                        eraserButton.setSelected(false);

                        //切换操作状态
                        activity.cleanerViewsManager.maskView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);
                    }
                },100);
            }
        });

        //sizeSlider
        sizeSlider = new SliderView(editImageActivity);
        sizeSlider.setId(View.generateViewId());
        // The slider range is 1dp to 80dp converted to pixels, so its values are already in
        // pixels.
        sizeSlider.setMinValue(ConstraintTool.dpToPx(1, getContext()));
        sizeSlider.setMaxValue(ConstraintTool.dpToPx(80, getContext()));
        com.torderix.demo.ViewTool.configureSlider(sizeSlider, sizeSlider.getMaxValue(),2,sizeSlider);
        this.addView(sizeSlider);
        //值变化就设置画笔粗细
        sizeSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Each slider value is passed straight through as the mask brush radius in pixels.
                activity.cleanerViewsManager.maskView.setLineRadius(value);
            }

            @Override
            public void valueChangedEnd(float value) {

            }
        });


        //eraserButton
        eraserButton = new SelectedImageView(editImageActivity);
        eraserButton.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserButton.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserButton.setSelectedBitmap(bitmap);
            }
        });
        eraserButton.setSelected(false);
        this.addView(eraserButton);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.mShowPopoverView){
                    activity.mShowPopoverView = false;
                }
                // This mirrors the maskButton handler: it deselects the mask button, selects the
                // eraser, and puts the gesture view in erase mode.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //标记状态
                        maskButton.setSelected(false);
                        eraserButton.setSelected(true);

                        //切换操作状态
                        activity.cleanerViewsManager.maskView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);
                    }
                },100);
            }
        });


        //分割线
        tabBackground = new View(editImageActivity);
        tabBackground.setBackgroundColor(ColorMagager.TabBackgroundColor);
        toolLabel = com.torderix.demo.ViewTool.createTextView(tabBackground, activity);
        toolLabel.setId(View.generateViewId());
        toolLabel.setText("消抹笔");
        toolLabel.setTextColor(Color.WHITE);
        toolLabel.setTextSize(14);
        toolLabel.setGravity(Gravity.CENTER);
        this.addView(toolLabel);

        //完成
        doneView = new DoneView(editImageActivity);
        doneView.setId(View.generateViewId());
        this.addView(doneView);

        //nextButton
        nextButton = new TextView(editImageActivity);
        nextButton.setId(View.generateViewId());
        nextButton.setText("下一步");
        nextButton.setTextColor(0xFF00FF00);
        nextButton.setTextSize(14);
        nextButton.setGravity(Gravity.CENTER);
        this.addView(nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //把底图放到SwayBottomToolView_XYZ的overlayBitmap
                SwayBottomToolView_XYZ swayToolView = activity.swayViewsManagerXYZ.bottomToolView;
                // The current layer-0 image becomes both the sway page's overlay and the
                // background bitmap. This must be read before applyBitmap below replaces layer 0
                // with the sway view's maskBitmap.
                swayToolView.overlayBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;

                //设置背景图
                activity.mBackgroundViewsManager.mBottomToolView.setBackgroundBitmap(swayToolView.overlayBitmap);

                //maskBitmap 应用到主图
                applyBitmap(swayToolView.maskBitmap);

                //切换页面
                activity.swayViewsManagerXYZ.bottomToolView.setIsForSwayFlowUI(true);
                activity.swayViewsManagerXYZ.bottomToolView.enterSwayEditing();
                activity.setPageType(35, EditImageActivity.PageShowType.push,true,null);
            }
        });

        this.addView(tabBackground);

        // Builds the first layout. The pre-draw listener below rebuilds it once the real size is
        // known.
        makeConstraint();

        //当View位置布局变化时调整内部布局
        getViewTreeObserver().addOnPreDrawListener(layoutListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets drawing continue. The layout is rebuilt only when the size
                // differs: for example, going from 0x0 to 1080x420 rebuilds once, and later frames
                // at 1080x420 do nothing.
                int width = getWidth();
                int height = getHeight();
                //判断是否分辨率是否变化，变化了就重新排版
                if (lastWidth != width || lastHeight != height){
                    makeConstraint();

                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }

    /**
     * Returns true only if all three steps give a non-empty bitmap: the mask itself, the largest
     * green region that keepLargestGreenRegion keeps from it, and the crop of layer 0 that
     * cutToSmallRectByGreenMask makes from that region with inputLength 0. A mask with no green,
     * or only empty results, counts as no mask.
     */
    public boolean hasValidMask(){
        //得到图片
        Bitmap bitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
        Bitmap maskBitmap = activity.cleanerViewsManager.maskView.getMaskImageBitmap();
        if (maskBitmap != null && maskBitmap.getWidth() != 0 && maskBitmap.getHeight() != 0){
            //得到绿色区域
            Bitmap greeBitmap = BitmapToolJNI.keepLargestGreenRegion(maskBitmap);
            if (greeBitmap != null && greeBitmap.getWidth() != 0 && greeBitmap.getHeight() != 0){
                //根据绿色区域切图
                int inputLength = 0;
                Point offsetPoint = new Point();
                Bitmap cutGreenBitmap = BitmapToolJNI.cutToSmallRectByGreenMask(bitmap, greeBitmap,inputLength, offsetPoint);
                if(cutGreenBitmap != null && cutGreenBitmap.getWidth() != 0 && cutGreenBitmap.getHeight() != 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports true only when all four expand values are zero.
     */
    public boolean isOffsetZero(){
        if (this.leftExpand == 0  && this.rightExpand == 0  && this.topExpand == 0 && this.bottomExpand == 0){
            return true;
        }
        return false;
    }

    public int height(){
        return 140;
    }

    //添加step到undo
    public void pushUndo(){
        // The snapshot takes a mutable copy of the layer-0 bitmap, and stores the mask as the
        // gesture view returns it.
        CleaerStep thisStep = new CleaerStep();
        Bitmap inputBitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
        thisStep.inputBitmap = inputBitmap.copy(inputBitmap.getConfig(),true);
        thisStep.outputBitmap = activity.cleanerViewsManager.maskView.getMaskImageBitmap();
        undoSteps.add(thisStep);
    }

    //重置按钮
    public void reset(){
        //没有原图，不允许点击
        if (originalBitmap == null){
            // originalBitmap is null until the first erase, so reset does nothing before then,
            // even if the mask has been painted.
            return;
        }
        //disable
        if (resetIcon.getImageAlpha() < 255){
            // updateButtons dims resetIcon when there is nothing to reset. The label routes here
            // too, so the icon's alpha gates both of them.
            return;
        }

        //清空steps
        undoSteps = new ArrayList<>();
        // The stack fields are replaced with new lists, which drops every snapshot.
        redoSteps = new ArrayList<>();

        //恢复图片
        applyBitmap(originalBitmap);
        //清空蒙版
        activity.cleanerViewsManager.maskView.setMaskImageBitmap(null);
        // The restored image becomes the new baseline: the next erase records whatever layer 0
        // holds at that point.
        originalBitmap = null;

        //更新按钮
        updateButtons();
    }

    //应用图片到界面
    public void applyBitmap(Bitmap bitmap){
        // Sets layer 0 first, then copies every pixel into an int array with the row stride equal
        // to the width. A 1000x800 bitmap gives 800,000 ints, which are pushed to the main image
        // view.
        WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap = bitmap;

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        //设置界面图片内容
        activity.mTordeRixView.setImagePixels(pixels, imageWidth, imageHeight, 0);
    }

    //更新按钮显示
    public void updateButtons(){
        //undo
        if (undoSteps.size() > 0){
            // Enabled buttons get alpha 255. Disabled ones get (int)(0.4f * 255) = 102, which the
            // click handlers treat as disabled through their < 255 checks.
            undoView.setImageAlpha(255);
        }else{
            undoView.setImageAlpha((int)(0.4f * 255));
        }
        //redo
        if (redoSteps.size() > 0){
            redoView.setImageAlpha(255);
        }else{
            redoView.setImageAlpha((int)(0.4f * 255));
        }
        //擦除按钮
        boolean hasValidMask = this.hasValidMask();
        if (hasValidMask){
            this.eraseButton.setAlpha(1.0f);
        }else{
            this.eraseButton.setAlpha(0.4f);
        }
        //reset
        if (undoSteps.size() == 0 && redoSteps.size() == 0 && hasValidMask == false){
            resetLabel.setAlpha(0.4f);
            resetIcon.setImageAlpha((int)(0.4f * 255));
        }else{
            resetLabel.setAlpha(1.0f);
            resetIcon.setImageAlpha(255);
        }

        //刷新
        this.activity.cleanerViewsManager.maskView.invalidate();

    }

    //设置是否为swayflow创建UI
    public void setIsForSwayFlowUI(boolean isForSwayFlowUI){
        // The flag is set before makeConstraint because makeConstraint reads it to choose between
        // the done view and the next button.
        this.isForSwayFlowUI = isForSwayFlowUI;
        if(this.isForSwayFlowUI){
            this.toolLabel.setText("背景图处理");
        }else{
            this.toolLabel.setText("消抹笔");
        }
        //重新排版
        makeConstraint();
    }


    /**
     * The image alpha of undoView and redoView doubles as their enabled state; see updateButtons.
     */
    public ImageView undoView;
    public ImageView redoView;

    public RoundBackgroundTextView eraseButton;//消抹

    /**
     * resetIcon's image alpha is the enabled flag that reset() checks. resetLabel is faded in step
     * with it.
     */
    public ImageView resetIcon;
    public TextView resetLabel;

    /**
     * maskButton and eraserButton work as a two-way toggle: selecting one deselects the other and
     * sets the matching gesture model.
     */
    public SelectedImageView maskButton;

    /**
     * Sets the mask brush radius in pixels.
     */
    public SliderView sizeSlider;

    public SelectedImageView eraserButton;


    public View tabBackground;
    public TextView toolLabel;
    public DoneView doneView;
    /**
     * Visible only when isForSwayFlowUI is true. It hands the current image to the sway page.
     */
    public TextView nextButton;
}
