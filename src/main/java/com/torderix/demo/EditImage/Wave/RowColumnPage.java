/*
 * Builds two stacked rows, each a title label, a slider from 3 to 20 and a value label, that set
 * the row and column counts of the current layer's wave warp grid. When a slider's whole-number
 * value no longer matches the grid, the listener replaces the layer's warpInfo with the bottom
 * tool view's identity warp info, clears key frames and recolors two tool buttons. It then
 * refreshes both count labels from the new grid and, after scaling by the screen proportion,
 * pushes the lines to the grid view. A pre-draw listener reruns makeConstraint whenever the page's
 * size changes.
 */
package com.torderix.demo.EditImage.Wave;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.SliderView;

public class RowColumnPage extends ConstraintLayout {

    public TextView titleView ;
    public SliderView rowSlider;
    public TextView rowValueView;
    public TextView columnTitleView ;
    public SliderView columnSlider;
    public TextView columnValueView;

    /**
     * Must be assigned before any slider moves; every listener branch that rebuilds the grid
     * dereferences it without a null check.
     */
    public EditImageActivity editActivity = null;

    /**
     * Last size handled by the pre-draw listener; the 0 start makes the first nonzero size rebuild
     * the constraints.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public RowColumnPage (Context context) {

        super(context);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("行数");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(titleView );

        rowSlider = new SliderView(context);
        rowSlider.setId(View.generateViewId());
        // Range 3 to 20 with no step set here; the start value 10 matches the text 10 placed in
        // rowValueView below.
        rowSlider.setMinValue(3);
        rowSlider.setMaxValue(20);
        rowSlider.setCurrentValue(10);
        this.addView(rowSlider);

        rowSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                // Reads the slider itself rather than the value argument and truncates it, e.g.
                // 12.8 becomes 12, which is then compared with the current number of row lines.
                int newCount = (int)rowSlider.getCurrentValue();
                // A null warpInfo counts as a change, so the first callback on a fresh layer
                // always builds a grid; the null test must come first so getRowLines is never
                // called on null.
                if (waveInfo.warpInfo == null || newCount != waveInfo.warpInfo.getRowLines().size()) {
                    WaveBottomToolView toolView = editActivity.mWaveViewsManager.mBottomToolView;
                    // The whole warp info is replaced, not just its rows, so any moved grid points
                    // are discarded along with the key frames cleared on the next line; newCount
                    // itself is not passed along.
                    waveInfo.warpInfo = toolView.getIdentityWarInfo();
                    waveInfo.mWaveKeyFrameItems.clear();

                    // Same button colors that AmplitudePage sets after an amplitude change:
                    // ColorMagager.GREEN for the animation button and the raw value -10066330 for
                    // the msg button.
                    toolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    toolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);

                    toolView.mDeleteTextView.mMsgTextView.setTextColor(-10066330);
                    toolView.mDeleteTextView.setBorderColor(-10066330);

                    // Both labels are set from the rebuilt warpInfo's line counts rather than from
                    // newCount, so they show what the grid really holds. The column label is
                    // refreshed too because the whole grid was replaced.
                    int rows = waveInfo.warpInfo.getRowLines().size();
                    int columns = waveInfo.warpInfo.getColumnLines().size();

                    rowValueView.setText(String.valueOf(rows));
                    columnValueView.setText(String.valueOf(columns));
                    // Scaling and the grid view update only happen when the new warp info has
                    // source points; with an empty list the labels change but the grid view keeps
                    // its old lines.
                    if (waveInfo.warpInfo.srcPoints.size() > 0) {
                        float screenProportion = WindowInfo.shareWindowInfo().getScreenProportion();
                        // Applies the current screen proportion to the source and destination
                        // point lists before the grid view picks up the lines.
                        WarpInfo.applyScreenProportion(waveInfo.warpInfo.srcPoints ,waveInfo.warpInfo.dstPoints , screenProportion);
                        WaveGridView gridView = editActivity.waveEditView.gridContainerView.gridView;
                        // The grid view's line lists are replaced with the new grid's lists, then
                        // both the grid view and its container are invalidated so the new grid is
                        // drawn.
                        gridView.columnLines = waveInfo.warpInfo.getColumnLines();
                        gridView.rowLines = waveInfo.warpInfo.getRowLines();
                        gridView.invalidate();
                        editActivity.mWaveViewsManager.mView.invalidate();

                    }
                    // Unlike AmplitudePage, playback is stopped only when the grid was rebuilt; a
                    // callback with an unchanged count leaves playback running.
                    if (editActivity.getPlaying()) {
                        editActivity.setPlaying(false);

                    }
                }
            }
            // Repeats valueChanged so the grid follows the slider's final value; when valueChanged
            // already rebuilt for that count, the comparison fails and nothing happens.
            @Override
            public void valueChangedEnd(float value) {
                WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int newCount = (int)rowSlider.getCurrentValue();
                if ( waveInfo.warpInfo == null || newCount != waveInfo.warpInfo.getRowLines().size()) {
                    WaveBottomToolView toolView = editActivity.mWaveViewsManager.mBottomToolView;
                    waveInfo.warpInfo = toolView.getIdentityWarInfo();
                    waveInfo.mWaveKeyFrameItems.clear();

                    toolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    toolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);

                    toolView.mDeleteTextView.mMsgTextView.setTextColor(-10066330);
                    toolView.mDeleteTextView.setBorderColor(-10066330);

                    int rows = waveInfo.warpInfo.getRowLines().size();
                    int columns = waveInfo.warpInfo.getColumnLines().size();
                    rowValueView.setText(String.valueOf(rows));
                    columnValueView.setText(String.valueOf(columns));

                    if (waveInfo.warpInfo.srcPoints.size() > 0) {
                        float screenProportion = WindowInfo.shareWindowInfo().getScreenProportion();
                        WarpInfo.applyScreenProportion(waveInfo.warpInfo.srcPoints ,waveInfo.warpInfo.dstPoints , screenProportion);
                        WaveGridView gridView = editActivity.waveEditView.gridContainerView.gridView;
                        gridView.columnLines = waveInfo.warpInfo.getColumnLines();
                        gridView.rowLines = waveInfo.warpInfo.getRowLines();
                        gridView.invalidate();
                        editActivity.mWaveViewsManager.mView.invalidate();

                    }
                    if (editActivity.getPlaying()) {
                        editActivity.setPlaying(false);

                    }
                }
            }
        });

        rowValueView = new TextView(context);
        rowValueView.setId(View.generateViewId());
        rowValueView.setTextColor(Color.WHITE);
        rowValueView.setTextSize(12);
        rowValueView.setGravity(Gravity.RIGHT |Gravity.CENTER_VERTICAL );
        // The start text agrees with the sliders' initial value of 10 and is overwritten with the
        // real line count after the first rebuild.
        rowValueView.setText("10");
        this.addView(rowValueView);

        columnTitleView = new TextView(context);
        columnTitleView.setId(View.generateViewId());
        columnTitleView.setText("列数");
        columnTitleView.setTextColor(Color.WHITE);
        columnTitleView.setTextSize(12);
        columnTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(columnTitleView );

        columnSlider = new SliderView(context);
        columnSlider.setId(View.generateViewId());
        // Same 3 to 20 range and start value 10 as rowSlider.
        columnSlider.setMinValue(3);
        columnSlider.setMaxValue(20);
        columnSlider.setCurrentValue(10);
        this.addView(columnSlider);

        columnSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                // Compared against the column line count; any rebuild still replaces the whole
                // warpInfo, so rows are also reset to whatever getIdentityWarInfo returns.
                int newCount = (int)columnSlider.getCurrentValue();
                // As in the row listener, the null test comes first, so getColumnLines is never
                // called on null.
                if ( waveInfo.warpInfo == null||newCount != waveInfo.warpInfo.getColumnLines().size()) {
                    WaveBottomToolView toolView = editActivity.mWaveViewsManager.mBottomToolView;
                    waveInfo.warpInfo = toolView.getIdentityWarInfo();
                    waveInfo.mWaveKeyFrameItems.clear();

                    toolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    toolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);

                    toolView.mDeleteTextView.mMsgTextView.setTextColor(-10066330);
                    toolView.mDeleteTextView.setBorderColor(-10066330);

                    int rows = waveInfo.warpInfo.getRowLines().size();
                    int columns = waveInfo.warpInfo.getColumnLines().size();
                    rowValueView.setText(String.valueOf(rows));
                    columnValueView.setText(String.valueOf(columns));
                    if (waveInfo.warpInfo.srcPoints.size() > 0) {
                        float screenProportion = WindowInfo.shareWindowInfo().getScreenProportion();
                        WarpInfo.applyScreenProportion(waveInfo.warpInfo.srcPoints ,waveInfo.warpInfo.dstPoints , screenProportion);
                        WaveGridView gridView = editActivity.waveEditView.gridContainerView.gridView;
                        gridView.columnLines = waveInfo.warpInfo.getColumnLines();
                        gridView.rowLines = waveInfo.warpInfo.getRowLines();
                        gridView.invalidate();
                        editActivity.mWaveViewsManager.mView.invalidate();

                    }
                    if (editActivity.getPlaying()) {
                        editActivity.setPlaying(false);

                    }

                }
            }

            // Mirrors valueChanged for columns so the last value of a drag is still applied when
            // it differs from the grid.
            @Override
            public void valueChangedEnd(float value) {
                WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int newCount = (int)columnSlider.getCurrentValue();
                if ( waveInfo.warpInfo == null || newCount != waveInfo.warpInfo.getColumnLines().size()) {
                    WaveBottomToolView toolView = editActivity.mWaveViewsManager.mBottomToolView;
                    waveInfo.warpInfo = toolView.getIdentityWarInfo();
                    waveInfo.mWaveKeyFrameItems.clear();

                    toolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    toolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);

                    toolView.mDeleteTextView.mMsgTextView.setTextColor(-10066330);
                    toolView.mDeleteTextView.setBorderColor(-10066330);

                    int rows = waveInfo.warpInfo.getRowLines().size();
                    int columns = waveInfo.warpInfo.getColumnLines().size();

                    rowValueView.setText(String.valueOf(rows));
                    columnValueView.setText(String.valueOf(columns));

                    if (waveInfo.warpInfo.srcPoints.size() > 0) {
                        float screenProportion = WindowInfo.shareWindowInfo().getScreenProportion();
                        WarpInfo.applyScreenProportion(waveInfo.warpInfo.srcPoints ,waveInfo.warpInfo.dstPoints , screenProportion);
                        WaveGridView gridView = editActivity.waveEditView.gridContainerView.gridView;
                        gridView.columnLines = waveInfo.warpInfo.getColumnLines();
                        gridView.rowLines = waveInfo.warpInfo.getRowLines();
                        gridView.invalidate();
                        editActivity.mWaveViewsManager.mView.invalidate();

                    }
                    if (editActivity.getPlaying()) {
                        editActivity.setPlaying(false);

                    }
                }
            }
        });

        columnValueView = new TextView(context);
        columnValueView.setId(View.generateViewId());
        columnValueView.setTextColor(Color.WHITE);
        columnValueView.setTextSize(12);
        columnValueView.setGravity(Gravity.RIGHT |Gravity.CENTER_VERTICAL );
        columnValueView.setText("10");
        this.addView(columnValueView);

        // Runs once before layout; only text measurement feeds the widths, so the result holds
        // before the view has a size.
        makeConstraint();

        ViewTreeObserver observer = getViewTreeObserver();
        preDrawListener =new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw() {
                // Returns true on every frame so drawing continues; constraints are rebuilt only
                // when width or height differ from the pair last stored, e.g. going from 0x0 to
                // 1080x200 rebuilds once.
                int width = getWidth();
                int height = getHeight();
                if (lastWidth != width || lastHeight != height){

                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }

        };
        observer.addOnPreDrawListener(preDrawListener);
    }
    public final void makeConstraint(){
        ConstraintSet cst = new ConstraintSet();
       // Measured width of the first title's text plus 2 dp.
       int titleWidth = (int)titleView.getPaint().measureText(titleView.getText().toString()) + ConstraintTool.dpToPx(2 ,getContext());
        int columnTitleWidth = (int)columnTitleView.getPaint().measureText(columnTitleView.getText().toString()) + ConstraintTool.dpToPx(2 , getContext());
        // Both title columns get the wider of the two measured widths, so both rows use one width;
        // e.g. 40 px and 44 px give 44 px for both titles.
        if (titleWidth < columnTitleWidth)
            titleWidth = columnTitleWidth;
        // Value labels are sized for two digits, the string 10 plus 2 dp. That covers every count
        // from 3 to 20 as long as the grid's line counts stay in that range.
        int numbersWidth = (int)(rowValueView.getPaint().measureText("10")) +  ConstraintTool.dpToPx(2 ,getContext());
        // sides: 1 = left, 2 = right, 3 = top, 4 = bottom
        cst.connect(titleView.getId(), ConstraintSet.LEFT , ConstraintSet.PARENT_ID , ConstraintSet.LEFT,  ConstraintTool.dpToPx(10 , getContext()));
        cst.constrainWidth(titleView.getId(), titleWidth );
        cst.connect(titleView.getId(), ConstraintSet.TOP , ConstraintSet.PARENT_ID , ConstraintSet.TOP,  ConstraintTool.dpToPx(0 , getContext()));
        cst.constrainHeight(titleView.getId() , ConstraintTool.dpToPx(30 , getContext()));

        cst.connect(rowSlider.getId(), ConstraintSet.LEFT , titleView.getId() , ConstraintSet.RIGHT ,  ConstraintTool.dpToPx(5 , getContext()));
        cst.connect(rowSlider.getId(), ConstraintSet.RIGHT , rowValueView.getId() , ConstraintSet.LEFT ,  ConstraintTool.dpToPx(5 , getContext()));
        cst.connect(rowSlider.getId(), ConstraintSet.TOP , titleView.getId() , ConstraintSet.TOP ,  0);
        cst.constrainHeight(rowSlider.getId() , ConstraintTool.dpToPx(30 , getContext()));

        cst.connect(rowValueView.getId(), ConstraintSet.RIGHT , ConstraintSet.PARENT_ID , ConstraintSet.RIGHT,  ConstraintTool.dpToPx(0 , getContext()));
        cst.constrainWidth(rowValueView.getId(), numbersWidth );
        cst.connect(rowValueView.getId(), ConstraintSet.TOP , titleView.getId() , ConstraintSet.TOP ,  0);
        cst.constrainHeight(rowValueView.getId() , ConstraintTool.dpToPx(30 , getContext()));


        cst.connect(columnTitleView.getId(), ConstraintSet.LEFT , ConstraintSet.PARENT_ID , ConstraintSet.LEFT,  ConstraintTool.dpToPx(10 , getContext()));
        // The column title reuses the shared titleWidth computed above, and columnValueView below
        // reuses numbersWidth, which was measured with rowValueView's paint.
        cst.constrainWidth(columnTitleView.getId(), titleWidth );
        cst.connect(columnTitleView.getId(), ConstraintSet.TOP , titleView.getId(), ConstraintSet.BOTTOM,  ConstraintTool.dpToPx(5 , getContext()));
        cst.constrainHeight(columnTitleView.getId() , ConstraintTool.dpToPx(30 , getContext()));

        cst.connect(columnSlider.getId(), ConstraintSet.LEFT , columnTitleView.getId() , ConstraintSet.RIGHT ,  ConstraintTool.dpToPx(5 , getContext()));
        cst.connect(columnSlider.getId(), ConstraintSet.RIGHT , columnValueView.getId() , ConstraintSet.LEFT ,  ConstraintTool.dpToPx(5 , getContext()));
        cst.connect(columnSlider.getId(), ConstraintSet.TOP , columnTitleView.getId() , ConstraintSet.TOP ,  0);
        cst.constrainHeight(columnSlider.getId() , ConstraintTool.dpToPx(30 , getContext()));

        cst.connect(columnValueView.getId(), ConstraintSet.RIGHT , ConstraintSet.PARENT_ID , ConstraintSet.RIGHT,  ConstraintTool.dpToPx(0 , getContext()));
        cst.constrainWidth(columnValueView.getId(), numbersWidth );
        cst.connect(columnValueView.getId(), ConstraintSet.TOP , columnTitleView.getId() , ConstraintSet.TOP ,  0);
        cst.constrainHeight(columnValueView.getId() , ConstraintTool.dpToPx(30 , getContext()));

        cst.applyTo(this);
        this.setConstraintSet(null);
    }
}
