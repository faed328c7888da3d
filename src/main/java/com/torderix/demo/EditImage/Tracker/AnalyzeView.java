/*
 * Builds the analysis panel of the tracker editor: a start button, three mutually exclusive
 * tracking-mode radios with clickable labels, and three sliders for maximum points, point quality
 * and tracking error, each with a live value readout. Pressing the button first reads the decoder
 * size and rotation, the playback range, the selected mode, the slider values and the tracker
 * rectangle on the UI thread. It converts them to analysis dimensions and frame numbers, then
 * starts a TrackerBottomToolView.AnalyzeTask on a new thread behind a modal hint dialog. The mode
 * and slider handlers are static methods that take the view, and each one pauses playback through
 * editActivity first. Layout comes from makeConstraint, which uses measured text widths and the
 * current view width, and a pre-draw listener reruns it whenever the view size changes.
 */
package com.torderix.demo.EditImage.Tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.TrackerKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.R;

import java.text.DecimalFormat;

// 分析View
public class AnalyzeView extends ConstraintLayout {

    // 当前的编辑页
    public EditImageActivity editActivity = null;
    // 宽度、高度
    public int lastWidth = 0;
    public int lastHeight = 0;
    // onPreDraw
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // 分析按钮
    public RoundBackgroundTextView analyzeButton;

    // 跟踪类型按钮
    public RadioButton positionRadio;
    /**
     * Each mode has a radio and a label, and clicking either one calls the same static select
     * method.
     */
    public TextView positionLabel;
    public RadioButton positionRotateRadio;
    public TextView positionRotateLabel;
    public RadioButton positionRotateZoomRadio;
    public TextView positionRotateZoomLabel;

    // 最大点数
    public TextView maxPointsLabel;
    /**
     * Each slider sits between a label on the left and a value readout on the right; the readout
     * text is refreshed only by the static change handlers below.
     */
    public SliderView maxPointsSlider;
    public TextView maxPointsValue;

    // 质量
    public TextView qualityLabel;
    public SliderView qualitySlider;
    public TextView qualityValue;

    // 误差
    public TextView errorLabel;
    public SliderView errorSlider;
    public TextView errorValue;

    // 构造、参数初始化
    public AnalyzeView(Context context) {
        // editActivity is still null here and stays null for the whole constructor; it must be
        // assigned before the first click or slider change, because every handler below reads it
        // without a null check.
        super(context);

        // 分析按钮
        analyzeButton = new RoundBackgroundTextView(context);
        analyzeButton.setId(View.generateViewId());
        analyzeButton.mMsgTextView.setTextColor(Color.WHITE);
        analyzeButton.mMsgTextView.setTextSize(12);
        analyzeButton.mMsgTextView.setGravity(Gravity.CENTER);
        analyzeButton.mMsgTextView.setText("\u5206\u6790");
        analyzeButton.setBorderColor(Color.WHITE);
        addView(analyzeButton);
        analyzeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始分析
                TrackerBottomToolView toolView = editActivity.trackerViewsManager.bottomToolView;

                // 分析中的提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(toolView.editImageActivity, R.style.Translucent_NoTitle);
                // The dialog content is a DepthInitHintView at 80% opacity; with
                // setCancelable(false) the back key cannot close it, so the user stays on the page
                // while the task runs.
                DepthInitHintView hintView = new DepthInitHintView(toolView.editImageActivity);
                hintView.setAlpha(0.8f);
                AnimationTextView hintTextView = hintView.hintTextView;
                // Starts at 1 (position only) and is raised to 2 or 3 further down; it stays 1
                // when the position radio is selected and also when no radio is selected at all.
                int trackerType = 1;
                hintTextView.setMsg("\u6b63\u5728\u5206\u6790\u89c6\u9891\u3001\u8bf7\u52ff\u9000\u51fa\u8be5\u9875\u9762", true);
                builder.setView(hintView);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // A dim amount of 0 leaves the page behind the dialog undimmed while the hint is
                // shown.
                dialog.getWindow().setDimAmount(0.0f);
                dialog.show();
                // The size is set after show(), once the dialog window exists, giving the dialog a
                // fixed 250 by 44 dp box.
                dialog.getWindow().setLayout(ConstraintTool.dpToPx(250, toolView.editImageActivity),
                        ConstraintTool.dpToPx(44, toolView.editImageActivity));

                // Before any parameters are read, the current layer is marked as not analyzed and
                // the tool view gets a fresh TrackerKeyFrameInfo, so key frames from an earlier
                // run are not kept next to the new one.
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().trackerAnalyzed = false;
                toolView.trackerKeyFrameInfo = new TrackerKeyFrameInfo();

                // 视频参数
                VideoPlayer videoPlayer = toolView.editImageActivity.mVideoPlayer;
                // All inputs for the task are read here on the UI thread and handed to the task
                // constructor as plain values.
                String videoPixelsDir = videoPlayer.mVideoPixelsDir;
                int fps = videoPlayer.getVideoDecoder().getFPS();
                int width = toolView.editImageActivity.mVideoPlayer.getVideoDecoder().getWidth();
                int height = toolView.editImageActivity.mVideoPlayer.getVideoDecoder().getHeight();
                // analyzeWidth and analyzeHeight start as the decoder's frame size and are then
                // adjusted in two steps: an orientation swap, then a width cap.
                toolView.videoWidth = width;
                toolView.videoHeight = height;
                // 宽高比与画布不一致时交换宽高
                if (Math.abs((float) width / height - WindowInfo.shareWindowInfo().getWindowAspect()) > 0.01) {
                    // Reached when width/height differs from the canvas aspect ratio by more than
                    // 0.01. Example: a 1920x1080 decode (ratio 1.778) on a canvas of ratio 0.5625
                    // becomes 1080x1920 here.
                    toolView.videoWidth = height;
                    toolView.videoHeight = width;
                }
                // 分析宽度最大1024
                int analyzeWidth = toolView.videoWidth;
                if (analyzeWidth > 1024) {
                    // The ratio comes from the possibly swapped size, so the cap keeps the
                    // orientation chosen above. Example: 1920x1080 gives ratio 1.778, width 1024
                    // and height (int)(1024/1.778) = 576, while 1080x1920 gives ratio 0.5625 and
                    // height 1820, because only the width is capped.
                    float ratio = (float) analyzeWidth / toolView.videoHeight;
                    toolView.videoWidth = 1024;
                    toolView.videoHeight = (int) (1024.0 / ratio);
                }

                // 起止帧
                double startSeconds = toolView.editImageActivity.mVideoPlayer.getStartPTS() / Math.pow(10.0, 6.0);
                // PTS values are divided by 10^6, which treats them as microseconds, then
                // multiplied by fps and truncated toward zero. Example: start 2,500,000 and end
                // 7,990,000 at 30 fps give frames 75 and 239.
                double fpsValue = fps;
                long startFrame = (long) (startSeconds * fpsValue);
                long endFrame = (long) (toolView.editImageActivity.mVideoPlayer.getEndPTS() / Math.pow(10.0, 6.0) * fpsValue);

                // 跟踪类型
                if (!toolView.analyzeView.positionRadio.getSelected()) {
                    // Checked only when the position radio is off; rotate is tested before
                    // rotate-and-zoom, so it wins with type 2 if both were set.
                    if (toolView.analyzeView.positionRotateRadio.getSelected()) {
                        trackerType = 2;
                    } else if (toolView.analyzeView.positionRotateZoomRadio.getSelected()) {
                        trackerType = 3;
                    }
                }

                // 跟踪区域换算到分析尺寸
                FPTrackerRect trackerRect = toolView.editImageActivity.trackerViewsManager.trackerView.getTrackerRect();
                // The tracker rectangle is in trackerRectView pixels, and scaleX and scaleY map it
                // into the analysis size computed above. Example: a 540-pixel-wide view with
                // analyzeWidth 1024 gives scaleX of about 1.896, so x = 100 becomes about 189.6.
                int viewWidth = toolView.editImageActivity.trackerViewsManager.trackerView.getWidth();
                int viewHeight = toolView.editImageActivity.trackerViewsManager.trackerView.getHeight();
                float scaleX = (float) toolView.videoWidth / viewWidth;
                float scaleY = (float) toolView.videoHeight / viewHeight;
                FPTrackerRect rect = new FPTrackerRect();
                rect.left = trackerRect.left * scaleX;
                rect.top = trackerRect.top * scaleY;
                rect.right = trackerRect.right * scaleX;
                rect.bottom = trackerRect.bottom * scaleY;
                rect.translateX = trackerRect.translateX * scaleX;
                rect.translateY = trackerRect.translateY * scaleY;
                // Rotation and the rectangle's own scale factors are copied unchanged, because
                // they carry no pixel units; only x, y, width and height go to the task.
                rect.rotation = trackerRect.rotation;
                rect.scaleX = trackerRect.scaleX;
                rect.scaleY = trackerRect.scaleY;

                // 分析参数
                int maxPoints = (int) toolView.analyzeView.maxPointsSlider.getCurrentValue();
                // The slider values are floats: maxPoints and maxError are truncated to int
                // (1500.9 becomes 1500), while quality keeps its fraction as a double.
                double quality = toolView.analyzeView.qualitySlider.getCurrentValue();
                int maxError = (int) toolView.analyzeView.errorSlider.getCurrentValue();
                // The decoder's rotation in degrees is forwarded to the task separately from the
                // size swap above.
                int rotationDegrees = toolView.editImageActivity.mVideoPlayer.getVideoDecoder().getRotationDegrees();
                // The tool view is switched to the analyzing state before the thread starts, so
                // the state is already set by the time the task begins running.
                toolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Analyzing);
                // The analysis runs on a new plain Thread, which keeps the UI thread free while
                // the modal dialog is shown; the dialog itself is passed to the task as the last
                // argument.
                new Thread(new TrackingRunnable(toolView, videoPixelsDir, rotationDegrees, fps,
                        startFrame, endFrame, trackerType, rect.left, rect.top, rect.right, rect.bottom,
                        maxPoints, quality, maxError, dialog)).start();
            }
        });

        // 跟踪类型按钮
        positionRadio = new RadioButton(context);
        positionRadio.setId(View.generateViewId());
        // On a fresh panel, position-and-rotation is selected and position is cleared;
        // positionRotateZoomRadio keeps the RadioButton default. Either way, an analysis started
        // right away uses tracker type 2, because rotate is checked first.
        positionRadio.setSelected(false);
        addView(positionRadio);
        positionRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeView.selectPositionMode(AnalyzeView.this);
            }
        });
        positionLabel = new TextView(context);
        positionLabel.setId(View.generateViewId());
        positionLabel.setText("\u4f4d\u7f6e");
        positionLabel.setTextColor(Color.WHITE);
        positionLabel.setTextSize(12);
        positionLabel.setGravity(Gravity.CENTER);
        addView(positionLabel);
        positionLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeView.selectPositionMode(AnalyzeView.this);
            }
        });
        positionRotateRadio = new RadioButton(context);
        positionRotateRadio.setId(View.generateViewId());
        positionRotateRadio.setSelected(true);
        addView(positionRotateRadio);
        positionRotateRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeView.selectPositionRotateMode(AnalyzeView.this);
            }
        });
        positionRotateLabel = new TextView(context);
        positionRotateLabel.setId(View.generateViewId());
        positionRotateLabel.setText("\u4f4d\u7f6e&\u65cb\u8f6c");
        positionRotateLabel.setTextColor(Color.WHITE);
        positionRotateLabel.setTextSize(12);
        positionRotateLabel.setGravity(Gravity.CENTER);
        addView(positionRotateLabel);
        positionRotateLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeView.selectPositionRotateMode(AnalyzeView.this);
            }
        });
        positionRotateZoomRadio = new RadioButton(context);
        positionRotateZoomRadio.setId(View.generateViewId());
        addView(positionRotateZoomRadio);
        positionRotateZoomRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeView.selectPositionRotateZoomMode(AnalyzeView.this);
            }
        });
        positionRotateZoomLabel = new TextView(context);
        positionRotateZoomLabel.setId(View.generateViewId());
        positionRotateZoomLabel.setText("\u4f4d\u7f6e&\u65cb\u8f6c&\u7f29\u653e");
        positionRotateZoomLabel.setTextColor(Color.WHITE);
        positionRotateZoomLabel.setTextSize(12);
        positionRotateZoomLabel.setGravity(Gravity.CENTER);
        addView(positionRotateZoomLabel);
        positionRotateZoomLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeView.selectPositionRotateZoomMode(AnalyzeView.this);
            }
        });

        // 最大点数
        maxPointsLabel = new TextView(context);
        maxPointsLabel.setId(View.generateViewId());
        maxPointsLabel.setText("\u70b9\u6700\u5927\u6570");
        maxPointsLabel.setTextColor(Color.WHITE);
        maxPointsLabel.setTextSize(12);
        maxPointsLabel.setGravity(Gravity.LEFT | Gravity.CENTER);
        addView(maxPointsLabel);
        maxPointsSlider = new SliderView(context);
        maxPointsSlider.setId(View.generateViewId());
        // Maximum points range from 10 to 10000 and start at 1500; the value label below is set to
        // the same text separately, so the two must be changed together.
        maxPointsSlider.setMinValue(10);
        maxPointsSlider.setMaxValue(10000);
        maxPointsSlider.setCurrentValue(1500);
        addView(maxPointsSlider);
        // The continuous callback and the end-of-drag callback run the same handler, so the
        // readout update and the result reset happen on every step of a drag, not only on release.
        maxPointsSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                AnalyzeView.onMaxPointsChanged(AnalyzeView.this);
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                AnalyzeView.onMaxPointsChanged(AnalyzeView.this);
            }
        });
        maxPointsValue = new TextView(context);
        maxPointsValue.setId(View.generateViewId());
        maxPointsValue.setTextColor(Color.WHITE);
        maxPointsValue.setTextSize(12);
        maxPointsValue.setGravity(Gravity.RIGHT | Gravity.CENTER);
        maxPointsValue.setText("1500");
        addView(maxPointsValue);

        // 质量
        qualityLabel = new TextView(context);
        qualityLabel.setId(View.generateViewId());
        qualityLabel.setText("\u70b9\u7684\u8d28\u91cf");
        qualityLabel.setTextColor(Color.WHITE);
        qualityLabel.setTextSize(12);
        qualityLabel.setGravity(Gravity.LEFT | Gravity.CENTER);
        addView(qualityLabel);
        qualitySlider = new SliderView(context);
        qualitySlider.setId(View.generateViewId());
        // Quality ranges from 0.001 to 0.2 and starts at the minimum; its initial readout uses
        // three decimals to match the format in onQualityChanged.
        qualitySlider.setMinValue(0.001f);
        qualitySlider.setMaxValue(0.2f);
        qualitySlider.setCurrentValue(0.001f);
        addView(qualitySlider);
        qualitySlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                AnalyzeView.onQualityChanged(AnalyzeView.this);
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                AnalyzeView.onQualityChanged(AnalyzeView.this);
            }
        });
        qualityValue = new TextView(context);
        qualityValue.setId(View.generateViewId());
        qualityValue.setTextColor(Color.WHITE);
        qualityValue.setTextSize(12);
        qualityValue.setGravity(Gravity.RIGHT | Gravity.CENTER);
        qualityValue.setText("0.001");
        addView(qualityValue);

        // 误差
        errorLabel = new TextView(context);
        errorLabel.setId(View.generateViewId());
        errorLabel.setText("\u8ddf\u8e2a\u8bef\u5dee");
        errorLabel.setTextColor(Color.WHITE);
        errorLabel.setTextSize(12);
        errorLabel.setGravity(Gravity.LEFT | Gravity.CENTER);
        addView(errorLabel);
        errorSlider = new SliderView(context);
        errorSlider.setId(View.generateViewId());
        // Error ranges from 1 to 20 and starts at 5; its callbacks pause playback, update the
        // readout and clear the result.
        errorSlider.setMinValue(1);
        errorSlider.setMaxValue(20);
        errorSlider.setCurrentValue(5);
        addView(errorSlider);
        errorSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                AnalyzeView.onErrorChanged(AnalyzeView.this);
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                AnalyzeView.onErrorChanged(AnalyzeView.this);
            }
        });
        errorValue = new TextView(context);
        errorValue.setId(View.generateViewId());
        errorValue.setTextColor(Color.WHITE);
        errorValue.setTextSize(12);
        errorValue.setGravity(Gravity.RIGHT | Gravity.CENTER);
        errorValue.setText("5");
        addView(errorValue);

        // 约束
        makeConstraint();

        // onPreDraw
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The layout depends on getWidth(), which is 0 during the constructor's
                // makeConstraint call, so the constraints are rebuilt here once a real size is
                // known.
                final int width = getWidth();
                final int height = getHeight();
                // lastWidth and lastHeight record the size used for the last rebuild, and
                // comparing against them avoids a rebuild on every frame. They start at 0, so the
                // first non-zero size triggers a rebuild, while a view that stays 0x0 never gets
                // one.
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        };
        // Registered once per instance, here in the constructor.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // 选择跟踪模式
    public static void selectPositionMode(AnalyzeView view) {
        // 停止播放
        EditImageActivity editActivity = view.editActivity;
        // Every handler pauses playback first if the activity is playing, so analysis options are
        // never changed while the video runs.
        if (editActivity.getPlaying()) {
            editActivity.setPlaying(false);
        }

        // The three radios are kept exclusive by hand: each select method writes all three, one
        // true and two false.
        view.positionRadio.setSelected(true);
        view.positionRotateRadio.setSelected(false);
        view.positionRotateZoomRadio.setSelected(false);
    }
    /**
     * This mode is selected on a fresh panel, and it produces tracker type 2 when the analysis
     * starts.
     */
    public static void selectPositionRotateMode(AnalyzeView view) {
        // 停止播放
        EditImageActivity editActivity = view.editActivity;
        if (editActivity.getPlaying()) {
            editActivity.setPlaying(false);
        }

        view.positionRadio.setSelected(false);
        view.positionRotateRadio.setSelected(true);
        view.positionRotateZoomRadio.setSelected(false);
    }
    /**
     * Produces tracker type 3 when the analysis starts.
     */
    public static void selectPositionRotateZoomMode(AnalyzeView view) {
        // 停止播放
        EditImageActivity editActivity = view.editActivity;
        if (editActivity.getPlaying()) {
            editActivity.setPlaying(false);
        }

        view.positionRadio.setSelected(false);
        view.positionRotateRadio.setSelected(false);
        view.positionRotateZoomRadio.setSelected(true);
    }

    // 最大点数修改
    public static void onMaxPointsChanged(AnalyzeView view) {
        // 停止播放
        EditImageActivity editActivity = view.editActivity;
        if (editActivity.getPlaying()) {
            editActivity.setPlaying(false);
        }

        // 更新文本
        int showVal = (int)view.maxPointsSlider.getCurrentValue();
        // The slider float is truncated before display, so 1499.8 shows as 1499;
        // resetAnalyzeResult is then called on the bottom tool view after every change.
        view.maxPointsValue.setText("" + showVal);

        // 清除结果
        view.editActivity.trackerViewsManager.bottomToolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed);
    }

    // 质量修改
    public static void onQualityChanged(AnalyzeView view) {
        // 停止播放
        EditImageActivity editActivity = view.editActivity;
        if (editActivity.getPlaying()) {
            editActivity.setPlaying(false);
        }

        // 更新文本
        float currentValue = view.qualitySlider.getCurrentValue();
        // Formats with exactly three decimals and rounds the float: 0.0456 shows as 0.046 and 0.2
        // shows as 0.200, matching the initial 0.001 text. Like the max-points handler, this one
        // then calls resetAnalyzeResult.
        DecimalFormat df = new DecimalFormat("0.000");
        String currentStr = df.format(currentValue);
        view.qualityValue.setText(currentStr);

        // 清除结果
        view.editActivity.trackerViewsManager.bottomToolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed);
    }

    // 误差修改
    public static void onErrorChanged(AnalyzeView view) {
        // 停止播放
        EditImageActivity editActivity = view.editActivity;
        if (editActivity.getPlaying()) {
            editActivity.setPlaying(false);
        }

        // 更新文本
        int showVal = (int)view.errorSlider.getCurrentValue();
        // Shown as a truncated int, like the max-points value; this handler then clears the
        // result like the other slider handlers.
        view.errorValue.setText("" + showVal);

        // 清除结果
        view.editActivity.trackerViewsManager.bottomToolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed);
    }

    // 更新约束
    public void makeConstraint() {
        // 创建约束
        ConstraintSet constraintSet = new ConstraintSet();

        // “分析”按钮的宽度：20dp padding
        TextPaint analyzeTextPaint = analyzeButton.mMsgTextView.getPaint();
        // The width is the measured pixel width of the button text plus 40 dp. Example: text 24 px
        // wide on a device where 40 dp is 120 px gives 144 px.
        int analyzeTextWidth = (int)analyzeTextPaint.measureText(analyzeButton.mMsgTextView.getText().toString());
        int analyzeButtonWidth = analyzeTextWidth + ConstraintTool.dpToPx(40, getContext());

        // 水平居中：按钮
        constraintSet.centerHorizontally(analyzeButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(analyzeButton.getId(), analyzeButtonWidth);
        constraintSet.connect(analyzeButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));      // 顶部
        constraintSet.constrainHeight(analyzeButton.getId(), ConstraintTool.dpToPx(25, getContext()));  // 高度

        // 位置跟踪的宽度：2dp padding
        TextPaint positionTextPaint = positionLabel.getPaint();
        int positionTextWidth = (int)positionTextPaint.measureText(positionLabel.getText().toString());
        // Each mode label is as wide as its measured text plus 2 dp, so the width follows both the
        // string and the font size set above.
        int positionLabelWidth = positionTextWidth + ConstraintTool.dpToPx(2, getContext());

        // 位置&旋转跟踪的宽度：2dp padding
        TextPaint positionRotateTextPaint = positionRotateLabel.getPaint();
        int positionRotateTextWidth = (int)positionRotateTextPaint.measureText(positionRotateLabel.getText().toString());
        int positionRotateLabelWidth = positionRotateTextWidth + ConstraintTool.dpToPx(2, getContext());

        // 位置&旋转&缩放跟踪的宽度：2dp padding
        TextPaint positionRotateZoomTextPaint = positionRotateZoomLabel.getPaint();
        int positionRotateZoomTextWidth = (int)positionRotateZoomTextPaint.measureText(positionRotateZoomLabel.getText().toString());
        int positionRotateZoomLabelWidth = positionRotateZoomTextWidth + ConstraintTool.dpToPx(2, getContext());

        // 三组选项平分剩余宽度作为间距
        int radioSelectHeight = ConstraintTool.dpToPx(13, getContext());
        // Splits the space left after three radios and three labels into four equal gaps with
        // integer division. Example: width 1080, radios of 39 px each and labels of 80, 150 and
        // 220 px leave 1080 - 567 = 513, which gives 128. At width 0 the result is negative.
        int radioSelectInterval = (getWidth() - (radioSelectHeight + positionLabelWidth +
                radioSelectHeight + positionRotateLabelWidth +
                radioSelectHeight + positionRotateZoomLabelWidth)) / (3+1);

        // 模式选择
        constraintSet.connect(positionRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, radioSelectInterval); // 水平间距位置
        // radioSelectHeight (13 dp) here is the same value counted three times in the interval sum
        // above, so changing one without the other throws off the spacing.
        constraintSet.constrainWidth(positionRadio.getId(), radioSelectHeight);                        // 宽度
        constraintSet.connect(positionRadio.getId(), ConstraintSet.TOP, analyzeButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));     // 顶部5padding位置
        constraintSet.constrainHeight(positionRadio.getId(), ConstraintTool.dpToPx(30, getContext()));  // 高度
        constraintSet.connect(positionLabel.getId(), ConstraintSet.LEFT, positionRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext())); // 紧跟radio
        constraintSet.constrainWidth(positionLabel.getId(), positionLabelWidth);                 // 宽度
        constraintSet.centerVertically(positionLabel.getId(), positionRadio.getId()); // 与radio按钮垂直对齐
        constraintSet.constrainHeight(positionLabel.getId(), ConstraintTool.dpToPx(30, getContext()));  // 高度
        // radioSelectInterval is passed again for the second and third radios, with the previous
        // label's id as the reference, so the same gap value appears before each radio.
        constraintSet.connect(positionRotateRadio.getId(), ConstraintSet.LEFT, positionLabel.getId(), ConstraintSet.RIGHT, radioSelectInterval); // 水平间距位置
        constraintSet.constrainWidth(positionRotateRadio.getId(), radioSelectHeight);                        // 宽度
        constraintSet.centerVertically(positionRotateRadio.getId(), positionRadio.getId()); // 与radio按钮垂直对齐
        constraintSet.constrainHeight(positionRotateRadio.getId(), ConstraintTool.dpToPx(30, getContext()));  // 高度
        constraintSet.connect(positionRotateLabel.getId(), ConstraintSet.LEFT, positionRotateRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext())); // 紧跟radio
        constraintSet.constrainWidth(positionRotateLabel.getId(), positionRotateLabelWidth);                 // 宽度
        constraintSet.centerVertically(positionRotateLabel.getId(), positionRadio.getId()); // 与radio按钮垂直对齐
        constraintSet.constrainHeight(positionRotateLabel.getId(), ConstraintTool.dpToPx(30, getContext()));  // 高度
        constraintSet.connect(positionRotateZoomRadio.getId(), ConstraintSet.LEFT, positionRotateLabel.getId(), ConstraintSet.RIGHT, radioSelectInterval); // 水平间距位置
        constraintSet.constrainWidth(positionRotateZoomRadio.getId(), radioSelectHeight);                        // 宽度
        constraintSet.centerVertically(positionRotateZoomRadio.getId(), positionRadio.getId()); // 与radio按钮垂直对齐
        constraintSet.constrainHeight(positionRotateZoomRadio.getId(), ConstraintTool.dpToPx(30, getContext()));  // 高度
        constraintSet.connect(positionRotateZoomLabel.getId(), ConstraintSet.LEFT, positionRotateZoomRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext())); // 紧跟radio
        constraintSet.constrainWidth(positionRotateZoomLabel.getId(), positionRotateZoomLabelWidth);                 // 宽度
        constraintSet.centerVertically(positionRotateZoomLabel.getId(), positionRadio.getId()); // 与radio按钮垂直对齐
        constraintSet.constrainHeight(positionRotateZoomLabel.getId(), ConstraintTool.dpToPx(30, getContext()));  // 高度

        // 最大点数的宽度：2dp padding
        TextPaint maxPointsTextPaint = maxPointsLabel.getPaint();
        int maxPointsTextWidth = (int)maxPointsTextPaint.measureText(maxPointsLabel.getText().toString());
        int maxPointsLabelWidth = maxPointsTextWidth + ConstraintTool.dpToPx(2, getContext());

        // 最大点数值区域：2dp padding
        TextPaint maxPointsValTextPaint = maxPointsValue.getPaint();
        // Measured on "10000", the slider's maximum, so the value column keeps a fixed width as
        // the number changes; the same width is reused for the quality and error readouts.
        int maxPointsValTextWidth = (int)maxPointsValTextPaint.measureText("10000");
        int maxPointsValueWidth = maxPointsValTextWidth + ConstraintTool.dpToPx(2, getContext());

        // 水平10位置：最大点数Label
        constraintSet.connect(maxPointsLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));      // 水平padding位置
        constraintSet.constrainWidth(maxPointsLabel.getId(), maxPointsLabelWidth);                                   // 宽度
        constraintSet.connect(maxPointsLabel.getId(), ConstraintSet.TOP, positionRadio.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));  // 顶部5padding位置
        constraintSet.constrainHeight(maxPointsLabel.getId(), ConstraintTool.dpToPx(30, getContext()));                         // 高度
        // 最大点数slider
        constraintSet.connect(maxPointsSlider.getId(), ConstraintSet.LEFT, maxPointsLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));  // 水平区域
        constraintSet.connect(maxPointsSlider.getId(), ConstraintSet.RIGHT, maxPointsValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));  // 水平区域
        constraintSet.centerVertically(maxPointsSlider.getId(), maxPointsLabel.getId());     // 垂直对齐
        constraintSet.constrainHeight(maxPointsSlider.getId(), ConstraintTool.dpToPx(30, getContext()));        // 高度
        // 最大点数数值
        constraintSet.connect(maxPointsValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));     // 水平区域
        constraintSet.constrainWidth(maxPointsValue.getId(), maxPointsValueWidth);            // 宽度
        constraintSet.centerVertically(maxPointsValue.getId(), maxPointsLabel.getId());                  // 垂直对齐
        constraintSet.constrainHeight(maxPointsValue.getId(), ConstraintTool.dpToPx(30, getContext()));        // 高度

        // 质量
        constraintSet.connect(qualityLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));       // 水平padding位置
        // The quality and error labels reuse maxPointsLabelWidth instead of measuring their own
        // text, so all three label columns get the same width and left margin.
        constraintSet.constrainWidth(qualityLabel.getId(), maxPointsLabelWidth);                             // 宽度
        constraintSet.connect(qualityLabel.getId(), ConstraintSet.TOP, maxPointsLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));  // 顶部5padding位置
        constraintSet.constrainHeight(qualityLabel.getId(), ConstraintTool.dpToPx(30, getContext()));       // 高度
        // 质量slider
        constraintSet.connect(qualitySlider.getId(), ConstraintSet.LEFT, qualityLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));  // 水平区域
        constraintSet.connect(qualitySlider.getId(), ConstraintSet.RIGHT, qualityValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));  // 水平区域
        constraintSet.centerVertically(qualitySlider.getId(), qualityLabel.getId());     // 垂直对齐
        constraintSet.constrainHeight(qualitySlider.getId(), ConstraintTool.dpToPx(30, getContext()));      // 高度
        // 质量数值
        constraintSet.connect(qualityValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));     // 水平区域
        constraintSet.constrainWidth(qualityValue.getId(), maxPointsValueWidth);            // 宽度
        constraintSet.centerVertically(qualityValue.getId(), qualityLabel.getId());                  // 垂直对齐
        constraintSet.constrainHeight(qualityValue.getId(), ConstraintTool.dpToPx(30, getContext()));      // 高度

        // 追踪误差
        constraintSet.connect(errorLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));       // 水平padding位置
        constraintSet.constrainWidth(errorLabel.getId(), maxPointsLabelWidth);                             // 宽度
        constraintSet.connect(errorLabel.getId(), ConstraintSet.TOP, qualityLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));  // 顶部5padding位置
        constraintSet.constrainHeight(errorLabel.getId(), ConstraintTool.dpToPx(30, getContext()));       // 高度
        // 追踪误差slider
        constraintSet.connect(errorSlider.getId(), ConstraintSet.LEFT, errorLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));   // 水平区域
        constraintSet.connect(errorSlider.getId(), ConstraintSet.RIGHT, errorValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));   // 水平区域
        constraintSet.centerVertically(errorSlider.getId(), errorLabel.getId());     // 垂直对齐
        constraintSet.constrainHeight(errorSlider.getId(), ConstraintTool.dpToPx(30, getContext()));          // 高度
        // 追踪误差数值
        constraintSet.connect(errorValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));     // 水平区域
        constraintSet.constrainWidth(errorValue.getId(), maxPointsValueWidth);           // 宽度
        constraintSet.centerVertically(errorValue.getId(), errorLabel.getId());                  // 垂直对齐
        constraintSet.constrainHeight(errorValue.getId(), ConstraintTool.dpToPx(30, getContext()));           // 高度

        // 更新
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

}
