/*
 * Shows a row of eight aspect-ratio buttons, the original ratio plus 1:1, 2:3, 3:2, 3:4, 4:3, 9:16
 * and 16:9, and pushes the chosen ratio into the editing activity. A click on a button that is not
 * already selected calls setWindowAspect with that ratio, or -1 for the original. setWindowAspect
 * resets the preview, moves the selection through selectRatioForAspect, hands the ratio to the
 * display view and refreshes the editor tied to the current action. makeConstraint links the eight
 * views edge to edge between the parent's sides. It runs in the constructor and again from a
 * pre-draw listener when the size changes.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Crop.CropRatioView;
import com.torderix.demo.EditImage.EditImageActivity;

public class RatioView extends ConstraintLayout {
    /**
     * Set by the constructor; setWindowAspect reaches the preview, the display view and the
     * editors through it, so every click relies on it.
     */
    public EditImageActivity activity = null;
    /**
     * Size recorded at the last relayout; starting at 0 makes the first sized pre-draw run
     * makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    // 选中的比例.
    public CropRatioView originalRatioView = null;

    public CropRatioView ratio1x1View = null;
    public CropRatioView ratio2x3View = null;
    public CropRatioView ratio3x2View = null;
    public CropRatioView ratio3x4View = null;
    public CropRatioView ratio4x3View = null;
    public CropRatioView ratio9x16View = null;
    public CropRatioView ratio16x9View = null;
    /**
     * Each view is passed to g twice: LEFT to the previous view's RIGHT, and RIGHT to the next
     * view's LEFT, with the parent's edges at the two ends. Because the links run both ways,
     * inserting or removing a ratio means changing the connect calls of both neighbours as well as its
     * own. Every view gets the same 40 dp values and the same 1.0f, so none is set apart from the
     * others.
     */
    public final void makeConstraint() {
        androidx.constraintlayout.widget.ConstraintSet cset = new androidx.constraintlayout.widget.ConstraintSet();

        {
            cset.connect(this.originalRatioView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            cset.connect(this.originalRatioView.getId(), ConstraintSet.RIGHT, this.ratio1x1View.getId(), ConstraintSet.LEFT);
            cset.constrainWidth(this.originalRatioView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.originalRatioView.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.originalRatioView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.originalRatioView.getId(), 1.0f);
        }

        {
            cset.connect(this.ratio1x1View.getId(), ConstraintSet.LEFT, this.originalRatioView.getId(), ConstraintSet.RIGHT);
            cset.connect(this.ratio1x1View.getId(), ConstraintSet.RIGHT, this.ratio2x3View.getId(), ConstraintSet.LEFT);
            cset.constrainWidth(this.ratio1x1View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.ratio1x1View.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.ratio1x1View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.ratio1x1View.getId(), 1.0f);
        }

        {
            cset.connect(this.ratio2x3View.getId(), ConstraintSet.LEFT, this.ratio1x1View.getId(), ConstraintSet.RIGHT);
            cset.connect(this.ratio2x3View.getId(), ConstraintSet.RIGHT, this.ratio3x2View.getId(), ConstraintSet.LEFT);
            cset.constrainWidth(this.ratio2x3View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.ratio2x3View.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.ratio2x3View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.ratio2x3View.getId(), 1.0f);
        }

        {
            cset.connect(this.ratio3x2View.getId(), ConstraintSet.LEFT, this.ratio2x3View.getId(), ConstraintSet.RIGHT);
            cset.connect(this.ratio3x2View.getId(), ConstraintSet.RIGHT, this.ratio3x4View.getId(), ConstraintSet.LEFT);
            cset.constrainWidth(this.ratio3x2View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.ratio3x2View.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.ratio3x2View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.ratio3x2View.getId(), 1.0f);
        }

        {
            cset.connect(this.ratio3x4View.getId(), ConstraintSet.LEFT, this.ratio3x2View.getId(), ConstraintSet.RIGHT);
            cset.connect(this.ratio3x4View.getId(), ConstraintSet.RIGHT, this.ratio4x3View.getId(), ConstraintSet.LEFT);
            cset.constrainWidth(this.ratio3x4View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.ratio3x4View.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.ratio3x4View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.ratio3x4View.getId(), 1.0f);
        }

        {
            cset.connect(this.ratio4x3View.getId(), ConstraintSet.LEFT, this.ratio3x4View.getId(), ConstraintSet.RIGHT);
            cset.connect(this.ratio4x3View.getId(), ConstraintSet.RIGHT, this.ratio9x16View.getId(), ConstraintSet.LEFT);
            cset.constrainWidth(this.ratio4x3View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.ratio4x3View.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.ratio4x3View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.ratio4x3View.getId(), 1.0f);
        }

        {
            cset.connect(this.ratio9x16View.getId(), ConstraintSet.LEFT, this.ratio4x3View.getId(), ConstraintSet.RIGHT);
            cset.connect(this.ratio9x16View.getId(), ConstraintSet.RIGHT, this.ratio16x9View.getId(), ConstraintSet.LEFT);
            cset.constrainWidth(this.ratio9x16View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.ratio9x16View.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.ratio9x16View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.ratio9x16View.getId(), 1.0f);
        }

        {
            cset.connect(this.ratio16x9View.getId(), ConstraintSet.LEFT, this.ratio9x16View.getId(), ConstraintSet.RIGHT);
            cset.connect(this.ratio16x9View.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cset.constrainWidth(this.ratio16x9View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.centerVertically(this.ratio16x9View.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.ratio16x9View.getId(), ConstraintTool.dpToPx(40, this.getContext()));
            cset.setHorizontalWeight(this.ratio16x9View.getId(), 1.0f);
        }

        // 让配置生效.
        cset.applyTo(this);
        // Clears any constraint set stored on the layout, so a later layout pass does not apply a
        // stored set over the one just applied.
        this.setConstraintSet(null);
    }

    /**
     * Applies a new aspect in a fixed order: reset the preview, reselect the matching button, pass
     * the aspect to the display view, then redo the activity's layout for the current action. Only
     * actions 18 and 28 get that relayout; for any other action the layout is left untouched.
     * Passing -1 selects the original button, because -1 matches none of the seven ratios.
     */
    public void setWindowAspect(float aspect) {
        this.activity.mTordeRixView.resetMatrix4();
        this.selectRatioForAspect(aspect);
        this.activity.mRatioViewsManager.mBottomToolView.setWindowAspect(aspect);
        if (this.activity.mPageType == 18) {
            this.activity.makeConstraint();
        } else if (this.activity.mPageType == 28) {
            this.activity.makeConstraint();
        }
    }

    /**
     * Builds the buttons in row order with generated IDs, since makeConstraint refers to them only
     * through getId(). It then lays them out once and registers a pre-draw listener that relays
     * them out on size changes.
     */
    public RatioView(EditImageActivity activity) {
        super(activity);
        this.activity = activity;


        this.originalRatioView = new CropRatioView(activity);
        this.originalRatioView.setId(View.generateViewId());
        this.originalRatioView.setText("原始");
        // Original starts selected, which is the same button selectRatioForAspect falls back to
        // for any unmatched aspect.
        this.originalRatioView.setSelected(true);
        this.addView(this.originalRatioView);
        this.originalRatioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps on the button that is already selected, so repeating the current
                // ratio does not reset the preview or refresh the editor.
                if (originalRatioView.getSelected()) {
                    return;
                }
                // -1 lies outside the tolerance of all seven fixed ratios, so selectRatioForAspect
                // falls through to the original button.
                setWindowAspect(-1.0f);
            }
        });

        this.ratio1x1View = new CropRatioView(activity);
        this.ratio1x1View.setId(View.generateViewId());
        this.ratio1x1View.setText("1:1");
        this.addView(this.ratio1x1View);
        this.ratio1x1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratio1x1View.getSelected()) {
                    return;
                }
                setWindowAspect(1.0f);
            }
        });

        this.ratio2x3View = new CropRatioView(activity);
        this.ratio2x3View.setId(View.generateViewId());
        this.ratio2x3View.setText("2:3");
        this.addView(this.ratio2x3View);
        this.ratio2x3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratio2x3View.getSelected()) {
                    return;
                }
                // 2.0f/3.0f is a float quotient (0.6666667), while selectRatioForAspect compares
                // it against the double 0.6666666666…. The gap of about 2e-8 is well inside the
                // 0.00001 tolerance, so the 2:3 button is still found.
                setWindowAspect(2.0f/3.0f);
            }
        });

        this.ratio3x2View = new CropRatioView(activity);
        this.ratio3x2View.setId(View.generateViewId());
        this.ratio3x2View.setText("3:2");
        this.addView(this.ratio3x2View);
        this.ratio3x2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratio3x2View.getSelected()) {
                    return;
                }
                setWindowAspect(3.0f/2.0f);
            }
        });

        this.ratio3x4View = new CropRatioView(activity);
        this.ratio3x4View.setId(View.generateViewId());
        this.ratio3x4View.setText("3:4");
        this.addView(this.ratio3x4View);
        this.ratio3x4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratio3x4View.getSelected()) {
                    return;
                }
                setWindowAspect(3.0f/4.0f);
            }
        });

        this.ratio4x3View = new CropRatioView(activity);
        this.ratio4x3View.setId(View.generateViewId());
        this.ratio4x3View.setText("4:3");
        this.addView(this.ratio4x3View);
        this.ratio4x3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratio4x3View.getSelected()) {
                    return;
                }
                setWindowAspect(4.0f/3.0f);
            }
        });

        this.ratio9x16View = new CropRatioView(activity);
        this.ratio9x16View.setId(View.generateViewId());
        this.ratio9x16View.setText("9:16");
        this.addView(this.ratio9x16View);
        this.ratio9x16View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratio9x16View.getSelected()) {
                    return;
                }
                setWindowAspect(9.0f/16.0f);
            }
        });

        this.ratio16x9View = new CropRatioView(activity);
        this.ratio16x9View.setId(View.generateViewId());
        this.ratio16x9View.setText("16:9");
        this.addView(this.ratio16x9View);
        this.ratio16x9View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratio16x9View.getSelected()) {
                    return;
                }
                setWindowAspect(16.0f/9.0f);
            }
        });
        // Runs before the view has a size; the pre-draw listener below reruns it once a size is
        // known.
        makeConstraint();

        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // Relays out only on a size change and records the new size after makeConstraint;
                // returning true lets the draw proceed.
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }

    /**
     * Clears all eight buttons first, then selects exactly one, so the row never ends with two
     * buttons selected or none. aspect is widened to double and matched against the seven ratios
     * with a 0.00001 tolerance. The ratios differ from each other by far more than that, so the
     * order of the checks never changes which one wins. Example: 1.7777778f lies within 0.00001 of
     * 16/9 and picks the 16:9 button.
     */
    public void selectRatioForAspect(float aspect) {
        this.originalRatioView.setSelected(false);

        this.ratio1x1View.setSelected(false);
        this.ratio2x3View.setSelected(false);
        this.ratio3x2View.setSelected(false);
        this.ratio3x4View.setSelected(false);
        this.ratio4x3View.setSelected(false);
        this.ratio9x16View.setSelected(false);
        this.ratio16x9View.setSelected(false);

        CropRatioView ratioView = null;
        // Uses a tolerance rather than equality, because callers pass float quotients such as
        // 2.0f/3.0f that differ slightly from these double constants.
        if (Math.abs(aspect - (double)1.0f) < 0.00001) { // 1 : 1
            ratioView = this.ratio1x1View;
        } else if (Math.abs(aspect - (double)1.0f * 2.0f/3.0f) < 0.00001) { // 2 : 3
            ratioView = this.ratio2x3View;
        } else if (Math.abs(aspect - (double)3.0f/2.0f) < 0.00001) { // 3 : 2
            ratioView = this.ratio3x2View;
        } else if (Math.abs(aspect - (double)3.0f/4.0f) < 0.00001) { // 3 : 4
            ratioView = this.ratio3x4View;
        } else if (Math.abs(aspect - (double)4.0f/3.0f) < 0.00001) { // 4 : 3
            ratioView = this.ratio4x3View;
        } else if (Math.abs(aspect - (double)9.0f/16.0f) < 0.00001) { // 9 : 16
            ratioView = this.ratio9x16View;
        } else if (Math.abs(aspect - (double)16.0f/9.0f) < 0.00001) { // 16 : 9
            ratioView = this.ratio16x9View;
        } else {
            ratioView = this.originalRatioView;
        }
        // ratioView is never null here, because every branch assigns a button.
        ratioView.setSelected(true);
    }
}
