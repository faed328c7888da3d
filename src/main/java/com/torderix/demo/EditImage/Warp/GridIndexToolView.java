/*
 * Builds a warp-mode toolbar that reorders the selected grid indices within the render view's
 * warp-grid sort array. It holds a back button, a hint label, and move-up and move-down controls,
 * each an icon plus a clickable label. Both move actions read the selection from the warp view and
 * the sort array from the render view. Each selected index is shifted to one end of the list, and
 * the result is written back to the render view and to the current layer's warp info. updateUI
 * disables the move controls when nothing is selected. setEditImageActivity must be called before
 * any click or updateUI call, since each of them goes through that activity.
 */
package com.torderix.demo.EditImage.Warp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Home.FlowBackgroundView;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RoundImageView;
import com.torderix.demo.R;

import java.util.ArrayList;

public class GridIndexToolView extends ConstraintLayout {

    /**
     * Public so the owner can attach the back action; no click listener is set on it here.
     */
    public RoundImageView mBackImageView;
    /**
     * Panel behind the hint and the move controls; the move group's horizontal position is
     * measured from its left edge.
     */
    private FlowBackgroundView.BackgroundView mBackgroundView;
    /**
     * Fills the top 35dp of the panel, above the move controls.
     */
    private TextView mHintTextView;

    private ImageView mMoveUpImageView;
    private TextView mMoveUpTextView;
    private ImageView mMoveDownImageView;
    private TextView mMoveDownTextView;

    /**
     * Null until setEditImageActivity is called; moveUp, moveDown and updateUI all dereference it.
     */
    private EditImageActivity mEditImageActivity = null;

    public GridIndexToolView(@NonNull Context context) {
        super(context);

        this.setBackgroundColor(Color.DKGRAY);

        mBackImageView = new RoundImageView(context);
        mBackImageView.setBackgroundColor(0xff777777);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.back, mBackImageView);
        this.addView(mBackImageView);

        mBackgroundView = new FlowBackgroundView.BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        this.addView(mBackgroundView);

        mHintTextView = new TextView(context);
        mHintTextView.setId(View.generateViewId());
        mHintTextView.setText("请选中矩形中的四个顶点");
        mHintTextView.setTextColor(Color.LTGRAY);
        mHintTextView.setTextSize(12);
        mHintTextView.setGravity(Gravity.CENTER);
        this.addView(mHintTextView);

        mMoveUpImageView = new ImageView(context);
        mMoveUpImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMoveUpImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.up, mMoveUpImageView);
        this.addView(mMoveUpImageView);
        // The icon and the label both trigger moveUp, so either one is a tap target; the move-down
        // pair below works the same way.
        mMoveUpImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveUp();
            }
        });

        mMoveUpTextView = new TextView(context);
        mMoveUpTextView.setId(View.generateViewId());
        mMoveUpTextView.setText("上移方格图层");
        mMoveUpTextView.setTextColor(Color.WHITE);
        mMoveUpTextView.setTextSize(12);
        mMoveUpTextView.setGravity(Gravity.CENTER);
        this.addView(mMoveUpTextView);
        mMoveUpTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveUp();
            }
        });

        mMoveDownImageView = new ImageView(context);
        mMoveDownImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMoveDownImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.down, mMoveDownImageView);
        this.addView(mMoveDownImageView);
        mMoveDownImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveDown();
            }
        });

        mMoveDownTextView = new TextView(context);
        mMoveDownTextView.setId(View.generateViewId());
        mMoveDownTextView.setText("下移方格图层");
        mMoveDownTextView.setTextColor(Color.WHITE);
        mMoveDownTextView.setTextSize(12);
        mMoveDownTextView.setGravity(Gravity.CENTER);
        this.addView(mMoveDownTextView);
        mMoveDownTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveDown();
            }
        });

        // This first pass runs while getWidth() is still 0, so the centring margin comes out
        // negative; the pre-draw listener recomputes it once the view has a width.
        makeConstraint();
        // Reapplies the constraints before every draw so the centring follows width changes;
        // returning true lets the draw go ahead.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    public void setEditImageActivity(EditImageActivity activity) {
        mEditImageActivity = activity;
    }

    /**
     * Moves each selected index to the end of the sort order, in selection order. For example,
     * order [0, 1, 2, 3] with selection [1, 3] becomes [0, 2, 3, 1] and then [0, 2, 1, 3]. A
     * selected index absent from the order is skipped, and the length never changes.
     */
    private void moveUp() {
        ArrayList<Integer> _setIndexList = mEditImageActivity.mWarpViewsManager.mView.currentGridIndexList();
        int[] sortIndexArray = mEditImageActivity.mTordeRixView.getWarpGridSortIndexArray();
        ArrayList<Integer> sortIndexList = new ArrayList<>();
        for (int i = 0; i < sortIndexArray.length; i++) {
            sortIndexList.add(sortIndexArray[i]);
        }

        for (int i = 0; i < _setIndexList.size(); i++) {
            int selectedIndex = _setIndexList.get(i);
            // Breaks right after the single remove and append, so the index shift caused by the
            // removal never affects the scan.
            for (int j = 0; j < sortIndexList.size(); j++) {
                int sortIndex = sortIndexList.get(j);
                if (sortIndex == selectedIndex) {
                    sortIndexList.remove(j);
                    sortIndexList.add(selectedIndex);
                    break;
                }
            }
        }

        // The list keeps the source array's length, so the render view's array is refilled in
        // place and handed back.
        for (int i = 0; i < sortIndexList.size(); i++) {
            sortIndexArray[i] = sortIndexList.get(i);
        }
        mEditImageActivity.mTordeRixView.setWarpGridSortIndexArray(sortIndexArray);

        // The layer model keeps this list object, so it and the render view now hold the same
        // order.
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo.sortIndexArray = sortIndexList;
    }

    /**
     * Works like moveUp but inserts each selected index at the front, so later selections end up
     * ahead of earlier ones. For example, [0, 1, 2, 3] with selection [1, 3] becomes [1, 0, 2, 3]
     * and then [3, 1, 0, 2].
     */
    private void moveDown() {
        ArrayList<Integer> _setIndexList = mEditImageActivity.mWarpViewsManager.mView.currentGridIndexList();
        int[] sortIndexArray = mEditImageActivity.mTordeRixView.getWarpGridSortIndexArray();
        ArrayList<Integer> sortIndexList = new ArrayList<>();
        for (int i = 0; i < sortIndexArray.length; i++) {
            sortIndexList.add(sortIndexArray[i]);
        }

        for (int i = 0; i < _setIndexList.size(); i++) {
            int selectedIndex = _setIndexList.get(i);
            for (int j = 0; j < sortIndexList.size(); j++) {
                int sortIndex = sortIndexList.get(j);
                if (sortIndex == selectedIndex) {
                    sortIndexList.remove(j);
                    // Inserting at index 0 reverses the selection order among the moved entries.
                    sortIndexList.add(0, selectedIndex);
                    break;
                }
            }
        }

        for (int i = 0; i < sortIndexList.size(); i++) {
            sortIndexArray[i] = sortIndexList.get(i);
        }
        mEditImageActivity.mTordeRixView.setWarpGridSortIndexArray(sortIndexArray);

        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo.sortIndexArray = sortIndexList;
    }

    /**
     * The four move controls are enabled only for a non-null, non-empty selection. Disabled views
     * do not fire their click listeners, so moveUp and moveDown cannot run with nothing selected.
     * The dimmed state shows icons at alpha 80 of 255 and labels in grey.
     */
    public void updateUI() {
        ArrayList<Integer> selectedIndexList = mEditImageActivity.mWarpViewsManager.mView.currentGridIndexList();
        if (selectedIndexList != null && selectedIndexList.size() != 0) {
            mMoveUpImageView.setEnabled(true);
            mMoveUpTextView.setEnabled(true);
            mMoveDownImageView.setEnabled(true);
            mMoveDownTextView.setEnabled(true);

            mMoveUpImageView.setImageAlpha(255);
            mMoveUpTextView.setTextColor(Color.WHITE);
            mMoveDownImageView.setImageAlpha(255);
            mMoveDownTextView.setTextColor(Color.WHITE);
        }
        else {
            mMoveUpImageView.setEnabled(false);
            mMoveUpTextView.setEnabled(false);
            mMoveDownImageView.setEnabled(false);
            mMoveDownTextView.setEnabled(false);

            mMoveUpImageView.setImageAlpha(80);
            mMoveUpTextView.setTextColor(0xff666666);
            mMoveDownImageView.setImageAlpha(80);
            mMoveDownTextView.setTextColor(0xff666666);
        }
    }

    /**
     * Positions the bar and centres the move group inside the panel; it depends on getWidth(), so
     * the result is only correct after layout.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // The back button is 25dp by 70dp, 10dp from the left and vertically centred.
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(25, this.getContext()));
        constraintSet.centerVertically(mBackImageView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(70, this.getContext()));

        // The panel starts 5dp right of the back button and ends 10dp from the right edge, so its
        // width is the bar width minus 50dp.
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, mBackImageView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.centerVertically(mBackgroundView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(mBackgroundView.getId(), ConstraintTool.dpToPx(70, this.getContext()));

        // The hint covers the top 35dp of the 70dp panel, and the move row fills the lower 35dp.
        constraintSet.connect(mHintTextView.getId(), ConstraintSet.LEFT, mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(mHintTextView.getId(), ConstraintSet.RIGHT, mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(mHintTextView.getId(), ConstraintSet.TOP, mBackgroundView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(mHintTextView.getId(), ConstraintTool.dpToPx(35, this.getContext()));

        // Group width is two 20dp icons, each label's text width plus 2dp, and a 5dp gap between
        // the pairs.
        int _imageWidth = ConstraintTool.dpToPx(20, this.getContext());
        int _textW_1 = (int) mMoveUpTextView.getPaint().measureText(mMoveUpTextView.getText().toString());
        int _textMoveUpW = _textW_1 + ConstraintTool.dpToPx(2, this.getContext());
        int _textW_2 = (int) mMoveDownTextView.getPaint().measureText(mMoveDownTextView.getText().toString());
        int _textMoveDownW = _textW_2 + ConstraintTool.dpToPx(2, this.getContext());
        int _interval = ConstraintTool.dpToPx(5, this.getContext());
        // Subtracting 50dp (10 + 25 + 5 + 10) turns the bar width into the panel width, so halving
        // the leftover centres the group in the panel. At 1px per dp with width 400 and labels of
        // 72 each, the group is 20 + 72 + 5 + 20 + 72 = 189 and the margin is (400 - 239) / 2 =
        // 80. Integer division drops any half pixel.
        int _currentMargin = (getWidth() - (_imageWidth + _textMoveUpW + _interval + _imageWidth + _textMoveDownW + ConstraintTool.dpToPx(50, this.getContext()))) / 2;

        constraintSet.connect(mMoveUpImageView.getId(), ConstraintSet.LEFT, mBackgroundView.getId(), ConstraintSet.LEFT, _currentMargin);
        constraintSet.constrainWidth(mMoveUpImageView.getId(), _imageWidth);
        // Each icon is a 20dp square centred vertically on its own label rather than on the panel.
        constraintSet.centerVertically(mMoveUpImageView.getId(), mMoveUpTextView.getId());
        constraintSet.constrainHeight(mMoveUpImageView.getId(), _imageWidth);

        constraintSet.connect(mMoveUpTextView.getId(), ConstraintSet.LEFT, mMoveUpImageView.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainWidth(mMoveUpTextView.getId(), _textMoveUpW);
        constraintSet.connect(mMoveUpTextView.getId(), ConstraintSet.TOP, mHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(mMoveUpTextView.getId(), ConstraintTool.dpToPx(35, this.getContext()));

        // The down icon follows the up label after the same 5dp interval the margin formula
        // counts.
        constraintSet.connect(mMoveDownImageView.getId(), ConstraintSet.LEFT, mMoveUpTextView.getId(), ConstraintSet.RIGHT, _interval);
        constraintSet.constrainWidth(mMoveDownImageView.getId(), _imageWidth);
        constraintSet.centerVertically(mMoveDownImageView.getId(), mMoveDownTextView.getId());
        constraintSet.constrainHeight(mMoveDownImageView.getId(), _imageWidth);

        constraintSet.connect(mMoveDownTextView.getId(), ConstraintSet.LEFT, mMoveDownImageView.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainWidth(mMoveDownTextView.getId(), _textMoveDownW);
        constraintSet.connect(mMoveDownTextView.getId(), ConstraintSet.TOP, mHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(mMoveDownTextView.getId(), ConstraintTool.dpToPx(35, this.getContext()));

        constraintSet.applyTo(this);
    }

}
