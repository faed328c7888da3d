/*
 * Builds a row of six crop-ratio tiles inside a ConstraintLayout and tracks which tile the user
 * picked. Each tile's click handler calls setCropModel. That method stores the chosen CropModel,
 * notifies the registered listener, then marks that one tile selected and clears the other five.
 * makeConstraint lays the tiles out left to right at a fixed size and is run again by setIsVideo.
 * It depends on every tile having been created and given a generated id, which the constructor
 * does before calling it. The custom tile starts selected without the listener being told.
 */
package com.torderix.demo.EditImage.Crop;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.PeriodSelecterView;

public class CropBottomToolView extends ConstraintLayout {

    /**
     * Called with the newly chosen model on every tile click, including a click on the tile that
     * was already selected.
     */
    public interface OnCropModelChangedListener {
        void cropModelChanged(CropModel cropModel);
    }

    /**
     * Each value matches the tile whose label shows the same ratio digits, for example
     * CropModel3_4 to the tile labelled 3:4, while CropModelDIY belongs to the first tile.
     */
    public enum CropModel {
        CropModelDIY,
        CropModel1_1,
        CropModel3_4,
        CropModel4_3,
        CropModel9_16,
        CropModel16_9
    }

    public PeriodSelecterView mPeriodSelecterView;

    private boolean mIsVideo;
    /**
     * Stores the flag and rebuilds the tile constraints straight away, so it may be called at any
     * time after construction.
     */
    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
        makeConstraint();
    }

    /**
     * Current choice, kept in step with the tiles' selected flags by setCropModel. It starts as
     * the custom model to match the first tile's initial highlight.
     */
    CropModel mCropModel = CropModel.CropModelDIY;
    /**
     * Null until setOnCropModelChangedListener is called; clicks before that still update the
     * selection and only the callback is skipped.
     */
    OnCropModelChangedListener mOnCropModelChangedListener = null;

    /**
     * The six tiles in left-to-right order; makeConstraint chains them in this same order.
     */
    private CropRatioView mCropDIYRatioView;
    private CropRatioView mCrop1_1RatioView;
    private CropRatioView mCrop3_4RatioView;
    private CropRatioView mCrop4_3RatioView;
    private CropRatioView mCrop9_16RatioView;
    private CropRatioView mCrop16_9RatioView;

    public CropBottomToolView(Context context) {
        super(context);

        mCropDIYRatioView = new CropRatioView(context);
        // ConstraintSet keys every constraint by view id, so each tile gets a unique generated id
        // before makeConstraint runs.
        mCropDIYRatioView.setId(View.generateViewId());
        mCropDIYRatioView.setText("自定义");
        // Only this tile shrinks its text to fit its width; the ratio tiles draw their labels at
        // CropRatioView's fixed size.
        mCropDIYRatioView.setAdjustsFontSizeToFitWidth(true);
        // Selected directly rather than through setCropModel, so no listener call happens during
        // construction.
        mCropDIYRatioView.setSelected(true);
        mCropModel = CropModel.CropModelDIY;
        addView(mCropDIYRatioView);
        mCropDIYRatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropModel(CropModel.CropModelDIY);
            }
        });

        mCrop1_1RatioView = new CropRatioView(context);
        mCrop1_1RatioView.setId(View.generateViewId());
        mCrop1_1RatioView.setText("1:1");
        addView(mCrop1_1RatioView);
        mCrop1_1RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropModel(CropModel.CropModel1_1);
            }
        });

        mCrop3_4RatioView = new CropRatioView(context);
        mCrop3_4RatioView.setId(View.generateViewId());
        mCrop3_4RatioView.setText("3:4");
        addView(mCrop3_4RatioView);
        mCrop3_4RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropModel(CropModel.CropModel3_4);
            }
        });

        mCrop4_3RatioView = new CropRatioView(context);
        mCrop4_3RatioView.setId(View.generateViewId());
        mCrop4_3RatioView.setText("4:3");
        addView(mCrop4_3RatioView);
        mCrop4_3RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropModel(CropModel.CropModel4_3);
            }
        });

        mCrop9_16RatioView = new CropRatioView(context);
        mCrop9_16RatioView.setId(View.generateViewId());
        mCrop9_16RatioView.setText("9:16");
        addView(mCrop9_16RatioView);
        mCrop9_16RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropModel(CropModel.CropModel9_16);
            }
        });

        mCrop16_9RatioView = new CropRatioView(context);
        mCrop16_9RatioView.setId(View.generateViewId());
        mCrop16_9RatioView.setText("16:9");
        addView(mCrop16_9RatioView);
        mCrop16_9RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropModel(CropModel.CropModel16_9);
            }
        });

        // Runs last because the constraints refer to all six tile ids, each of which is assigned
        // above.
        makeConstraint();
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setOnCropModelChangedListener(OnCropModelChangedListener onCropModelChangedListener) {
        mOnCropModelChangedListener = onCropModelChangedListener;
    }

    /**
     * Called only from the tile click handlers. The listener runs before the tiles are updated, so
     * mCropModel already holds the new choice while the tiles' getSelected still reports the old
     * one.
     */
    private void setCropModel(CropModel cropModel) {
        mCropModel = cropModel;

        if (mOnCropModelChangedListener != null) {
            mOnCropModelChangedListener.cropModelChanged(cropModel);
        }

        // Each case selects one tile and clears the other five, leaving exactly one tile
        // highlighted. A new enum value with no case here falls to default and leaves every tile
        // unchanged.
        switch (mCropModel) {
            case CropModelDIY:
                mCropDIYRatioView.setSelected(true);
                mCrop1_1RatioView.setSelected(false);
                mCrop3_4RatioView.setSelected(false);
                mCrop4_3RatioView.setSelected(false);
                mCrop9_16RatioView.setSelected(false);
                mCrop16_9RatioView.setSelected(false);
                break;
            case CropModel1_1:
                mCropDIYRatioView.setSelected(false);
                mCrop1_1RatioView.setSelected(true);
                mCrop3_4RatioView.setSelected(false);
                mCrop4_3RatioView.setSelected(false);
                mCrop9_16RatioView.setSelected(false);
                mCrop16_9RatioView.setSelected(false);
                break;
            case CropModel3_4:
                mCropDIYRatioView.setSelected(false);
                mCrop1_1RatioView.setSelected(false);
                mCrop3_4RatioView.setSelected(true);
                mCrop4_3RatioView.setSelected(false);
                mCrop9_16RatioView.setSelected(false);
                mCrop16_9RatioView.setSelected(false);
                break;
            case CropModel4_3:
                mCropDIYRatioView.setSelected(false);
                mCrop1_1RatioView.setSelected(false);
                mCrop3_4RatioView.setSelected(false);
                mCrop4_3RatioView.setSelected(true);
                mCrop9_16RatioView.setSelected(false);
                mCrop16_9RatioView.setSelected(false);
                break;
            case CropModel9_16:
                mCropDIYRatioView.setSelected(false);
                mCrop1_1RatioView.setSelected(false);
                mCrop3_4RatioView.setSelected(false);
                mCrop4_3RatioView.setSelected(false);
                mCrop9_16RatioView.setSelected(true);
                mCrop16_9RatioView.setSelected(false);
                break;
            case CropModel16_9:
                mCropDIYRatioView.setSelected(false);
                mCrop1_1RatioView.setSelected(false);
                mCrop3_4RatioView.setSelected(false);
                mCrop4_3RatioView.setSelected(false);
                mCrop9_16RatioView.setSelected(false);
                mCrop16_9RatioView.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh ConstraintSet on each call and applies it to this layout, so it replaces the
     * constraints set by any earlier call.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // Each tile links to both neighbours, the first to the parent's left edge and the last to
        // its right edge. ConstraintLayout treats this as a horizontal chain that spreads the row
        // across the width. Each tile is 45dp square and sits 10dp below the top, so the row needs
        // 270dp; on a 360dp wide bar, for example, 90dp of spare width is shared out by the chain.
        constraintSet.connect(mCropDIYRatioView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(mCropDIYRatioView.getId(), ConstraintSet.RIGHT, mCrop1_1RatioView.getId(), ConstraintSet.LEFT);
        constraintSet.constrainWidth(mCropDIYRatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.connect(mCropDIYRatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainHeight(mCropDIYRatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.setHorizontalWeight(mCropDIYRatioView.getId(), 1);

        constraintSet.connect(mCrop1_1RatioView.getId(), ConstraintSet.LEFT, mCropDIYRatioView.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(mCrop1_1RatioView.getId(), ConstraintSet.RIGHT, mCrop3_4RatioView.getId(), ConstraintSet.LEFT);
        constraintSet.constrainWidth(mCrop1_1RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.connect(mCrop1_1RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainHeight(mCrop1_1RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.setHorizontalWeight(mCrop1_1RatioView.getId(), 1);

        constraintSet.connect(mCrop3_4RatioView.getId(), ConstraintSet.LEFT, mCrop1_1RatioView.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(mCrop3_4RatioView.getId(), ConstraintSet.RIGHT, mCrop4_3RatioView.getId(), ConstraintSet.LEFT);
        constraintSet.constrainWidth(mCrop3_4RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.connect(mCrop3_4RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainHeight(mCrop3_4RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.setHorizontalWeight(mCrop3_4RatioView.getId(), 1);

        constraintSet.connect(mCrop4_3RatioView.getId(), ConstraintSet.LEFT, mCrop3_4RatioView.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(mCrop4_3RatioView.getId(), ConstraintSet.RIGHT, mCrop9_16RatioView.getId(), ConstraintSet.LEFT);
        constraintSet.constrainWidth(mCrop4_3RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.connect(mCrop4_3RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainHeight(mCrop4_3RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.setHorizontalWeight(mCrop4_3RatioView.getId(), 1);

        constraintSet.connect(mCrop9_16RatioView.getId(), ConstraintSet.LEFT, mCrop4_3RatioView.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(mCrop9_16RatioView.getId(), ConstraintSet.RIGHT, mCrop16_9RatioView.getId(), ConstraintSet.LEFT);
        constraintSet.constrainWidth(mCrop9_16RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.connect(mCrop9_16RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainHeight(mCrop9_16RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.setHorizontalWeight(mCrop9_16RatioView.getId(), 1);

        constraintSet.connect(mCrop16_9RatioView.getId(), ConstraintSet.LEFT, mCrop9_16RatioView.getId(), ConstraintSet.RIGHT);
        // Anchors the end of the chain to the parent's right edge, so the row is bounded on both
        // sides.
        constraintSet.connect(mCrop16_9RatioView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.constrainWidth(mCrop16_9RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.connect(mCrop16_9RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainHeight(mCrop16_9RatioView.getId(), ConstraintTool.dpToPx(45, this.getContext()));
        constraintSet.setHorizontalWeight(mCrop16_9RatioView.getId(), 1);

        // Applies every constraint above to the children of this layout, matched by their ids.
        constraintSet.applyTo(this);
    }

}
