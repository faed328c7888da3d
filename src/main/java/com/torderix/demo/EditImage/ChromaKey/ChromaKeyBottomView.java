/*
 * Builds the chroma-key editing panel: a color picker button, a reset control, threshold and
 * softness sliders with numeric readouts, a title row with a done button, and a color picking page
 * that can overlay the top rows. Every change is written into the current layer's chromaKeyInfo
 * from WindowInfo, and that same object is then passed to the activity's preview view. Apart from
 * the picker's visibility flag, the panel keeps no chroma-key state of its own. Layout is rebuilt
 * by makeConstraint at construction, on size changes, on picker toggles and after a reset, and
 * each rebuild also refreshes the picker's visibility and the dimming of the reset controls. A key
 * color with any negative channel means keying is off.
 */
package com.torderix.demo.EditImage.ChromaKey;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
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
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.GearSliderView;
import com.torderix.demo.Foundation.NativeYUVImage;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.VideoFrame;
import com.torderix.demo.R;
import com.torderix.sdk.ChromaKeyInfo;

import java.text.DecimalFormat;

public class ChromaKeyBottomView extends ConstraintLayout {
    /**
     * Owning activity; its mTordeRixView, mVideoPlayer, mPNGSequencePlayer and makeConstraint
     * are used directly, so it must be set before any control is tapped.
     */
    public EditImageActivity activity = null;

    public RoundBackgroundTextView colorPickButton;
    public ImageView resetIcon;
    public TextView resetText;

    public TextView thresholdLabel;
    public GearSliderView thresholdSlider;
    public TextView thresholdValueText;

    public TextView softnessLabel;
    public GearSliderView softnessSlider;
    public TextView softnessValueText;

    public View divider;
    public TextView titleLabel;

    public DoneView doneView;

    public PickColorPage pickColorPage;
    /**
     * Read by makeConstraint to show or hide pickColorPage and by height() to choose the panel
     * height; change it only through setShowPickColorView so both stay in step.
     */
    public boolean pickColorVisible = false;

    /**
     * Last size seen by the pre-draw listener; starting at 0 makes the first draw with a real size
     * rebuild the constraints.
     */
    public int lastWidth = 0, lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;


    public ChromaKeyBottomView(EditImageActivity a) {
        super(a);
        this.activity = a;
        {
            colorPickButton = new RoundBackgroundTextView(this.activity);
            colorPickButton.setId(View.generateViewId());
            colorPickButton.mMsgTextView.setTextColor(Color.WHITE);
            colorPickButton.mMsgTextView.setTextSize(12);
            colorPickButton.mMsgTextView.setGravity(Gravity.CENTER);
            colorPickButton.mMsgTextView.setText("取色器");
            colorPickButton.setBorderColor(Color.WHITE);
            this.addView(colorPickButton);
            colorPickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    // A frame is loaded only when the picker has no bitmap yet or keying is off,
                    // so while a key color is active, reopening the picker keeps the image that
                    // color was taken from.
                    if (pickColorPage.pickColorView.bitmap == null || layerInfo.chromaKeyInfo.isChromaKey == false) {
                        pickColorPage.pickColorView.setBitmap(getForegroundBitmap());
                    }
                    setShowPickColorView(true);
                }
            });
        }
        {
            resetIcon = new ImageView(this.activity);
            resetIcon.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.reset2, resetIcon);
            this.addView(resetIcon);
            resetIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon and the text run the same reset, so either one works as a tap
                    // target.
                    resetChromaKey(ChromaKeyBottomView.this);
                }
            });

            resetText = new TextView(this.activity);
            resetText.setId(View.generateViewId());
            resetText.setText("重置");
            resetText.setTextColor(Color.WHITE);
            resetText.setTextSize(12);
            resetText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            this.addView(resetText);
            resetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetChromaKey(ChromaKeyBottomView.this);
                }
            });

        }
        {
            thresholdLabel = new TextView(this.activity);
            thresholdLabel.setId(View.generateViewId());
            thresholdLabel.setText("阈值");
            thresholdLabel.setTextColor(Color.WHITE);
            thresholdLabel.setTextSize(12);
            thresholdLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.addView(thresholdLabel);

            thresholdSlider = new GearSliderView(this.activity);
            thresholdSlider.setId(View.generateViewId());
            // The range is 0 to 1 in steps of 0.01, and the start value 0.55 matches the text set
            // below. The layer's threshold is written only from a change callback, so until the
            // slider moves the layer keeps whatever threshold it already had.
            thresholdSlider.setMinValue(0.0f);
            thresholdSlider.setMaxValue(1.0f);
            thresholdSlider.setStepValue(0.01f);
            thresholdSlider.setCurrentValue(0.55f);
            this.addView(thresholdSlider);
            // Both the continuous and the end callback run the same update, so the preview follows
            // the drag live and the final value is applied once more on release.
            thresholdSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float progress) {
                    onThresholdChanged(ChromaKeyBottomView.this);
                }

                @Override
                public void valueChangedEnd(float progress) {
                    onThresholdChanged(ChromaKeyBottomView.this);
                }
            });

            thresholdValueText = new TextView(this.activity);
            thresholdValueText.setId(View.generateViewId());
            thresholdValueText.setTextColor(Color.WHITE);
            thresholdValueText.setTextSize(12);
            thresholdValueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            thresholdValueText.setText("0.55");
            this.addView(thresholdValueText);

        }
        {
            softnessLabel = new TextView(this.activity);
            softnessLabel.setId(View.generateViewId());
            softnessLabel.setText("柔化");
            softnessLabel.setTextColor(Color.WHITE);
            softnessLabel.setTextSize(12);
            softnessLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.addView(softnessLabel);

            softnessSlider = new GearSliderView(this.activity);
            softnessSlider.setId(View.generateViewId());
            softnessSlider.setMinValue(0.0f);
            // Softness is capped at 0.5, and its start value 0.05 matches the readout text set
            // below; as with the threshold, nothing is written to the layer until the slider
            // moves.
            softnessSlider.setMaxValue(0.5f);
            softnessSlider.setStepValue(0.01f);
            softnessSlider.setCurrentValue(0.05f);
            this.addView(softnessSlider);
            softnessSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float progress) {
                    onSoftnessChanged(ChromaKeyBottomView.this);
                }

                @Override
                public void valueChangedEnd(float progress) {
                    onSoftnessChanged(ChromaKeyBottomView.this);
                }
            });

            softnessValueText = new TextView(this.activity);
            softnessValueText.setId(View.generateViewId());
            softnessValueText.setTextColor(Color.WHITE);
            softnessValueText.setTextSize(12);
            softnessValueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            softnessValueText.setText("0.05");
            this.addView(softnessValueText);
        }
        {
            // Created here but added to the layout only after doneView, so it comes later in the
            // child order than the title and done controls.
            divider = new View(this.activity);
            divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
            divider.setId(View.generateViewId());
        }
        {
            this.titleLabel = new TextView(this.activity);
            this.titleLabel.setId(View.generateViewId());
            this.titleLabel.setText("色度抠图");
            this.titleLabel.setTextColor(Color.WHITE);
            this.titleLabel.setTextSize(14);
            this.titleLabel.setGravity(Gravity.CENTER);
            this.addView(this.titleLabel);
        }
        {
            doneView = new DoneView(this.activity);
            doneView.setId(View.generateViewId());
            this.addView(doneView);
        }
        {
            this.addView(this.divider);
        }
        {
            // Added after every other control, so when it is visible it draws over the top rows it
            // is pinned against.
            pickColorPage = new PickColorPage(this.activity);
            pickColorPage.setId(View.generateViewId());
            pickColorPage.doneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //关闭取色页面
                    {
                        setShowPickColorView(false);
                    }
                }
            });
            this.addView(pickColorPage);

            pickColorPage.pickColorView.pickListener = new PickColorView.PickColorDidSelectedInterface() {
                @Override
                public void onColorPicked(PickColorView p, float r, float g, float b, PointF color_im_point) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    layerInfo.chromaKeyInfo.key_color_r = r;
                    layerInfo.chromaKeyInfo.key_color_g = g;
                    layerInfo.chromaKeyInfo.key_color_b = b;
                    // Copied into a new PointF so that later changes to the picker's point object
                    // do not move the stored one.
                    layerInfo.chromaKeyInfo.color_im_point = new PointF(color_im_point.x, color_im_point.y);
                    // Any negative channel turns keying off. For example, the -1 that
                    // resetChromaKey writes to each channel gives isChromaKey false, while (0,
                    // 0.8, 0) gives true.
                    if (layerInfo.chromaKeyInfo.key_color_r < 0 || layerInfo.chromaKeyInfo.key_color_g < 0 || layerInfo.chromaKeyInfo.key_color_b < 0) {
                        layerInfo.chromaKeyInfo.isChromaKey = false;
                    } else {
                        layerInfo.chromaKeyInfo.isChromaKey = true;
                    }

                    activity.mTordeRixView.setChromaKeyInfo(layerInfo.chromaKeyInfo, 0);
                }
            };
        }
        {
            makeConstraint();
            // Rebuilds the constraints only when the width or height differs from the last pass,
            // so ordinary redraws skip the work; returning true lets the draw go ahead.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int w = getWidth(), h = getHeight();
                    if (lastWidth != w || lastHeight != h) {
                        makeConstraint();
                        lastWidth = w;
                        lastHeight = h;
                    }
                    return true;
                }
            };
            this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Opens or closes the color picking page. The flag is set first because makeConstraint and
     * height() both read it.
     */
    public void setShowPickColorView(boolean visible) {
        this.pickColorVisible = visible;

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // The stored key color is copied into the picker and invalidated so that it redraws with
        // the layer's current key, including the -1 values left by a reset.
        pickColorPage.pickColorView.selectedRed = layerInfo.chromaKeyInfo.key_color_r;
        pickColorPage.pickColorView.selectedGreen = layerInfo.chromaKeyInfo.key_color_g;
        pickColorPage.pickColorView.selectedBlue = layerInfo.chromaKeyInfo.key_color_b;
        pickColorPage.pickColorView.invalidate();

        // makeConstraint applies the new visibility, and only then is the activity told, at which
        // point height() already reports the value for the new state.
        makeConstraint();
        this.activity.makeConstraint();
    }

    /**
     * Returns one of two fixed values chosen by pickColorVisible: 275 while the picker is shown,
     * 170 otherwise.
     */
    public int height() {
        if (this.pickColorVisible) {
            return 275;
        } else {
            return 170;
        }
    }

    /**
     * Static so that the listeners can pass in the view. It turns keying off by writing -1 to
     * every channel, the same sentinel that onColorPicked treats as off. It leaves threshold,
     * softness, color_im_point and the sliders unchanged. The makeConstraint call dims the reset
     * controls.
     */
    public static void resetChromaKey(ChromaKeyBottomView v) {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        ChromaKeyInfo ck = layerInfo.chromaKeyInfo;
        ck.isChromaKey = false;
        ck.key_color_r = -1;
        ck.key_color_g = -1;
        ck.key_color_b = -1;
        v.activity.mTordeRixView.setChromaKeyInfo(ck, 0);
        v.makeConstraint();
    }

    public static void onThresholdChanged(ChromaKeyBottomView v) {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // The value is read back from the slider rather than taken from the callback argument, so
        // both callbacks show and store the same number.
        float threshold = v.thresholdSlider.getCurrentValue();
        layerInfo.chromaKeyInfo.threshold = threshold;
        // Two decimals match the 0.01 step. For example, 0.5 is shown as "0.50" and 0.55 as
        // "0.55".
        DecimalFormat df = new DecimalFormat("0.00");
        String msg = df.format(threshold);
        v.thresholdValueText.setText(msg);

        v.activity.mTordeRixView.setChromaKeyInfo(layerInfo.chromaKeyInfo, 0);
    }

    public static void onSoftnessChanged(ChromaKeyBottomView v) {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // Same flow as onThresholdChanged: the slider value goes into the layer's softness, the
        // readout shows two decimals (0.05 as "0.05"), and the preview is refreshed.
        float softness = v.softnessSlider.getCurrentValue();
        layerInfo.chromaKeyInfo.softness = softness;
        DecimalFormat df = new DecimalFormat("0.00");
        String msg = df.format(softness);
        v.softnessValueText.setText(msg);

        v.activity.mTordeRixView.setChromaKeyInfo(layerInfo.chromaKeyInfo, 0);

    }

    /**
     * Builds a fresh constraint set on every call from the current text widths, so a change to a
     * label's text or size takes effect on the next call.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        {
            TextPaint paint = this.colorPickButton.mMsgTextView.getPaint();
            // The button's width is the measured width of its label plus the value returned by
            // dpToPx(20), so the button grows or shrinks with its text.
            float width = paint.measureText(this.colorPickButton.mMsgTextView.getText().toString());
            int padding = ConstraintTool.dpToPx(20, this.getContext());
            int w = (int) width + padding;

            constraintSet.centerHorizontally(this.colorPickButton.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainWidth(this.colorPickButton.getId(), w);
            constraintSet.connect(this.colorPickButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
            constraintSet.constrainHeight(this.colorPickButton.getId(), ConstraintTool.dpToPx(30, this.getContext()));

            paint = this.resetText.getPaint();
            width = paint.measureText(this.resetText.getText().toString());
            padding = ConstraintTool.dpToPx(2, this.getContext());
            w = (int) width + padding;
            constraintSet.connect(this.resetText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.constrainWidth(this.resetText.getId(), w);
            constraintSet.centerVertically(this.resetText.getId(), this.colorPickButton.getId());
            constraintSet.constrainHeight(this.resetText.getId(), ConstraintTool.dpToPx(30, this.getContext()));

            // The icon is placed against the start side of resetText and shares its vertical
            // placement with the picker button, so the pair moves with the reset label.
            constraintSet.connect(this.resetIcon.getId(), ConstraintSet.RIGHT, this.resetText.getId(), ConstraintSet.LEFT, 0);
            constraintSet.centerVertically(this.resetIcon.getId(), this.colorPickButton.getId());
            constraintSet.constrainWidth(this.resetIcon.getId(), ConstraintTool.dpToPx(15, this.getContext()));
            constraintSet.constrainHeight(this.resetIcon.getId(), ConstraintTool.dpToPx(15, this.getContext()));

        }
        // Measured once and reused for the softness row, so both sliders start and end at the same
        // horizontal positions.
        int thresholdLabelWidth, thresholdValueWidth;
        {
            TextPaint paint = this.thresholdLabel.getPaint();
            float width = paint.measureText(this.thresholdLabel.getText().toString());
            int padding = ConstraintTool.dpToPx(2, this.getContext());
            thresholdLabelWidth = (int) width + padding;

            paint = this.thresholdValueText.getPaint();
            // Measured against the fixed sample "1.00" instead of the current text, so the readout
            // column and the slider next to it do not change width as the value changes.
            float sampleWidth = paint.measureText("1.00");
            padding = ConstraintTool.dpToPx(2, this.getContext());
            thresholdValueWidth = (int) sampleWidth + padding;

            constraintSet.connect(this.thresholdLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.constrainWidth(this.thresholdLabel.getId(), thresholdLabelWidth);
            constraintSet.connect(this.thresholdLabel.getId(), ConstraintSet.TOP, this.colorPickButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
            constraintSet.constrainHeight(this.thresholdLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

            constraintSet.connect(this.thresholdSlider.getId(), ConstraintSet.LEFT, this.thresholdLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
            constraintSet.connect(this.thresholdSlider.getId(), ConstraintSet.RIGHT, this.thresholdValueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
            constraintSet.centerVertically(this.thresholdSlider.getId(), this.thresholdLabel.getId());
            constraintSet.constrainHeight(this.thresholdSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

            constraintSet.connect(this.thresholdValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.constrainWidth(this.thresholdValueText.getId(), thresholdValueWidth);
            constraintSet.centerVertically(this.thresholdValueText.getId(), this.thresholdLabel.getId());
            constraintSet.constrainHeight(this.thresholdValueText.getId(), ConstraintTool.dpToPx(30, this.getContext()));
        }
        {
            constraintSet.connect(this.softnessLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
            // Reuses the threshold widths; a longer softness label would therefore not get extra
            // room.
            constraintSet.constrainWidth(this.softnessLabel.getId(), thresholdLabelWidth);
            constraintSet.connect(this.softnessLabel.getId(), ConstraintSet.TOP, this.thresholdLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
            constraintSet.constrainHeight(this.softnessLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

            constraintSet.connect(this.softnessSlider.getId(), ConstraintSet.LEFT, this.softnessLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
            constraintSet.connect(this.softnessSlider.getId(), ConstraintSet.RIGHT, this.softnessValueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
            constraintSet.centerVertically(this.softnessSlider.getId(), this.softnessLabel.getId());
            constraintSet.constrainHeight(this.softnessSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

            constraintSet.connect(this.softnessValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.constrainWidth(this.softnessValueText.getId(), thresholdValueWidth);
            constraintSet.centerVertically(this.softnessValueText.getId(), this.softnessLabel.getId());
            constraintSet.constrainHeight(this.softnessValueText.getId(), ConstraintTool.dpToPx(30, this.getContext()));
        }
        {
            constraintSet.connect(this.divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // The divider spans the full width at a fixed offset from the bottom, and the title
            // and done button below hang from it. The slider rows instead hang from the top, so on
            // a short panel the two groups can meet.
            constraintSet.connect(this.divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, this.getContext()));
            constraintSet.constrainHeight(this.divider.getId(), ConstraintTool.dpToPx(1, this.getContext()));
        }
        {
            constraintSet.connect(this.titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.connect(this.titleLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.connect(this.titleLabel.getId(), ConstraintSet.TOP, this.divider.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(this.titleLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }
        {
            constraintSet.connect(this.doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.connect(this.doneView.getId(), ConstraintSet.TOP, this.divider.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(this.doneView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            constraintSet.constrainHeight(this.doneView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }
        {
            // The picker page is pinned to the top edge at the height given by dpToPx(250), which
            // places it over the picker button and slider rows.
            constraintSet.connect(this.pickColorPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.pickColorPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(this.pickColorPage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(this.pickColorPage.getId(), ConstraintTool.dpToPx(250, this.getContext()));
            constraintSet.applyTo(this);
        }
        this.setConstraintSet(null);

        // Visibility is applied only here, so a change to pickColorVisible shows on screen only
        // after makeConstraint runs.
        if (this.pickColorVisible) {
            this.pickColorPage.setVisibility(View.VISIBLE);
        } else {
            this.pickColorPage.setVisibility(View.GONE);
        }

        // The reset controls are drawn at 0.4 alpha when there is no current layer or keying is
        // off. They stay clickable, and a tap then just writes the -1 values again.
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (layerInfo == null || layerInfo.chromaKeyInfo.isChromaKey == false) {
            resetIcon.setAlpha(0.4f);
            resetText.setAlpha(0.4f);
        } else {
            resetIcon.setAlpha(1.0f);
            resetText.setAlpha(1.0f);
        }
    }

    /**
     * Picks a source image for the color picker in priority order: the decoded video frame, then
     * frame 0 of the PNG sequence, then the bitmap of layer 0. It returns null when none of these
     * is available, and the caller passes that result on to the picker unchanged.
     */
    public Bitmap getForegroundBitmap() {
        Bitmap bmp = null;
        if (activity.mVideoPlayer != null) {
            String basePath = activity.mVideoPlayer.mVideoPixelsDir;
            // Reads the frame stored as "1.db" in the player's pixel directory, or "s-1.db" when
            // the decoder reports a thumbnail.
            String path = basePath + "1.db";
            if (activity.mVideoPlayer.getVideoDecoder().haveThumbnail()) {
                path = basePath + "s-1.db";
            }

            NativeYUVImage input = new NativeYUVImage(path);
            VideoFrame frame = new VideoFrame();
            frame.setNativeYUVImage(input);
            // The decoder's rotation is set on the frame before the pixels are read, so the width,
            // height and pixel array are taken with that rotation applied.
            frame.mRotationDegrees = activity.mVideoPlayer.getVideoDecoder().getRotationDegrees();

            final int[] pixel = frame.getPixels();
            int mVideoWidth, mVideoHeight;
            mVideoWidth = frame.getWidth();
            mVideoHeight = frame.getHeight();
            bmp = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
            // The stride equals the width, so the pixel array must hold at least width times
            // height ints in row order.
            bmp.setPixels(pixel, 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);

        } else {
            if (activity.mPNGSequencePlayer != null) {
                int image_size[] = new int[2];
                // Asks for index 0; image_size comes back filled with the width at index 0 and the
                // height at index 1.
                int pixels[] = activity.mPNGSequencePlayer.getOriginalPixelsToIndex(0L, image_size);
                int mVideoWidth, mVideoHeight;
                mVideoWidth = image_size[0];
                mVideoHeight = image_size[1];
                bmp = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
                bmp.setPixels(pixels, 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);
            } else {
                if (WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap != null) {
                    // The layer's own bitmap object is returned here; no copy is made in this
                    // method.
                    bmp = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
                }
            }
        }
        return bmp;
    }
}
