/*
 * Builds a panel for choosing the easing curve of the key-frame segment that surrounds the
 * playhead, and writes that choice into the current layer. Curve items are created in style order,
 * and their position in mCurveItemViewArrayList serves as the style value throughout: selection is
 * stored only as each item's selected state and read back by position. Tapping an item, or
 * releasing the slider, calls applyCurveStyle. Moving the slider only redraws the previews.
 * setKeyFrameIndex must be given two non-negative indices before viewWillAppear or applyCurveStyle
 * do anything beyond defaults. mPageType chooses which key-frame list is read and written.
 */
package com.torderix.demo.EditImage.KeyFrameCurve;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.BaseKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.BezierCurve;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LoadTool;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.SliderView;

import java.util.ArrayList;

/**
 * Panel of the curve icon: the easing of the segment between the two key frames around the
 * playhead. One CurveItemView per BezierCurve style, a sensitivity slider (25..100) and a title row
 * with a done button. The choice is written with setCurveStyle of the key-frame list of the current
 * page (transform/camera/distortion, palette or warp).
 */
public class KeyFrameCurveBottomToolView extends ConstraintLayout {

    public DoneView mDoneView;
    public TextView mTitleTextView;
    private View mTitleSplitLineView;
    public SliderView mSensitivitySliderView;
    private TextView mSensitivityHintTextView;
    public ArrayList<CurveItemView> mCurveItemViewArrayList = new ArrayList<>();

    //当前时间前后两个关键帧的索引，-1 为没有
    public int mPreKeyFrameIndex = -1;
    public int mNextKeyFrameIndex = -1;

    /**
     * Indexed by the loop's style value, so the order must follow the BezierCurve style constants
     * and there must be an entry for every style up to CurveStyle_SFS.
     */
    private static final String[] CurveTitles = {"匀速", "加速", "减速", "快慢快", "慢快慢"};

    private EditImageActivity mEditImageActivity = null;

    public KeyFrameCurveBottomToolView(EditImageActivity activity) {
        super(activity);
        mEditImageActivity = activity;
        setBackgroundColor(Color.BLACK);

        // Items are added in style order because selectCurveStyle, getSelectedCurveStyle,
        // viewWillAppear and the slider listener all treat list position as the style.
        for (int i = BezierCurve.CurveStyle_Uniform; i <= BezierCurve.CurveStyle_SFS; i++) {
            // A final copy, so each click listener keeps the style of its own iteration.
            final int style = i;
            CurveItemView itemView = new CurveItemView(activity);
            itemView.setId(View.generateViewId());
            itemView.setTitle(CurveTitles[i]);
            // Previews start at 25, the slider's minimum and starting value.
            itemView.mCurveView.setCurveStyle(style, 25.0f);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is selected first, because applyCurveStyle reads the style back
                    // from the selection state.
                    selectCurveStyle(style);
                    applyCurveStyle();
                }
            });
            mCurveItemViewArrayList.add(itemView);
            this.addView(itemView);
        }

        mSensitivityHintTextView = new TextView(activity);
        mSensitivityHintTextView.setId(View.generateViewId());
        mSensitivityHintTextView.setText("灵敏度");
        mSensitivityHintTextView.setTextColor(Color.WHITE);
        mSensitivityHintTextView.setTextSize(14);
        mSensitivityHintTextView.setGravity(Gravity.CENTER);
        this.addView(mSensitivityHintTextView);

        mSensitivitySliderView = new SliderView(activity);
        mSensitivitySliderView.setId(View.generateViewId());
        mSensitivitySliderView.setMinValue(25);
        mSensitivitySliderView.setMaxValue(100);
        mSensitivitySliderView.setCurrentValue(25);
        mSensitivitySliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Only the previews are redrawn while dragging; indexOf returns the item's
                // position, which is its style. Nothing is written to the key frames until
                // valueChangedEnd.
                for (CurveItemView itemView : mCurveItemViewArrayList) {
                    itemView.mCurveView.setCurveStyle(mCurveItemViewArrayList.indexOf(itemView), value);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                // Writes the curve once, when the drag ends.
                applyCurveStyle();
            }
        });
        this.addView(mSensitivitySliderView);

        mTitleSplitLineView = new View(activity);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(activity);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("曲线");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        this.addView(mTitleTextView);

        mDoneView = new DoneView(activity);
        mDoneView.setId(View.generateViewId());
        this.addView(mDoneView);

        // Added last, so the line is drawn above the other children. Constraints refer to it only
        // by id, so the order in which views are added does not change the layout.
        this.addView(mTitleSplitLineView);

        this.makeConstraint();
    }

    /**
     * The indices are stored without checks. A value of -1 on either side makes viewWillAppear
     * show the defaults and makes applyCurveStyle do nothing.
     */
    public void setKeyFrameIndex(int preKeyFrameIndex, int nextKeyFrameIndex) {
        mPreKeyFrameIndex = preKeyFrameIndex;
        mNextKeyFrameIndex = nextKeyFrameIndex;
    }

    /**
     * Shows the style and sensitivity stored on the key frame that starts the segment.
     */
    public void viewWillAppear() {
        // With no segment, or an index beyond the list, the panel shows CurveStyle_Uniform at
        // sensitivity 25.
        BaseKeyFrameItem item = getPreKeyFrameItem();
        int style = item == null ? BezierCurve.CurveStyle_Uniform : item.getCurveStyle();
        float sensitivity = item == null ? 25.0f : item.getSensitivity();
        mSensitivitySliderView.setCurrentValue(sensitivity);
        for (int i = 0; i < mCurveItemViewArrayList.size(); i++) {
            mCurveItemViewArrayList.get(i).mCurveView.setCurveStyle(i, sensitivity);
        }
        selectCurveStyle(style);
    }

    private void selectCurveStyle(int style) {
        for (int i = 0; i < mCurveItemViewArrayList.size(); i++) {
            mCurveItemViewArrayList.get(i).setSelected(i == style);
        }
    }

    /**
     * Returns the position of the first selected item, and CurveStyle_Uniform when no item is
     * selected.
     */
    private int getSelectedCurveStyle() {
        for (int i = 0; i < mCurveItemViewArrayList.size(); i++) {
            if (mCurveItemViewArrayList.get(i).getSelected()) {
                return i;
            }
        }
        return BezierCurve.CurveStyle_Uniform;
    }

    private BaseKeyFrameItem getPreKeyFrameItem() {
        // Both neighbours must exist for there to be a segment, but only the earlier key frame is
        // read, since it holds the segment's curve settings.
        if (mPreKeyFrameIndex < 0 || mNextKeyFrameIndex < 0) {
            return null;
        }
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        ArrayList<? extends BaseKeyFrameItem> items = null;
        int pageType = mEditImageActivity.mPageType;
        // The key-frame, camera and distortion pages share the layer's coordinate key-frame list.
        if (pageType == EditImageActivity.EditPageTypeKeyFrame || pageType == EditImageActivity.EditPageTypeCamera || pageType == EditImageActivity.EditPageTypeDistortion) {
            items = layerInfo.mLayerCoordKeyFrameInfo.mLayerKeyFrameInfos;
        } else if (pageType == EditImageActivity.EditPageTypePalette) {
            items = layerInfo.mPaletteKeyFrameInfo.mPaletteKeyFrameInfos;
        } else if (pageType == EditImageActivity.EditPageTypeWarp) {
            items = layerInfo.mWarpKeyFrameInfo.mWarpKeyFrameInfos;
        }
        // Any other page type leaves items null, so this returns null.
        if (items == null || mPreKeyFrameIndex >= items.size()) {
            return null;
        }
        return items.get(mPreKeyFrameIndex);
    }

    /**
     * Writes the chosen curve to the segment under the playhead and re-applies the key frames.
     */
    private void applyCurveStyle() {
        if (mPreKeyFrameIndex < 0 || mNextKeyFrameIndex < 0) {
            return;
        }
        // The style comes from the items' selection state, not from a stored field.
        int style = getSelectedCurveStyle();
        float sensitivity = mSensitivitySliderView.getCurrentValue();
        // setCurveStyle is given the playhead time, not the stored indices, so the indices only
        // decide whether the call happens.
        long pts = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        int pageType = mEditImageActivity.mPageType;
        if (pageType == EditImageActivity.EditPageTypeKeyFrame || pageType == EditImageActivity.EditPageTypeCamera || pageType == EditImageActivity.EditPageTypeDistortion) {
            layerInfo.mLayerCoordKeyFrameInfo.setCurveStyle(style, sensitivity, pts);
        } else if (pageType == EditImageActivity.EditPageTypePalette) {
            layerInfo.mPaletteKeyFrameInfo.setCurveStyle(style, sensitivity, pts);
        } else if (pageType == EditImageActivity.EditPageTypeWarp) {
            layerInfo.mWarpKeyFrameInfo.setCurveStyle(style, sensitivity, pts);
        } else {
            // Unlisted page types return before the key-frame UI is refreshed.
            return;
        }
        // Refreshes the key-frame UI so it shows the changed segment.
        LoadTool.updateKeyFrameUIState(mEditImageActivity);
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // 五个曲线项等宽排成一行
        int count = mCurveItemViewArrayList.size();
        // Each item is chained to its neighbours: the first to the parent's left, each right edge
        // to the next item's left edge, and the last to the parent's right. Width 0 with weight 1
        // splits the row evenly, so a 1080 px panel with five items gives each 216 px.
        for (int i = 0; i < count; i++) {
            int id = mCurveItemViewArrayList.get(i).getId();
            int leftId = i == 0 ? ConstraintSet.PARENT_ID : mCurveItemViewArrayList.get(i - 1).getId();
            int rightId = i == count - 1 ? ConstraintSet.PARENT_ID : mCurveItemViewArrayList.get(i + 1).getId();
            constraintSet.connect(id, ConstraintSet.LEFT, leftId, i == 0 ? ConstraintSet.LEFT : ConstraintSet.RIGHT, 0);
            constraintSet.connect(id, ConstraintSet.RIGHT, rightId, i == count - 1 ? ConstraintSet.RIGHT : ConstraintSet.LEFT, 0);
            constraintSet.constrainWidth(id, 0);
            constraintSet.setHorizontalWeight(id, 1);
            constraintSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            // At density 3, 120 dp is 360 px.
            constraintSet.constrainHeight(id, ConstraintTool.dpToPx(120, this.getContext()));
        }
        // Assumes the loop created at least one item; the controls below are placed under the
        // first item's bottom edge.
        int firstId = mCurveItemViewArrayList.get(0).getId();

        // The hint is as wide as its text plus 10 dp. If the text measures 84 px at density 3, the
        // width is 84 + 30 = 114 px.
        float _hintW = mSensitivityHintTextView.getPaint().measureText(mSensitivityHintTextView.getText().toString());
        int _hintW_1 = (int) (_hintW + ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(mSensitivityHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(mSensitivityHintTextView.getId(), _hintW_1);
        constraintSet.connect(mSensitivityHintTextView.getId(), ConstraintSet.TOP, firstId, ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mSensitivityHintTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        // The slider starts 6 dp to the right of the hint and ends 16 dp from the parent's right
        // edge, on the same 40 dp row as the hint.
        constraintSet.connect(mSensitivitySliderView.getId(), ConstraintSet.LEFT, mSensitivityHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, this.getContext()));
        constraintSet.connect(mSensitivitySliderView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(16, this.getContext()));
        constraintSet.connect(mSensitivitySliderView.getId(), ConstraintSet.TOP, firstId, ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mSensitivitySliderView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The line, title and done button all take their top from the slider's bottom, so the 1 dp
        // line sits across the top of the title row.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mSensitivitySliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, this.getContext()));

        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        // The title spans the full width less 10 dp on each side and is centred, so the done
        // button on the right lies over the end of the title's area.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mSensitivitySliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mSensitivitySliderView.getId(), ConstraintSet.BOTTOM, 0);
        // At density 3, 40 dp is a 120 px square for the done button.
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        // Applies the constraints to the children of this layout; a child with no constraints set
        // here gets none.
        constraintSet.applyTo(this);
    }
}
