/*
 * Builds and drives the bottom panel for color adjustment of the current layer. The constructor
 * creates every child view, gives each of the four adjustment sliders the same kind of change
 * handler, and lays everything out once with a ConstraintSet. Each adjustment slider change forces
 * palette mode through setEditModel, updates that row's value text and reports all four current
 * slider values to the optional PaletteValueChangedListener. viewWillAppear loads the stored
 * values for the current layer, from the keyframe at the timeline's current PTS when keyframes
 * exist, and writes them into the UI with the listener detached. It then resets the mode.
 * setEditModel reconfigures the activity's FPTordeRixView and then asks the activity to refresh
 * and relayout.
 */
package com.torderix.demo.EditImage.Palette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;
import com.torderix.sdk.FPTordeRixView;

/**
 * Bottom panel for the palette (color adjust) edit mode. The top row holds a mask brush button, a
 * brush size slider and an eraser button. Below it are four rows of label, slider and value text
 * for hue, saturation, lightness and contrast. A title bar with a done button comes last. The
 * panel also switches the activity's FPTordeRixView between mask drawing, mask erasing and plain
 * color adjustment.
 */
public class PaletteBottomToolView extends ConstraintLayout {
    /**
     * Modes held in mEditModel. setEditModel compares against exactly these three values; any
     * other int is stored but changes no view, and the activity refresh at the end still runs.
     */
    public final static int EditModel_Mask = 0;
    public final static int EditModel_Eraser = 1;
    public final static int EditModel_Palette = 2;
    /**
     * The constructor sets the title text and both button states to match this default, but it
     * leaves FPTordeRixView untouched. The view is only configured when setEditModel runs, for
     * example from viewWillAppear.
     */
    private int mEditModel = EditModel_Palette;

    /**
     * Owner activity. setEditModel and viewWillAppear use its mTordeRixView, mTimelinePanelView,
     * updateTordeRixViewModel and makeConstraint.
     */
    EditImageActivity mEditImageActivity;
    /**
     * This class only toggles the selected state of the mask and eraser buttons and attaches no
     * click handler to them.
     */
    public SelectedImageView mMaskImageView;
    /**
     * Brush size slider with a range in pixels from 1dp to 80dp, so the physical size range is the
     * same on any screen density; this class attaches no listener to it.
     */
    public SliderView mSliderView;
    public SelectedImageView mEraserImageView;

    /**
     * Each adjustment row is a hint label, a slider and a value label. The slider ranges are hue
     * -180..180, saturation and lightness -1..1 shown multiplied by 100, and contrast -50..50.
     */
    private TextView mHueHintTextView;
    public SliderView mHueSliderView;
    private TextView mHueValueTextView;
    private TextView mSaturationHintTextView;
    public SliderView mSaturationSliderView;
    private TextView mSaturationValueTextView;
    private TextView mLightnessHintTextView;
    public SliderView mLightnessSliderView;
    private TextView mLightnessValueTextView;
    private TextView mContrastHintTextView;
    public SliderView mContrastSliderView;
    private TextView mContrastValueTextView;

    private View mTitleSplitLineView;
    private TextView mTitleTextView;
    /**
     * Done button placed at the right of the title bar; no handler is set for it in this class.
     */
    public DoneView mDoneView;

    /**
     * Receives all four adjustment values together on every change of any one slider, so an
     * implementation never has to track the other three.
     */
    public interface PaletteValueChangedListener
    {
        public void paletteValueChanged(float hue, float saturation,
                                        float lightness, float contrast);
    }
    /**
     * Null means slider changes are reported to no one; each handler checks for null before
     * calling. viewWillAppear also sets it to null for a short time.
     */
    private PaletteValueChangedListener mPaletteValueChangedListener = null;

    /**
     * Children are created and added in order, the adjustment handlers are registered, and
     * makeConstraint runs last, because the ConstraintSet needs every referenced view already
     * added.
     */
    public PaletteBottomToolView(EditImageActivity editImageActivity)
    {
        super(editImageActivity);
        mEditImageActivity = editImageActivity;

        mMaskImageView = new SelectedImageView(mEditImageActivity);
        // Each child gets a generated id because makeConstraint refers to views only by id; a view
        // left with no id could not be constrained.
        mMaskImageView.setId(View.generateViewId());
        // The normal and selected images load asynchronously and fill separate slots, so the order
        // in which the callbacks finish does not matter; until then the button has no image.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {
                        mMaskImageView.setBitmap(bitmap);
                    }
                });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {
                        mMaskImageView.setSelectedBitmap(bitmap);
                    }
                });
        // The initial unselected state is set now, independent of when the images arrive.
        mMaskImageView.setSelected(false);
        addView(mMaskImageView);

        mSliderView = new SliderView(mEditImageActivity);
        mSliderView.setId(View.generateViewId());
        mSliderView.setMinValue(ConstraintTool.dpToPx(1, mEditImageActivity));
        mSliderView.setMaxValue(ConstraintTool.dpToPx(80, mEditImageActivity));
        // Starts halfway between the two pixel bounds, which is about 40.5dp worth of pixels.
        mSliderView.setCurrentValue((mSliderView.getMaxValue() + mSliderView.getMinValue()) / 2.0f);
        addView(mSliderView);

        mEraserImageView = new SelectedImageView(mEditImageActivity);
        mEraserImageView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {
                        mEraserImageView.setBitmap(bitmap);
                    }
                });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {
                        mEraserImageView.setSelectedBitmap(bitmap);
                    }
                });
        mEraserImageView.setSelected(false);
        addView(mEraserImageView);



        mHueHintTextView = new TextView(mEditImageActivity);
        mHueHintTextView.setId(View.generateViewId());
        mHueHintTextView.setText("色调");
        mHueHintTextView.setTextColor(0xffffffff);
        mHueHintTextView.setTextSize(14);
        mHueHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(mHueHintTextView);
        mHueSliderView = new SliderView(mEditImageActivity);
        mHueSliderView.setId(View.generateViewId());
        mHueSliderView.setMinValue(-180);
        mHueSliderView.setMaxValue(180);
        // The midpoint of -180 and 180 is 0, which matches the "0" later given to
        // mHueValueTextView.
        mHueSliderView.setCurrentValue((mHueSliderView.getMaxValue() + mHueSliderView.getMinValue()) / 2.0f);
        addView(mHueSliderView);
        // The handler reads all four adjustment sliders, several of which are created further
        // down, so it relies on the constructor finishing before any value event arrives.
        mHueSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {

                // Any drag of an adjustment slider leaves mask or eraser mode. This runs on every
                // change event, so each event also calls updateTordeRixViewModel and
                // makeConstraint on the activity.
                setEditModel(EditModel_Palette);

                // The cast truncates toward zero: 45.7 shows "45" and -12.9 shows "-12".
                mHueValueTextView.setText(Integer.toString((int)value));
                if (mPaletteValueChangedListener != null)
                {
                    // The current values of all four sliders are sent, not just the one that
                    // changed, so for a hue drag to 30 with the others untouched the call is (30,
                    // 0, 0, 0).
                    mPaletteValueChangedListener.paletteValueChanged(mHueSliderView.getCurrentValue(),
                            mSaturationSliderView.getCurrentValue(),
                            mLightnessSliderView.getCurrentValue(),
                            mContrastSliderView.getCurrentValue());
                }
            }
            @Override
            public void valueChangedEnd(float value) {
            }
        });

        mHueValueTextView = new TextView(mEditImageActivity);
        mHueValueTextView.setId(View.generateViewId());
        mHueValueTextView.setText("0");
        mHueValueTextView.setTextColor(0xffffffff);
        mHueValueTextView.setTextSize(14);
        mHueValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(mHueValueTextView);

        mSaturationHintTextView = new TextView(mEditImageActivity);
        mSaturationHintTextView.setId(View.generateViewId());
        mSaturationHintTextView.setText("饱和度");
        mSaturationHintTextView.setTextColor(0xffffffff);
        mSaturationHintTextView.setTextSize(14);
        mSaturationHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(mSaturationHintTextView);
        mSaturationSliderView = new SliderView(mEditImageActivity);
        mSaturationSliderView.setId(View.generateViewId());
        mSaturationSliderView.setMinValue(-1.0f);
        mSaturationSliderView.setMaxValue(1.0f);
        // The midpoint of -1.0 and 1.0 is 0, matching the initial "0" text.
        mSaturationSliderView.setCurrentValue((mSaturationSliderView.getMaxValue() + mSaturationSliderView.getMinValue()) / 2.0f);
        addView(mSaturationSliderView);
        mSaturationSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {

                setEditModel(EditModel_Palette);

                // Shown as a whole-number percentage: 0.356 becomes 35.6, which truncates to "35";
                // -0.5 shows "-50".
                mSaturationValueTextView.setText(Integer.toString((int)(value * 100)));
                if (mPaletteValueChangedListener != null)
                {
                    mPaletteValueChangedListener.paletteValueChanged(mHueSliderView.getCurrentValue(),
                            mSaturationSliderView.getCurrentValue(),
                            mLightnessSliderView.getCurrentValue(),
                            mContrastSliderView.getCurrentValue());
                }
            }
            @Override
            public void valueChangedEnd(float value) {
            }
        });
        mSaturationValueTextView = new TextView(mEditImageActivity);
        mSaturationValueTextView.setId(View.generateViewId());
        mSaturationValueTextView.setText("0");
        mSaturationValueTextView.setTextColor(0xffffffff);
        mSaturationValueTextView.setTextSize(14);
        mSaturationValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(mSaturationValueTextView);

        mLightnessHintTextView = new TextView(mEditImageActivity);
        mLightnessHintTextView.setId(View.generateViewId());
        mLightnessHintTextView.setText("亮度");
        mLightnessHintTextView.setTextColor(0xffffffff);
        mLightnessHintTextView.setTextSize(14);
        mLightnessHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(mLightnessHintTextView);
        mLightnessSliderView = new SliderView(mEditImageActivity);
        mLightnessSliderView.setId(View.generateViewId());
        mLightnessSliderView.setMinValue(-1.0f);
        mLightnessSliderView.setMaxValue(1.0f);
        mLightnessSliderView.setCurrentValue((mLightnessSliderView.getMaxValue() + mLightnessSliderView.getMinValue()) / 2.0f);
        addView(mLightnessSliderView);
        mLightnessSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {

                setEditModel(EditModel_Palette);

                // Same percentage display as saturation: a value of 1.0 shows "100".
                mLightnessValueTextView.setText(Integer.toString((int)(value * 100)));
                if (mPaletteValueChangedListener != null)
                {
                    mPaletteValueChangedListener.paletteValueChanged(mHueSliderView.getCurrentValue(),
                            mSaturationSliderView.getCurrentValue(),
                            mLightnessSliderView.getCurrentValue(),
                            mContrastSliderView.getCurrentValue());
                }
            }
            @Override
            public void valueChangedEnd(float value) {
            }
        });
        mLightnessValueTextView = new TextView(mEditImageActivity);
        mLightnessValueTextView.setId(View.generateViewId());
        mLightnessValueTextView.setText("0");
        mLightnessValueTextView.setTextColor(0xffffffff);
        mLightnessValueTextView.setTextSize(14);
        mLightnessValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(mLightnessValueTextView);

        mContrastHintTextView = new TextView(mEditImageActivity);
        mContrastHintTextView.setId(View.generateViewId());
        mContrastHintTextView.setText("对比度");
        mContrastHintTextView.setTextColor(0xffffffff);
        mContrastHintTextView.setTextSize(14);
        mContrastHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(mContrastHintTextView);
        mContrastSliderView = new SliderView(mEditImageActivity);
        mContrastSliderView.setId(View.generateViewId());
        mContrastSliderView.setMinValue(-50);
        mContrastSliderView.setMaxValue(50);
        // The midpoint of -50 and 50 is 0; contrast is shown without scaling, so 12.8 displays
        // "12".
        mContrastSliderView.setCurrentValue((mContrastSliderView.getMaxValue() + mContrastSliderView.getMinValue()) / 2.0f);
        addView(mContrastSliderView);
        mContrastSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {

                setEditModel(EditModel_Palette);

                mContrastValueTextView.setText(Integer.toString((int)(value)));
                if (mPaletteValueChangedListener != null)
                {
                    mPaletteValueChangedListener.paletteValueChanged(mHueSliderView.getCurrentValue(),
                            mSaturationSliderView.getCurrentValue(),
                            mLightnessSliderView.getCurrentValue(),
                            mContrastSliderView.getCurrentValue());
                }
            }
            @Override
            public void valueChangedEnd(float value) {
            }
        });
        mContrastValueTextView = new TextView(mEditImageActivity);
        mContrastValueTextView.setId(View.generateViewId());
        mContrastValueTextView.setText("0");
        mContrastValueTextView.setTextColor(0xffffffff);
        mContrastValueTextView.setTextSize(14);
        mContrastValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(mContrastValueTextView);

        // The split line is created here but added only after the done button, so it is the last
        // child.
        mTitleSplitLineView = new View(mEditImageActivity);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(mEditImageActivity);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("调节颜色");
        mTitleTextView.setTextColor(0xffffffff);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(mEditImageActivity);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);
        // Being added last puts the split line above the title and done views, which share its top
        // edge in makeConstraint.
        addView(mTitleSplitLineView);

        // The layout is applied once here and is not rebuilt when the mode or values change.
        makeConstraint();
    }

    public int getEditModel() {
        return mEditModel;
    }
    /**
     * Applies a mode to the buttons, the title and the shared FPTordeRixView. It then always asks
     * the activity to refresh the view model and relayout.
     */
    public void setEditModel(int editModel) {
        // The new mode is stored before the views change, so getEditModel already returns it when
        // the activity callbacks at the end run.
        mEditModel = editModel;

        if (mEditModel == EditModel_Mask)
        {
            mTitleTextView.setText("绘制调色遮罩");
            mMaskImageView.setSelected(true);
            mEraserImageView.setSelected(false);
            // Mask and eraser modes differ only in the title, which button is selected and the
            // edit mask model passed here; both show the mask view and hide the magnifier.
            mEditImageActivity.mTordeRixView.setEditPaletteMaskModel(FPTordeRixView.EditMaskModel.MaskModel, 0);
            mEditImageActivity.mTordeRixView.setShowPaletteMaskView(true, 0);
            mEditImageActivity.mTordeRixView.setShowMagnifier(false, 0);

            // Both mask modes use the same opaque green (alpha 255, green 255) for the mask
            // overlay.
            mEditImageActivity.mTordeRixView.setPaletteMaskColor(Color.argb(255, 0, 255, 0), 0);

            // The GL view is hidden while the mask is drawn or erased and shown again only in
            // palette mode.
            mEditImageActivity.mTordeRixView.setHiddenGLView(true);
        }
        else if (mEditModel == EditModel_Eraser)
        {
            mTitleTextView.setText("擦除调色遮罩");
            mMaskImageView.setSelected(false);
            mEraserImageView.setSelected(true);
            mEditImageActivity.mTordeRixView.setEditPaletteMaskModel(FPTordeRixView.EditMaskModel.EraseModel, 0);
            mEditImageActivity.mTordeRixView.setShowPaletteMaskView(true, 0);
            mEditImageActivity.mTordeRixView.setShowMagnifier(false, 0);

            mEditImageActivity.mTordeRixView.setPaletteMaskColor(Color.argb(255, 0, 255, 0), 0);

            mEditImageActivity.mTordeRixView.setHiddenGLView(true);
        }
        else if (mEditModel == EditModel_Palette)
        {
            mTitleTextView.setText("调节颜色");
            mMaskImageView.setSelected(false);
            mEraserImageView.setSelected(false);
            // Palette mode hides the mask view and shows the GL view. It leaves the edit mask
            // model, the mask color and the magnifier as the previous mode left them.
            mEditImageActivity.mTordeRixView.setShowPaletteMaskView(false, 0);

            mEditImageActivity.mTordeRixView.setHiddenGLView(false);
        }

        // These run for every call, even when the mode is unchanged, so each slider change event
        // triggers a refresh and relayout in the activity.
        mEditImageActivity.updateTordeRixViewModel();
        mEditImageActivity.makeConstraint();
    }

    public PaletteValueChangedListener getPaletteValueChangedListener() {
        return mPaletteValueChangedListener;
    }
    public void setPaletteValueChangedListener(PaletteValueChangedListener paletteValueChangedListener) {
        mPaletteValueChangedListener = paletteValueChangedListener;
    }

    /**
     * Writes values into the sliders and value labels with the same display formatting as the
     * slider handlers. It does not call setEditModel and does not itself call the listener.
     */
    public void setPaletteUIValue(float hue, float saturation,
                                  float lightness, float contrast)
    {
        mHueSliderView.setCurrentValue_only(hue);
        mHueValueTextView.setText(Integer.toString((int)hue));
        mSaturationSliderView.setCurrentValue_only(saturation);
        mSaturationValueTextView.setText(Integer.toString((int)(saturation * 100)));
        mLightnessSliderView.setCurrentValue_only(lightness);
        mLightnessValueTextView.setText(Integer.toString((int)(lightness * 100)));
        mContrastSliderView.setCurrentValue_only(contrast);
        mContrastValueTextView.setText(Integer.toString((int)(contrast)));
    }

    public void viewWillAppear()
    {
        // Loads the palette values to display for the current layer, marks keyframes on the first
        // timeline thumbnail, and puts the panel into palette mode.
        LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        PaletteKeyFrameInfo paletteKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mPaletteKeyFrameInfo;
        PaletteInfo paletteInfo;
        // With keyframes, their PTS list is shown on the thumbnail, and the values come from the
        // keyframe item looked up at the thumbnail's current PTS rather than from the layer's own
        // palette info.
        if (paletteKeyFrameInfo.existKeyFrame()) {
            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(
                    paletteKeyFrameInfo.getKeyFramePTSs());
            paletteInfo = paletteKeyFrameInfo.getKeyFrameItem(
                    mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS()
            ).getPaletteInfo();
        } else {
            // Passing null clears any keyframe marks left on the thumbnail, and the layer's single
            // palette info is used instead.
            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
            paletteInfo = currentLayerInfo.mPaletteInfo;
        }

        //先解结监听器
        PaletteValueChangedListener tempPaletteValueChangedListener = mPaletteValueChangedListener;
        // While the field is null, nothing that reads mPaletteValueChangedListener during
        // setPaletteUIValue can call it, so loading stored values is not reported back as a user
        // change. The saved reference is restored right after.
        mPaletteValueChangedListener = null;
        //设置UI值
        setPaletteUIValue(paletteInfo.dh, paletteInfo.ds, paletteInfo.dv, paletteInfo.dc);
        //重设监听器
        mPaletteValueChangedListener = tempPaletteValueChangedListener;

        // The panel always opens in palette mode, even if it was last left in mask or eraser mode.
        setEditModel(PaletteBottomToolView.EditModel_Palette);

        // A snapshot is requested only when the current layer has no bitmap. The result becomes
        // the mask view's background once the asynchronous callback fires, which may be after this
        // method returns.
        if (WindowInfo.shareWindowInfo().getCurrentLayerInfo().mBitmap == null) {
            mEditImageActivity.mTordeRixView.asynSnapshotBitmap(new FPTordeRixView.AsynSnapshotBitmapListener() {
                @Override
                public void asynSnapshotBitmap(Bitmap bitmap) {
                    mEditImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap, 0);
                }
            });
        }
    }
    public void viewDidAppear()
    {

    }

    /**
     * A fresh ConstraintSet is built rather than cloned from the layout, so only the constraints
     * listed here apply. Each row is 40dp tall: the tool row, four adjustment rows and the title
     * row stack to 240dp.
     */
    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        //region sub-Tool visible
        set.connect(mMaskImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // The mask button is a 40dp square, 10dp in from the left on the top row.
        set.constrainWidth(mMaskImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mMaskImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(mMaskImageView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The brush slider has no width of its own and takes the same horizontal span as the hue
        // slider on the row below.
        set.connect(mSliderView.getId(), ConstraintSet.LEFT, mHueSliderView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        set.connect(mSliderView.getId(), ConstraintSet.RIGHT, mHueSliderView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.connect(mSliderView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(mSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The eraser button mirrors the mask button, 10dp in from the right.
        set.connect(mEraserImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mEraserImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mEraserImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(mEraserImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //endregion

        //region hue
        set.connect(mHueHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mHueHintTextView.getId(), ConstraintTool.dpToPx(50, getContext()));
        // The hue row hangs from the eraser button's bottom, which is 40dp down because the top
        // row's items all start at the parent top.
        set.connect(mHueHintTextView.getId(), ConstraintSet.TOP, mEraserImageView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mHueHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        // The slider fills the gap between the 50dp hint and the 40dp value label, so its left
        // edge sits 10 + 50 + 6 = 66dp from the left and its right edge 10 + 40 + 6 = 56dp from
        // the right.
        set.connect(mHueSliderView.getId(), ConstraintSet.LEFT, mHueHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mHueSliderView.getId(), ConstraintSet.RIGHT, mHueValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mHueSliderView.getId(), ConstraintSet.TOP, mEraserImageView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mHueSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mHueValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mHueValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mHueValueTextView.getId(), ConstraintSet.TOP, mEraserImageView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mHueValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //endregion
        //region saturation
        set.connect(mSaturationHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mSaturationHintTextView.getId(), ConstraintTool.dpToPx(50, getContext()));
        // Each following row attaches its hint, slider and value label to the bottoms of the
        // matching views in the row above, so each column stacks on its own.
        set.connect(mSaturationHintTextView.getId(), ConstraintSet.TOP, mHueHintTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mSaturationHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mSaturationSliderView.getId(), ConstraintSet.LEFT, mHueHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mSaturationSliderView.getId(), ConstraintSet.RIGHT, mSaturationValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mSaturationSliderView.getId(), ConstraintSet.TOP, mHueSliderView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mSaturationSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mSaturationValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mSaturationValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mSaturationValueTextView.getId(), ConstraintSet.TOP, mHueValueTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mSaturationValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //endregion
        //region lightness
        set.connect(mLightnessHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mLightnessHintTextView.getId(), ConstraintTool.dpToPx(50, getContext()));
        set.connect(mLightnessHintTextView.getId(), ConstraintSet.TOP, mSaturationHintTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mLightnessHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mLightnessSliderView.getId(), ConstraintSet.LEFT, mLightnessHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mLightnessSliderView.getId(), ConstraintSet.RIGHT, mLightnessValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mLightnessSliderView.getId(), ConstraintSet.TOP, mSaturationSliderView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mLightnessSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mLightnessValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mLightnessValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mLightnessValueTextView.getId(), ConstraintSet.TOP, mSaturationValueTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mLightnessValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //endregion
        //region contrast
        set.connect(mContrastHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mContrastHintTextView.getId(), ConstraintTool.dpToPx(50, getContext()));
        set.connect(mContrastHintTextView.getId(), ConstraintSet.TOP, mLightnessHintTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mContrastHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mContrastSliderView.getId(), ConstraintSet.LEFT, mContrastHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mContrastSliderView.getId(), ConstraintSet.RIGHT, mContrastValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(mContrastSliderView.getId(), ConstraintSet.TOP, mLightnessSliderView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mContrastSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mContrastValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mContrastValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mContrastValueTextView.getId(), ConstraintSet.TOP, mLightnessValueTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mContrastValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //endregion

        //region title
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The split line, title and done button all start at the contrast slider's bottom, so the
        // 1dp line lies across the top of the title row.
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mContrastSliderView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // The title spans the full width less 10dp on each side, and its centered gravity keeps
        // the text in the middle beneath the done button's area.
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, mContrastSliderView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //endregion
        //region title-tool
        set.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mDoneView.getId(), ConstraintSet.TOP, mContrastSliderView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //endregion

        set.applyTo(this);
    }
}
