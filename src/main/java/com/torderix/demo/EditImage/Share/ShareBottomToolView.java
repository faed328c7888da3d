/*
 * Builds, entirely in code, a bottom panel of export settings. It has a row of four mutually
 * exclusive output formats, or in merge mode a row of two layer-combination choices. Below that
 * sit a six-stop resolution slider, a six-stop frame-rate slider and a title row with a done
 * control. The constructor creates and adds every child, and makeConstraint places them with a
 * ConstraintSet; a pre-draw listener reruns it so label widths follow the real view width.
 * setMergeLayers swaps which choice row is attached and shown. updateMaxQuality must run before
 * getCurrentWidth or getCurrentHeight, because it derives the capped maximum size those getters
 * scale from.
 */
package com.torderix.demo.EditImage.Share;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.SliderView;

/**
 * Every child is positioned through a ConstraintSet keyed by view id, so each child gets a
 * generated id before it is added. The chosen settings are held in three places: the selected flag
 * of the radio buttons, the slider positions, and mFPS.
 */
public class ShareBottomToolView extends ConstraintLayout {
    /**
     * Mode switch read in three places. It picks which choice row makeConstraint lays out and
     * shows, it makes every format click handler return early while true, and it makes every merge
     * click handler return early while false. It starts false, so the format row is the active one
     * until setMergeLayers(true) is called.
     */
    private boolean mIsMergeLayers = false;

    /**
     * Pixel-area cap of 1024*1024*9 = 9,437,184. updateMaxQuality shrinks the maximum export size
     * until its area fits under it. A square window, for example, first gets 4096x4096 =
     * 16,777,216 pixels, which is over the cap, and is reduced to 3072x3072, exactly 9,437,184.
     */
    private int mMaxPixel = 1024*1024*9;
    /**
     * Stays zero until updateMaxQuality fills it in. getCurrentWidth and getCurrentHeight divide
     * by these two fields and return them directly at the top stop, so the getters only give
     * meaningful sizes after that call.
     */
    private int mActualMaxWidth; // 当前支持的最大宽
    private int mActualMaxHeight; // 当前支持的最大高

    // 格式 - 图片JPG | PNG | PNG序列  视频（显示画面中间按钮文字：点击画面中间开始导出）
    private TextView mFormatHintTextView;
    /**
     * Selection among the four format buttons is kept exclusive only by the click handlers below;
     * nothing else in this class enforces it.
     */
    public RadioButton mJPGFormatButton;
    public TextView mJPGFormatTextView;
    public RadioButton mPNGFormatButton;
    public TextView mPNGFormatTextView;
    public RadioButton mPNGSequenceFormatButton;
    public TextView mPNGSequenceFormatTextView;
    public RadioButton mVideoFormatButton;
    public TextView mVideoFormatTextView;

    // 格式 - 视频时的合成类型
    private TextView mMergeLayerTypeHintTextView;
    /**
     * These two buttons share the same exclusive-selection pattern as the format row. Their
     * handlers act only while mIsMergeLayers is true.
     */
    public RadioButton mMergeForegroundOnlyButton;
    public TextView mMergeForegroundOnlyTextView;
    public RadioButton mMergeAllButton;
    public TextView mMergeAllTextView;

    // 输出质量（480P 720P 1080P 2k 3k 4k）Picture等比例输出
    private TextView mQualityHintTextView;
    /**
     * Its value is compared against the six segment positions to choose a resolution preset.
     * Nothing is cached when the slider moves.
     */
    public SliderView mQualitySliderView;
    private TextView m480pSegmentValueView;
    private TextView m720pSegmentValueView;
    private TextView m1080pSegmentValueView;
    private TextView m2kSegmentValueView;
    private TextView m3kSegmentValueView;
    private TextView m4kSegmentValueView;

    // 帧率（12帧 24帧 30帧 40帧 50帧 60帧）
    private TextView mFPSHintTextView;
    /**
     * Its segment index is translated into mFPS by the listener set in the constructor.
     */
    public SliderView mFPSSliderView;
    private TextView mFPS12SegmentValueView;
    private TextView mFPS24SegmentValueView;
    private TextView mFPS30SegmentValueView;
    private TextView mFPS40SegmentValueView;
    private TextView mFPS50SegmentValueView;
    private TextView mFPS60SegmentValueView;
    
    // 画面中央提示和分隔horizon线
    private View mTitleSplitLineView;
    public TextView mTitleTextView;
    public DoneView mDoneView;

    /**
     * 40 matches the frame-rate slider's starting value of 0.6. That is the fourth entry of its
     * segment array, and index 3 maps to 40 in the listener. updateMaxQuality later resets both
     * the slider and this field to 24.
     */
    private int mFPS = 40;
    public ShareView mShareView;

    public ShareBottomToolView(Context context) {
        super(context);

        // 格式 - 图片JPG | PNG | PNG序列  视频（显示画面中间按钮文字：点击画面中间开始导出）
        mFormatHintTextView = new TextView(context);
        // A generated id is needed because ConstraintSet.connect and constrainWidth address views
        // only by id. A child without one could not be placed by makeConstraint.
        mFormatHintTextView.setId(generateViewId());
        mFormatHintTextView.setText("格式");
        mFormatHintTextView.setTextColor(Color.WHITE);
        mFormatHintTextView.setTextSize(11);
        mFormatHintTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mFormatHintTextView);

        mJPGFormatButton = new RadioButton(context);
        mJPGFormatButton.setId(generateViewId());
        mJPGFormatButton.setSelected(false);
        addView(mJPGFormatButton);
        mJPGFormatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Format choices are ignored while merge mode is on. The row is also removed and
                // faded out then, so this guard covers clicks that still reach a detached or
                // transparent view.
                if(mIsMergeLayers){
                    return;
                }
                // Selecting this button and clearing the other three keeps exactly one format
                // selected. Every format handler, whether on a button or on its text label,
                // repeats this pattern, so tapping the label acts the same as tapping the button.
                mJPGFormatButton.setSelected(true);
                mPNGFormatButton.setSelected(false);
                mPNGSequenceFormatButton.setSelected(false);
                mVideoFormatButton.setSelected(false);
            }
        });

        mJPGFormatTextView = new TextView(context);
        mJPGFormatTextView.setId(generateViewId());
        mJPGFormatTextView.setText("JPG图片");
        mJPGFormatTextView.setTextColor(Color.WHITE);
        mJPGFormatTextView.setTextSize(11);
        mJPGFormatTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mJPGFormatTextView);
        mJPGFormatTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMergeLayers){
                    return;
                }
                mJPGFormatButton.setSelected(true);
                mPNGFormatButton.setSelected(false);
                mPNGSequenceFormatButton.setSelected(false);
                mVideoFormatButton.setSelected(false);
            }
        });

        mPNGFormatButton = new RadioButton(context);
        mPNGFormatButton.setId(generateViewId());
        mPNGFormatButton.setSelected(false);
        addView(mPNGFormatButton);
        mPNGFormatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMergeLayers){
                    return;
                }
                mJPGFormatButton.setSelected(false);
                mPNGFormatButton.setSelected(true);
                mPNGSequenceFormatButton.setSelected(false);
                mVideoFormatButton.setSelected(false);
            }
        });

        mPNGFormatTextView = new TextView(context);
        mPNGFormatTextView.setId(generateViewId());
        mPNGFormatTextView.setText("PNG图片");
        mPNGFormatTextView.setTextColor(Color.WHITE);
        mPNGFormatTextView.setTextSize(11);
        mPNGFormatTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mPNGFormatTextView);
        mPNGFormatTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMergeLayers){
                    return;
                }
                mJPGFormatButton.setSelected(false);
                mPNGFormatButton.setSelected(true);
                mPNGSequenceFormatButton.setSelected(false);
                mVideoFormatButton.setSelected(false);
            }
        });

        mPNGSequenceFormatButton = new RadioButton(context);
        mPNGSequenceFormatButton.setId(generateViewId());
        mPNGSequenceFormatButton.setSelected(false);
        addView(mPNGSequenceFormatButton);
        mPNGSequenceFormatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMergeLayers){
                    return;
                }
                mJPGFormatButton.setSelected(false);
                mPNGFormatButton.setSelected(false);
                mPNGSequenceFormatButton.setSelected(true);
                mVideoFormatButton.setSelected(false);
            }
        });

        mPNGSequenceFormatTextView = new TextView(context);
        mPNGSequenceFormatTextView.setId(generateViewId());
        mPNGSequenceFormatTextView.setText("PNG序列");
        mPNGSequenceFormatTextView.setTextColor(Color.WHITE);
        mPNGSequenceFormatTextView.setTextSize(11);
        mPNGSequenceFormatTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mPNGSequenceFormatTextView);
        mPNGSequenceFormatTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMergeLayers){
                    return;
                }
                mJPGFormatButton.setSelected(false);
                mPNGFormatButton.setSelected(false);
                mPNGSequenceFormatButton.setSelected(true);
                mVideoFormatButton.setSelected(false);
            }
        });

        mVideoFormatButton = new RadioButton(context);
        mVideoFormatButton.setId(generateViewId());
        // Video is the only format button that starts selected, which makes the one-of-four rule
        // hold before any click.
        mVideoFormatButton.setSelected(true);
        addView(mVideoFormatButton);
        mVideoFormatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMergeLayers){
                    return;
                }
                mJPGFormatButton.setSelected(false);
                mPNGFormatButton.setSelected(false);
                mPNGSequenceFormatButton.setSelected(false);
                mVideoFormatButton.setSelected(true);
            }
        });

        mVideoFormatTextView = new TextView(context);
        mVideoFormatTextView.setId(generateViewId());
        mVideoFormatTextView.setText("视频");
        mVideoFormatTextView.setTextColor(Color.WHITE);
        mVideoFormatTextView.setTextSize(11);
        mVideoFormatTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mVideoFormatTextView);
        mVideoFormatTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMergeLayers){
                    return;
                }
                mJPGFormatButton.setSelected(false);
                mPNGFormatButton.setSelected(false);
                mPNGSequenceFormatButton.setSelected(false);
                mVideoFormatButton.setSelected(true);
            }
        });

        // 格式 - 视频时的合成类型
        mMergeLayerTypeHintTextView = new TextView(context);
        mMergeLayerTypeHintTextView.setId(generateViewId());
        mMergeLayerTypeHintTextView.setText("合成类型");
        mMergeLayerTypeHintTextView.setTextColor(Color.WHITE);
        mMergeLayerTypeHintTextView.setTextSize(11);
        mMergeLayerTypeHintTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mMergeLayerTypeHintTextView);

        mMergeForegroundOnlyButton = new RadioButton(context);
        mMergeForegroundOnlyButton.setId(generateViewId());
        mMergeForegroundOnlyButton.setSelected(false);
        addView(mMergeForegroundOnlyButton);
        mMergeForegroundOnlyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the reverse of the format guard: merge-type choices respond only while
                // merge mode is on.
                if(!mIsMergeLayers){
                    return;
                }
                // This makes the two merge buttons exclusive in the same way the format buttons
                // are. The other three merge handlers mirror it.
                mMergeForegroundOnlyButton.setSelected(true);
                mMergeAllButton.setSelected(false);
            }
        });

        mMergeForegroundOnlyTextView = new TextView(context);
        mMergeForegroundOnlyTextView.setId(generateViewId());
        mMergeForegroundOnlyTextView.setText("只合成前景为视频");
        mMergeForegroundOnlyTextView.setTextColor(Color.WHITE);
        mMergeForegroundOnlyTextView.setTextSize(11);
        mMergeForegroundOnlyTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mMergeForegroundOnlyTextView);
        mMergeForegroundOnlyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mIsMergeLayers){
                    return;
                }
                mMergeForegroundOnlyButton.setSelected(true);
                mMergeAllButton.setSelected(false);
            }
        });

        mMergeAllButton = new RadioButton(context);
        mMergeAllButton.setId(generateViewId());
        // Combining all layers is the default merge choice, so one of the two merge buttons is
        // selected from the start.
        mMergeAllButton.setSelected(true);
        addView(mMergeAllButton);
        mMergeAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mIsMergeLayers){
                    return;
                }
                mMergeForegroundOnlyButton.setSelected(false);
                mMergeAllButton.setSelected(true);
            }
        });

        mMergeAllTextView = new TextView(context);
        mMergeAllTextView.setId(generateViewId());
        mMergeAllTextView.setText("合成前景+背景为视频");
        mMergeAllTextView.setTextColor(Color.WHITE);
        mMergeAllTextView.setTextSize(11);
        mMergeAllTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mMergeAllTextView);
        mMergeAllTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mIsMergeLayers){
                    return;
                }
                mMergeForegroundOnlyButton.setSelected(false);
                mMergeAllButton.setSelected(true);
            }
        });

        // 输出质量（480P 720P 1080P 2k 3k 4k）Picture等比例输出
        mQualityHintTextView = new TextView(context);
        mQualityHintTextView.setId(generateViewId());
        mQualityHintTextView.setText("分辨率");
        mQualityHintTextView.setTextColor(Color.WHITE);
        mQualityHintTextView.setTextSize(11);
        mQualityHintTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mQualityHintTextView);

        mQualitySliderView = new SliderView(context);
        mQualitySliderView.setId(generateViewId());
        // There are six evenly spaced stops from 0 to 1, one for each resolution label below.
        // getCurrentWidth and getCurrentHeight compare the slider value against exactly these
        // numbers (0, 0.2, 0.4, 0.6, 0.8, 1.0).
        mQualitySliderView.setSegmentXArray(new float[]{0, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f});
        addView(mQualitySliderView);
        mQualitySliderView.setOnSegmentChangedListener(new SliderView.OnSegmentChangedListener() {
            @Override
            public void segmentIndexChanged(int index) {

            }

            @Override
            public void onDefaultSegmentIndexChanged() {

            }
        });

        m480pSegmentValueView = new TextView(context);
        m480pSegmentValueView.setId(generateViewId());
        m480pSegmentValueView.setText("480P");
        m480pSegmentValueView.setTextColor(Color.WHITE);
        m480pSegmentValueView.setTextSize(11);
        // The first label is left-aligned and the last (4K) right-aligned, so they sit flush with
        // the slider ends. The four middle labels are centred so they fall under the inner stops;
        // makeConstraint gives the end labels half the width of the middle ones to match.
        m480pSegmentValueView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(m480pSegmentValueView);

        m720pSegmentValueView = new TextView(context);
        m720pSegmentValueView.setId(generateViewId());
        m720pSegmentValueView.setText("720P");
        m720pSegmentValueView.setTextColor(Color.WHITE);
        m720pSegmentValueView.setTextSize(11);
        m720pSegmentValueView.setGravity(Gravity.CENTER);
        addView(m720pSegmentValueView);

        m1080pSegmentValueView = new TextView(context);
        m1080pSegmentValueView.setId(generateViewId());
        m1080pSegmentValueView.setText("1080P");
        m1080pSegmentValueView.setTextColor(Color.WHITE);
        m1080pSegmentValueView.setTextSize(11);
        m1080pSegmentValueView.setGravity(Gravity.CENTER);
        addView(m1080pSegmentValueView);

        m2kSegmentValueView = new TextView(context);
        m2kSegmentValueView.setId(generateViewId());
        m2kSegmentValueView.setText("2K");
        m2kSegmentValueView.setTextColor(Color.WHITE);
        m2kSegmentValueView.setTextSize(11);
        m2kSegmentValueView.setGravity(Gravity.CENTER);
        addView(m2kSegmentValueView);

        m3kSegmentValueView = new TextView(context);
        m3kSegmentValueView.setId(generateViewId());
        m3kSegmentValueView.setText("3K");
        m3kSegmentValueView.setTextColor(Color.WHITE);
        m3kSegmentValueView.setTextSize(11);
        m3kSegmentValueView.setGravity(Gravity.CENTER);
        addView(m3kSegmentValueView);

        m4kSegmentValueView = new TextView(context);
        m4kSegmentValueView.setId(generateViewId());
        m4kSegmentValueView.setText("4K");
        m4kSegmentValueView.setTextColor(Color.WHITE);
        m4kSegmentValueView.setTextSize(11);
        m4kSegmentValueView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        addView(m4kSegmentValueView);

        // 帧率（12帧 24帧 30帧 40帧 50帧 60帧）
        mFPSHintTextView = new TextView(context);
        mFPSHintTextView.setId(generateViewId());
        mFPSHintTextView.setText("帧率");
        mFPSHintTextView.setTextColor(Color.WHITE);
        mFPSHintTextView.setTextSize(11);
        mFPSHintTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mFPSHintTextView);

        mFPSSliderView = new SliderView(context);
        mFPSSliderView.setId(generateViewId());
        mFPSSliderView.setSegmentXArray(new float[]{0, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f});
        // A starting value of 0.6 selects the fourth stop, which matches the initial mFPS of 40.
        // If one of these two changes, the other must change with it.
        mFPSSliderView.setCurrentValue(0.6f);
        addView(mFPSSliderView);
        mFPSSliderView.setOnSegmentChangedListener(new SliderView.OnSegmentChangedListener() {
            @Override
            public void segmentIndexChanged(int index) {
                // Maps segment index 0 to 5 onto 12, 24, 30, 40, 50 and 60 fps, matching the
                // labels created below. A negative index or one above 5 leaves mFPS at its
                // previous value.
                if(index >= 0){
                    if(index == 0){
                        mFPS = 12;
                    }else if(index == 1){
                        mFPS = 24;
                    }else if(index == 2){
                        mFPS = 30;
                    }else if(index == 3){
                        mFPS = 40;
                    }else if(index == 4){
                        mFPS = 50;
                    }else if(index == 5){
                        mFPS = 60;
                    }
                }
            }

            @Override
            public void onDefaultSegmentIndexChanged() {

            }
        });

        mFPS12SegmentValueView = new TextView(context);
        mFPS12SegmentValueView.setId(generateViewId());
        mFPS12SegmentValueView.setText("12");
        mFPS12SegmentValueView.setTextColor(Color.WHITE);
        mFPS12SegmentValueView.setTextSize(11);
        mFPS12SegmentValueView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(mFPS12SegmentValueView);

        mFPS24SegmentValueView = new TextView(context);
        mFPS24SegmentValueView.setId(generateViewId());
        mFPS24SegmentValueView.setText("24");
        mFPS24SegmentValueView.setTextColor(Color.WHITE);
        mFPS24SegmentValueView.setTextSize(11);
        mFPS24SegmentValueView.setGravity(Gravity.CENTER);
        addView(mFPS24SegmentValueView);

        mFPS30SegmentValueView = new TextView(context);
        mFPS30SegmentValueView.setId(generateViewId());
        mFPS30SegmentValueView.setText("30");
        mFPS30SegmentValueView.setTextColor(Color.WHITE);
        mFPS30SegmentValueView.setTextSize(11);
        mFPS30SegmentValueView.setGravity(Gravity.CENTER);
        addView(mFPS30SegmentValueView);

        mFPS40SegmentValueView = new TextView(context);
        mFPS40SegmentValueView.setId(generateViewId());
        mFPS40SegmentValueView.setText("40");
        mFPS40SegmentValueView.setTextColor(Color.WHITE);
        mFPS40SegmentValueView.setTextSize(11);
        mFPS40SegmentValueView.setGravity(Gravity.CENTER);
        addView(mFPS40SegmentValueView);

        mFPS50SegmentValueView = new TextView(context);
        mFPS50SegmentValueView.setId(generateViewId());
        mFPS50SegmentValueView.setText("50");
        mFPS50SegmentValueView.setTextColor(Color.WHITE);
        mFPS50SegmentValueView.setTextSize(11);
        mFPS50SegmentValueView.setGravity(Gravity.CENTER);
        addView(mFPS50SegmentValueView);

        mFPS60SegmentValueView = new TextView(context);
        mFPS60SegmentValueView.setId(generateViewId());
        mFPS60SegmentValueView.setText("60");
        mFPS60SegmentValueView.setTextColor(Color.WHITE);
        mFPS60SegmentValueView.setTextSize(11);
        mFPS60SegmentValueView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        addView(mFPS60SegmentValueView);

        // 画面中央提示和分隔horizon线
        mTitleSplitLineView = new View(context);
        // A dark grey line; makeConstraint gives it a height of 1dp and stretches it edge to edge
        // above the title row.
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(generateViewId());
        mTitleTextView = new TextView(context);
        mTitleTextView.setId(generateViewId());
        mTitleTextView.setText("点击画面中间开始导出");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(generateViewId());
        addView(mDoneView);

        // The line is added after the title and DoneView, so it comes later in the child order.
        // Its id was assigned earlier, before the title existed.
        addView(mTitleSplitLineView);
        // The first layout pass runs while getWidth() is still 0. The slider label widths computed
        // here are therefore replaced once the pre-draw listener runs with the measured width.
        makeConstraint();

        // Rebuilds and reapplies all constraints before each draw pass of this view tree. This is
        // how the segment label widths come to depend on the real width, and how a mode change is
        // reflected. Returning true lets the draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    /**
     * Switches between format mode and merge mode. It detaches one choice row and attaches the
     * other, changes the title text, and relays out the panel.
     */
    public void setMergeLayers(boolean isMergeLayers){
        // Assigned before any view work so that both makeConstraint and the click guards see the
        // new mode.
        mIsMergeLayers = isMergeLayers;
        if(isMergeLayers){
            // Each removeView and addView is wrapped on its own so one failure does not stop the
            // others. addView throws IllegalStateException for a child that already has a parent.
            // The constructor attaches both rows, so a first call with false hits that on every
            // format view; the exception is swallowed and the view stays where it is.
            try {
                removeView(mFormatHintTextView);
            }catch (Exception e){}
            try {
                removeView(mJPGFormatButton);
            }catch (Exception e){}
            try {
                removeView(mJPGFormatTextView);
            }catch (Exception e){}
            try {
                removeView(mPNGFormatButton);
            }catch (Exception e){}
            try {
                removeView(mPNGFormatTextView);
            }catch (Exception e){}
            try {
                removeView(mPNGSequenceFormatButton);
            }catch (Exception e){}
            try {
                removeView(mPNGSequenceFormatTextView);
            }catch (Exception e){}
            try {
                removeView(mVideoFormatButton);
            }catch (Exception e){}
            try {
                removeView(mVideoFormatTextView);
            }catch (Exception e){}

            // Views added again go to the end of the child list. Their ids are unchanged, so the
            // constraints built by makeConstraint still find them.
            try {
                addView(mMergeLayerTypeHintTextView);
            }catch (Exception e){}
            try {
                addView(mMergeForegroundOnlyButton);
            }catch (Exception e){}
            try {
                addView(mMergeForegroundOnlyTextView);
            }catch (Exception e){}
            try {
                addView(mMergeAllButton);
            }catch (Exception e){}
            try {
                addView(mMergeAllTextView);
            }catch (Exception e){}

            // In merge mode the centre prompt refers to composing a video instead of exporting.
            mTitleTextView.setText("点击画面中间开始合成视频");
        }else{
            try {
                addView(mFormatHintTextView);
            }catch (Exception e){}
            try {
                addView(mJPGFormatButton);
            }catch (Exception e){}
            try {
                addView(mJPGFormatTextView);
            }catch (Exception e){}
            try {
                addView(mPNGFormatButton);
            }catch (Exception e){}
            try {
                addView(mPNGFormatTextView);
            }catch (Exception e){}
            try {
                addView(mPNGSequenceFormatButton);
            }catch (Exception e){}
            try {
                addView(mPNGSequenceFormatTextView);
            }catch (Exception e){}
            try {
                addView(mVideoFormatButton);
            }catch (Exception e){}
            try {
                addView(mVideoFormatTextView);
            }catch (Exception e){}

            // Removing the merge row here leaves only the format row attached, even when both were
            // attached since construction.
            try {
                removeView(mMergeLayerTypeHintTextView);
            }catch (Exception e){}
            try {
                removeView(mMergeForegroundOnlyButton);
            }catch (Exception e){}
            try {
                removeView(mMergeForegroundOnlyTextView);
            }catch (Exception e){}
            try {
                removeView(mMergeAllButton);
            }catch (Exception e){}
            try {
                removeView(mMergeAllTextView);
            }catch (Exception e){}

            mTitleTextView.setText("点击画面中间开始导出视频");
        }

        // Relays out immediately rather than waiting for the next draw. The quality row's top
        // anchor moves to whichever hint label is now attached.
        makeConstraint();
    }

    /**
     * Returns the export width for the current resolution stop. Each preset (480, 720, 1080, 2048,
     * 3072) applies to the longer side, and the shorter side is scaled by the aspect ratio of the
     * capped maximum size. Example: with a max of 4096x2304 at stop 0.2, the width is the longer
     * side and gets 720. With a max of 2304x4096, the width becomes (int)(720 * 2304/4096f) = 405.
     */
    public int getCurrentWidth(){
        // Fallback when the slider value matches none of the six stops within the tolerance.
        int ret = 1080;
        // Floats such as 0.2f are not exact, so each stop is matched within 0.00001 rather than
        // with ==.
        if(Math.abs(mQualitySliderView.getCurrentValue() - 0) < 0.00001){
            if(mActualMaxWidth > mActualMaxHeight){
                ret = 480;
            }else{
                // Taken when width is less than or equal to height. A square maximum lands here
                // with a ratio of 1, for example 480 * 1 = 480.
                ret = (int)(480 * (mActualMaxWidth/(float)mActualMaxHeight));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.2f) < 0.00001){
            if(mActualMaxWidth > mActualMaxHeight){
                ret = 720;
            }else{
                ret = (int)(720 * (mActualMaxWidth/(float)mActualMaxHeight));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.4f) < 0.00001){
            if(mActualMaxWidth > mActualMaxHeight){
                ret = 1080;
            }else{
                ret = (int)(1080 * (mActualMaxWidth/(float)mActualMaxHeight));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.6f) < 0.00001){
            // The 2K and 3K stops use 2048 and 3072 rather than multiples of 1000.
            if(mActualMaxWidth > mActualMaxHeight){
                ret = 2048;
            }else{
                ret = (int)(2048 * (mActualMaxWidth/(float)mActualMaxHeight));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.8f) < 0.00001){
            if(mActualMaxWidth > mActualMaxHeight){
                ret = 3072;
            }else{
                ret = (int)(3072 * (mActualMaxWidth/(float)mActualMaxHeight));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 1.0f) < 0.00001){
            // The top stop skips the presets and returns the capped maximum width from
            // updateMaxQuality unchanged, for example 3072 for a square window.
            ret = mActualMaxWidth;
        }

        return ret;
    }

    /**
     * Mirror of getCurrentWidth with width and height swapped, so the two getters together give an
     * aspect-correct size. Example: for a 4096x2304 max at stop 0.2, the height is not the longer
     * side, so it is (int)(720 * 2304/4096f) = 405, giving 720x405 together with the width getter.
     */
    public int getCurrentHeight(){
        int ret = 1080;
        if(Math.abs(mQualitySliderView.getCurrentValue() - 0) < 0.00001){
            // A strict comparison, so a square maximum uses the scaled branch with a ratio of 1,
            // the same as in getCurrentWidth.
            if(mActualMaxHeight > mActualMaxWidth){
                ret = 480;
            }else{
                ret = (int)(480 * (mActualMaxHeight/(float)mActualMaxWidth));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.2f) < 0.00001){
            if(mActualMaxHeight > mActualMaxWidth){
                ret = 720;
            }else{
                ret = (int)(720 * (mActualMaxHeight/(float)mActualMaxWidth));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.4f) < 0.00001){
            if(mActualMaxHeight > mActualMaxWidth){
                ret = 1080;
            }else{
                ret = (int)(1080 * (mActualMaxHeight/(float)mActualMaxWidth));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.6f) < 0.00001){
            if(mActualMaxHeight > mActualMaxWidth){
                ret = 2048;
            }else{
                ret = (int)(2048 * (mActualMaxHeight/(float)mActualMaxWidth));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 0.8f) < 0.00001){
            if(mActualMaxHeight > mActualMaxWidth){
                ret = 3072;
            }else{
                ret = (int)(3072 * (mActualMaxHeight/(float)mActualMaxWidth));
            }
        }
        else if(Math.abs(mQualitySliderView.getCurrentValue() - 1.0f) < 0.00001){
            // At the top stop the height is the capped maximum height, paired with mActualMaxWidth
            // from the width getter.
            ret = mActualMaxHeight;
        }

        return ret;
    }

    /**
     * Returns the value last set by the segment listener or by updateMaxQuality, not a fresh
     * reading of the slider.
     */
    public int getCurrentFPS(){
        return mFPS;
    }

    /**
     * Computes the largest allowed export size from the shared window aspect. It then resets the
     * resolution slider to its 720P stop and the frame-rate slider and mFPS to 24. Call it before
     * reading sizes from the getters.
     */
    public void updateMaxQuality(){
        float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        // The longer side is fixed at 4096 and the other follows the aspect. Example: an aspect of
        // 16/9 gives 4096 wide and (int)(4096 * 9/16) = 2304 high.
        if(windowAspect > 1){ // 宽 > 高
            mActualMaxWidth = 4096;
            mActualMaxHeight = (int)(mActualMaxWidth*(1.0/windowAspect));
        }else{ // 宽 < 高
            mActualMaxHeight = 4096;
            mActualMaxWidth = (int)(mActualMaxHeight * (windowAspect));
        }
        // The ratio is taken from the integer sizes after truncation, so the reduced size below
        // keeps the same shape as the first result.
        double aspect = mActualMaxWidth/(double)mActualMaxHeight;
        // Only shrinks when the area exceeds the cap, strictly. 4096x2304 has an area of
        // 9,437,184, equal to the cap, so it is kept as it is.
        if(mActualMaxWidth * mActualMaxHeight > mMaxPixel){
            // Since width = aspect * height, the area is aspect * height squared. Setting that to
            // the cap gives height = sqrt(cap / aspect). Truncating both sides to int keeps the
            // area at or below the cap; for a square, sqrt(9,437,184) = 3072, so the size is
            // 3072x3072.
            mActualMaxHeight = (int)Math.sqrt(mMaxPixel / aspect);
            mActualMaxWidth = (int)(mActualMaxHeight * aspect);
        }

        // A 0 to 1 range matches the segment array, whose stops run from 0 to 1.
        mQualitySliderView.setMinValue(0);
        mQualitySliderView.setMaxValue(1);
        // Starts the resolution at the second stop (0.2), which the getters map to the 720 preset.
        mQualitySliderView.setCurrentValue_only(0.2f);
        // The frame-rate slider also moves to its second stop (0.2), index 1. mFPS is set to 24
        // directly, so it agrees with that position whether or not the listener fires.
        mFPSSliderView.setCurrentValue_only(0.2f);
        mFPS = 24;
    }

    /**
     * Builds a fresh ConstraintSet for the whole panel from top to bottom: choice row, resolution
     * row with labels, frame-rate row with labels, then the split line and title row. It applies
     * the set, then sets the alpha of both choice rows to match the mode. The constructor, the
     * pre-draw listener and setMergeLayers all call it.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        /**
         * 格式 - 图片JPG | PNG | PNG序列  视频（显示画面中间按钮文字：点击画面中间开始导出）
         */
        float maxLabelWidth = 0;
        // The label column width is the widest of the three row labels (the active top hint, "分辨率"
        // and "帧率"), measured with each label's paint plus 2dp. Sharing this width lines up both
        // sliders and both choice rows at the same x position.
        if(mIsMergeLayers){
            maxLabelWidth = mMergeLayerTypeHintTextView.getPaint().measureText(mMergeLayerTypeHintTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        }else{
            maxLabelWidth = mFormatHintTextView.getPaint().measureText(mFormatHintTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        }

        float qualityHintTextWidth = mQualityHintTextView.getPaint().measureText(mQualityHintTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        if(maxLabelWidth < qualityHintTextWidth){
            maxLabelWidth = qualityHintTextWidth;
        }

        float fpsHintTextWidth = mFPSHintTextView.getPaint().measureText(mFPSHintTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        if(maxLabelWidth < fpsHintTextWidth){
            maxLabelWidth = fpsHintTextWidth;
        }

        // 5dp is the gap between a text label and the next button or slider, and 30dp is the side
        // margin used on both edges.
        float separatePixel = ConstraintTool.dpToPx(5, getContext());
        float margin = ConstraintTool.dpToPx(30, getContext());

        // 格式 - 图片JPG | PNG | PNG序列  视频（显示画面中间按钮文字：点击画面中间开始导出）
        // 合成图层类型
        if(mIsMergeLayers){
            // The merge row is a left-to-right chain along the top edge: hint at the label column
            // width, a 13dp button, its text at its measured width plus 2dp, a 5dp gap, then the
            // second button and its text. Every element in the row is 40dp tall.
            constraintSet.connect(mMergeLayerTypeHintTextView.getId(), ConstraintSet.LEFT, LayoutParams.PARENT_ID, ConstraintSet.LEFT, (int) margin);
            constraintSet.constrainWidth(mMergeLayerTypeHintTextView.getId(), (int)maxLabelWidth);
            constraintSet.connect(mMergeLayerTypeHintTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mMergeLayerTypeHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mMergeForegroundOnlyButton.getId(), ConstraintSet.LEFT, mMergeLayerTypeHintTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.constrainWidth(mMergeForegroundOnlyButton.getId(), ConstraintTool.dpToPx(13, getContext()));
            constraintSet.connect(mMergeForegroundOnlyButton.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mMergeForegroundOnlyButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            float mergeForegroundOnlyTextWidth = mMergeForegroundOnlyTextView.getPaint().measureText(mMergeForegroundOnlyTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
            constraintSet.connect(mMergeForegroundOnlyTextView.getId(), ConstraintSet.LEFT, mMergeForegroundOnlyButton.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mMergeForegroundOnlyTextView.getId(), (int)mergeForegroundOnlyTextWidth);
            constraintSet.connect(mMergeForegroundOnlyTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mMergeForegroundOnlyTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mMergeAllButton.getId(), ConstraintSet.LEFT, mMergeForegroundOnlyTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.constrainWidth(mMergeAllButton.getId(), ConstraintTool.dpToPx(13, getContext()));
            constraintSet.connect(mMergeAllButton.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mMergeAllButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            float mergeAllTextWidth = mMergeAllTextView.getPaint().measureText(mMergeAllTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
            constraintSet.connect(mMergeAllTextView.getId(), ConstraintSet.LEFT, mMergeAllButton.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mMergeAllTextView.getId(), (int)mergeAllTextWidth);
            constraintSet.connect(mMergeAllTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mMergeAllTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }else{
            // Same chain as the merge row, but with four button and text pairs. Each text width is
            // measured, so changing a label's text also changes where every later item in the row
            // sits.
            constraintSet.connect(mFormatHintTextView.getId(), ConstraintSet.LEFT, LayoutParams.PARENT_ID, ConstraintSet.LEFT, (int) margin);
            constraintSet.constrainWidth(mFormatHintTextView.getId(), (int)maxLabelWidth);
            constraintSet.connect(mFormatHintTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mFormatHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mJPGFormatButton.getId(), ConstraintSet.LEFT, mFormatHintTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.constrainWidth(mJPGFormatButton.getId(), ConstraintTool.dpToPx(13, getContext()));
            constraintSet.connect(mJPGFormatButton.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mJPGFormatButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            float jpgFormatTextWidth = mJPGFormatTextView.getPaint().measureText(mJPGFormatTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
            constraintSet.connect(mJPGFormatTextView.getId(), ConstraintSet.LEFT, mJPGFormatButton.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mJPGFormatTextView.getId(), (int)jpgFormatTextWidth);
            constraintSet.connect(mJPGFormatTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mJPGFormatTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mPNGFormatButton.getId(), ConstraintSet.LEFT, mJPGFormatTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.constrainWidth(mPNGFormatButton.getId(), ConstraintTool.dpToPx(13, getContext()));
            constraintSet.connect(mPNGFormatButton.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mPNGFormatButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            float pngFormatTextWidth = mPNGFormatTextView.getPaint().measureText(mPNGFormatTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
            constraintSet.connect(mPNGFormatTextView.getId(), ConstraintSet.LEFT, mPNGFormatButton.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mPNGFormatTextView.getId(), (int)pngFormatTextWidth);
            constraintSet.connect(mPNGFormatTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mPNGFormatTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mPNGSequenceFormatButton.getId(), ConstraintSet.LEFT, mPNGFormatTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.constrainWidth(mPNGSequenceFormatButton.getId(), ConstraintTool.dpToPx(13, getContext()));
            constraintSet.connect(mPNGSequenceFormatButton.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mPNGSequenceFormatButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            float pngSequenceFormatTextWidth = mPNGSequenceFormatTextView.getPaint().measureText(mPNGSequenceFormatTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
            constraintSet.connect(mPNGSequenceFormatTextView.getId(), ConstraintSet.LEFT, mPNGSequenceFormatButton.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mPNGSequenceFormatTextView.getId(), (int)pngSequenceFormatTextWidth);
            constraintSet.connect(mPNGSequenceFormatTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mPNGSequenceFormatTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mVideoFormatButton.getId(), ConstraintSet.LEFT, mPNGSequenceFormatTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.constrainWidth(mVideoFormatButton.getId(), ConstraintTool.dpToPx(13, getContext()));
            constraintSet.connect(mVideoFormatButton.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mVideoFormatButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            float videoFormatTextWidth = mVideoFormatTextView.getPaint().measureText(mVideoFormatTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
            constraintSet.connect(mVideoFormatTextView.getId(), ConstraintSet.LEFT, mVideoFormatButton.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mVideoFormatTextView.getId(), (int)videoFormatTextWidth);
            constraintSet.connect(mVideoFormatTextView.getId(), ConstraintSet.TOP, LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mVideoFormatTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        /**
         * 输出质量（480P 720P 1080P 2k 3k 4k）Picture等比例输出
         */
        {
            // The resolution label shares the left margin and the column width of the top hint, so
            // the labels stack in one column.
            constraintSet.connect(mQualityHintTextView.getId(), ConstraintSet.LEFT, LayoutParams.PARENT_ID, ConstraintSet.LEFT, (int) margin);
            constraintSet.constrainWidth(mQualityHintTextView.getId(), (int)maxLabelWidth);
            // Anchored below whichever top hint belongs to the current mode, which setMergeLayers
            // keeps attached.
            if(mIsMergeLayers){
                constraintSet.connect(mQualityHintTextView.getId(), ConstraintSet.TOP, mMergeLayerTypeHintTextView.getId(), ConstraintSet.BOTTOM, 0);
            }else{
                constraintSet.connect(mQualityHintTextView.getId(), ConstraintSet.TOP, mFormatHintTextView.getId(), ConstraintSet.BOTTOM, 0);
            }
            constraintSet.constrainHeight(mQualityHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            // The slider stretches from 5dp past the label column to 30dp from the right edge. Its
            // top is tied to the label's top, so both share the same 40dp row.
            constraintSet.connect(mQualitySliderView.getId(), ConstraintSet.LEFT, mQualityHintTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.connect(mQualitySliderView.getId(), ConstraintSet.RIGHT, LayoutParams.PARENT_ID, ConstraintSet.RIGHT, (int) margin);
            constraintSet.connect(mQualitySliderView.getId(), ConstraintSet.TOP, mQualityHintTextView.getId(), ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mQualitySliderView.getId(), ConstraintTool.dpToPx(40, getContext()));

            // The slider width is split into five gaps between the six stops. Example: a width of
            // 1080px, 90px margins, a 100px label and a 15px gap give (1080 - 90 - 100 - 15 - 90)
            // / 5 = 157. While the width is still 0 during construction, this comes out negative
            // until the pre-draw pass recomputes it.
            int eachSegmentWidth = (getWidth() - (int) margin - (int)maxLabelWidth - (int)separatePixel - (int) margin) / 5;
            constraintSet.connect(m480pSegmentValueView.getId(), ConstraintSet.LEFT, mQualitySliderView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            // The first label gets half a segment (78px in the example) and each middle label a
            // full one (157). Each middle label then centres on a stop: the 720P label spans 78 to
            // 235, centred near 157, which is 0.2 of the 785px slider.
            constraintSet.constrainWidth(m480pSegmentValueView.getId(), (int) (eachSegmentWidth/2f));
            constraintSet.connect(m480pSegmentValueView.getId(), ConstraintSet.TOP, mQualitySliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(m480pSegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(m720pSegmentValueView.getId(), ConstraintSet.LEFT, m480pSegmentValueView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainWidth(m720pSegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(m720pSegmentValueView.getId(), ConstraintSet.TOP, mQualitySliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(m720pSegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(m1080pSegmentValueView.getId(), ConstraintSet.LEFT, m720pSegmentValueView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(m1080pSegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(m1080pSegmentValueView.getId(), ConstraintSet.TOP, mQualitySliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(m1080pSegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(m2kSegmentValueView.getId(), ConstraintSet.LEFT, m1080pSegmentValueView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(m2kSegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(m2kSegmentValueView.getId(), ConstraintSet.TOP, mQualitySliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(m2kSegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(m3kSegmentValueView.getId(), ConstraintSet.LEFT, m2kSegmentValueView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(m3kSegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(m3kSegmentValueView.getId(), ConstraintSet.TOP, mQualitySliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(m3kSegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            // The last label is pinned to the slider's right edge instead of joining the chain.
            // Its half width matches the first label's, so it ends exactly at the 1.0 stop.
            constraintSet.connect(m4kSegmentValueView.getId(), ConstraintSet.RIGHT, mQualitySliderView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainWidth(m4kSegmentValueView.getId(), (int) (eachSegmentWidth/2f));
            constraintSet.connect(m4kSegmentValueView.getId(), ConstraintSet.TOP, mQualitySliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(m4kSegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));
        }

        /**
         * 帧率（12帧 24帧 30帧 40帧 50帧 60帧）
         */
        {
            constraintSet.connect(mFPSHintTextView.getId(), ConstraintSet.LEFT, LayoutParams.PARENT_ID, ConstraintSet.LEFT, (int) margin);
            constraintSet.constrainWidth(mFPSHintTextView.getId(), (int)maxLabelWidth);
            // The frame-rate row hangs below the 15dp-high resolution label strip, measured from
            // the 4K label, which shares that strip's top and height.
            constraintSet.connect(mFPSHintTextView.getId(), ConstraintSet.TOP, m4kSegmentValueView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mFPSHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mFPSSliderView.getId(), ConstraintSet.LEFT, mFPSHintTextView.getId(), ConstraintSet.RIGHT, (int) separatePixel);
            constraintSet.connect(mFPSSliderView.getId(), ConstraintSet.RIGHT, LayoutParams.PARENT_ID, ConstraintSet.RIGHT, (int) margin);
            constraintSet.connect(mFPSSliderView.getId(), ConstraintSet.TOP, mFPSHintTextView.getId(), ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mFPSSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));

            // Uses the same formula as the resolution row, because the frame-rate slider spans the
            // same horizontal range between the label column and the right margin.
            int eachSegmentWidth = (getWidth() - (int) margin - (int)maxLabelWidth - (int)separatePixel - (int) margin) / 5;
            constraintSet.connect(mFPS12SegmentValueView.getId(), ConstraintSet.LEFT, mFPSSliderView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainWidth(mFPS12SegmentValueView.getId(), (int) (eachSegmentWidth/2f));
            constraintSet.connect(mFPS12SegmentValueView.getId(), ConstraintSet.TOP, mFPSSliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mFPS12SegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(mFPS24SegmentValueView.getId(), ConstraintSet.LEFT, mFPS12SegmentValueView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainWidth(mFPS24SegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(mFPS24SegmentValueView.getId(), ConstraintSet.TOP, mFPSSliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mFPS24SegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(mFPS30SegmentValueView.getId(), ConstraintSet.LEFT, mFPS24SegmentValueView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mFPS30SegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(mFPS30SegmentValueView.getId(), ConstraintSet.TOP, mFPSSliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mFPS30SegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(mFPS40SegmentValueView.getId(), ConstraintSet.LEFT, mFPS30SegmentValueView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mFPS40SegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(mFPS40SegmentValueView.getId(), ConstraintSet.TOP, mFPSSliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mFPS40SegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            constraintSet.connect(mFPS50SegmentValueView.getId(), ConstraintSet.LEFT, mFPS40SegmentValueView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mFPS50SegmentValueView.getId(), eachSegmentWidth);
            constraintSet.connect(mFPS50SegmentValueView.getId(), ConstraintSet.TOP, mFPSSliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mFPS50SegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));

            // Like the 4K label, the 60 label is pinned to the slider's right edge at half the
            // segment width, so its text lines up with the last stop.
            constraintSet.connect(mFPS60SegmentValueView.getId(), ConstraintSet.RIGHT, mFPSSliderView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainWidth(mFPS60SegmentValueView.getId(), (int) (eachSegmentWidth/2f));
            constraintSet.connect(mFPS60SegmentValueView.getId(), ConstraintSet.TOP, mFPSSliderView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mFPS60SegmentValueView.getId(), ConstraintTool.dpToPx(15, getContext()));
        }

        /**
         * 画面中央提示和分隔horizon线
         */
        {
            // The split line runs edge to edge, 10dp below the frame-rate labels, and separates
            // the settings from the title row.
            constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, LayoutParams.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, LayoutParams.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mFPS60SegmentValueView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

            // The title spans the full width with 10dp insets and centred text. DoneView is a 40dp
            // square pinned 10dp from the right on the same row, so it sits over the right end of
            // the title's area.
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, LayoutParams.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, LayoutParams.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, LayoutParams.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        // Writes every constraint collected above onto the child views; none of the connect or
        // constrain calls take effect before this call.
        constraintSet.applyTo(this);

        // Fades out the row for the inactive mode and shows the other. This matters right after
        // construction, when both rows are attached and the merge row would otherwise draw over
        // the format row at the same top position.
        if(mIsMergeLayers){
            mFormatHintTextView.setAlpha(0f);
            mJPGFormatButton.setAlpha(0f);
            mJPGFormatTextView.setAlpha(0f);
            mPNGFormatButton.setAlpha(0f);
            mPNGFormatTextView.setAlpha(0f);
            mVideoFormatButton.setAlpha(0f);
            mVideoFormatTextView.setAlpha(0f);

            mMergeLayerTypeHintTextView.setAlpha(1f);
            mMergeForegroundOnlyButton.setAlpha(1f);
            mMergeForegroundOnlyTextView.setAlpha(1f);
            mMergeAllButton.setAlpha(1f);
            mMergeAllTextView.setAlpha(1f);
        }else{
            mFormatHintTextView.setAlpha(1f);
            mJPGFormatButton.setAlpha(1f);
            mJPGFormatTextView.setAlpha(1f);
            mPNGFormatButton.setAlpha(1f);
            mPNGFormatTextView.setAlpha(1f);
            mVideoFormatButton.setAlpha(1f);
            mVideoFormatTextView.setAlpha(1f);

            mMergeLayerTypeHintTextView.setAlpha(0f);
            mMergeForegroundOnlyButton.setAlpha(0f);
            mMergeForegroundOnlyTextView.setAlpha(0f);
            mMergeAllButton.setAlpha(0f);
            mMergeAllTextView.setAlpha(0f);
        }
    }
}
