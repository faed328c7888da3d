/*
 * Shows a scrolling strip of StyleCellView tiles built from CellModel entries and keeps track of
 * which tiles are selected. bindCells replaces every tile, gives each one a click handler and then
 * calls makeConstraint to place them. The click handler's selection rules depend on maxSelectCount
 * and selectMode. selectedIndexes is the shared state that the handler updates, getSeletedIndexs
 * copies and styleChangedListener receives. cellViews and cellModels must have the same length and
 * order, because makeConstraint pairs them by index.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class ListStyleCellView extends ConstraintLayout {
    public HorizontalScrollView scrollView;
    public ConstraintLayout contentLayout;
    /**
     * Same order as cellModels; bindCells sets each view's tag to its index in this list.
     */
    public ArrayList<StyleCellView> cellViews = new ArrayList<StyleCellView>();
    public interface StyleDidChangedInterface {    //自定义的回调接口
        void onSelectLimitReached(int limitCount);   //定义成员方法
        void onSelectionChanged(ArrayList<Integer> selectedIndexes);
    }
    /**
     * Every call site checks for null, so leaving this unset only silences the callbacks.
     */
    public StyleDidChangedInterface styleChangedListener = null;//回调函数对象
    /**
     * Exactly 1 selects the single-select branch chosen by selectMode; values above 1 select the
     * multi-select branch, which enforces this limit.
     */
    public int maxSelectCount = 1;//最多能选几个，小于等于0时不可选
    /**
     * Read only when maxSelectCount is exactly 1.
     */
    public int selectMode = 1;//单选时：0 可取消选中，1 始终保持一个选中
    public boolean horizontalPriority = false;//是否横排优先
    /**
     * Tag indexes of the selected tiles, in the order they were selected.
     */
    public ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    public ArrayList<CellModel> cellModels = new ArrayList<CellModel>();
    /**
     * Builds two ConstraintSet objects: scrollSet works with scrollView and this view, and cs holds two placement
     * calls plus size calls for each tile and is passed to contentLayout. It reads
     * cellModels.get(i) for every view, so cellModels must be at least as long as cellViews.
     */
    public void makeConstraint() {
        ConstraintSet scrollSet = new ConstraintSet();
        scrollSet.connect(this.scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        scrollSet.connect(this.scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        scrollSet.connect(this.scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        scrollSet.connect(this.scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        scrollSet.applyTo(this);
        setConstraintSet(null);



        ConstraintSet cs = new ConstraintSet();
        // A 5dp gap that is passed only when a tile is tied to another tile; tiles tied to id 0
        // get margin 0.
        int mrg = ConstraintTool.dpToPx(5,getContext());
        for(int i = 0;i < this.cellViews.size();i++){
            StyleCellView cellView = this.cellViews.get(i);
            CellModel cellModel = this.cellModels.get(i);
            if(this.horizontalPriority){
                // Example: i=5 gives horizontal=1, so the first call ties it to tile 4 with mrg,
                // and because 5>=4 the second call ties it to tile 1 (5-4) with side2 4. i=4 gives
                // horizontal=0, so it is tied to id 0 first and to tile 0 second. Tiles therefore
                // group in fours.
                int titleHCount = 4;
                int horizontal = i % titleHCount;
                 //水平方向的约束
                int opIndex = 0,side1 = 1,side2 = 0,margin1 = 0;
                if(horizontal == 0){
                    opIndex = 0;
                    side1 = 1;
                    side2 = 1;
                    margin1 = 0;
                }else{
                    opIndex = cellViews.get(i - 1).getId();
                    side1 = 1;
                    side2 = 2;
                    margin1 = mrg;
                }
                cs.connect(cellView.getId(),side1,opIndex,side2,margin1);
                opIndex = 0;side1 = 3;side2 = 3;margin1 = 0;
                if(i >= titleHCount){
                    side2 = 4;
                    opIndex = cellViews.get(i - titleHCount).getId();
                    margin1 = mrg;
                }
                cs.connect(cellView.getId(),side1,opIndex,side2,margin1);
            }
            else{
                int opIndex = 0,side1 = 1,side2 = 0,margin1 = 0;
                // Example: tiles 0 and 1 take id 0 in the first call. Tile 3 is tied to tile 1
                // first and, because 3 is odd, to tile 2 second. Tile 2 is even, so its second
                // call uses id 0. Tiles therefore pair up as (0,1), (2,3) and so on.
                if(i < 2){
                    opIndex = 0;
                    side1 = 1;
                    side2 = 1;
                    margin1 = 0;
                }else{
                    opIndex = cellViews.get(i - 2).getId();
                    side1 = 1;
                    side2 = 2;
                    margin1 = mrg;
                }
                cs.connect(cellView.getId(),side1,opIndex,side2,margin1);
                opIndex = 0;side1 = 3;side2 = 3;margin1 = 0;
                if(i % 2 != 0){
                    side2 = 4;
                    opIndex = cellViews.get(i - 1).getId();
                    margin1 = mrg;
                }
                cs.connect(cellView.getId(),side1,opIndex,side2,margin1);
            }
            //大小
            cs.constrainWidth(cellView.getId(), cellModel.width);
            cs.constrainHeight(cellView.getId(), cellModel.height);
        }
        cs.applyTo(contentLayout);
    }
    /**
     * Ids are generated so the constraint calls can refer to both views. Blocking descendant focus
     * keeps the tiles from taking focus. makeConstraint is not run here; it runs from bindCells or
     * setHorizontalPriority.
     */
    public ListStyleCellView(@NonNull Context context) {
        super(context);
        this.scrollView = new HorizontalScrollView(context);
        this.scrollView.setId(View.generateViewId());
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.addView(this.scrollView);

        this.contentLayout = new ConstraintLayout(context);
        this.contentLayout.setId(View.generateViewId());
        this.scrollView.addView(this.contentLayout);

    }
    /**
     * Data for one tile: width and height size the tile in makeConstraint, and isBeta controls the
     * badge.
     */
    public static class CellModel {
        public String title;
        public int imageResId;
        public int width;
        public int height;
        public boolean isBeta;
        public CellModel(String title,int imageResId,int W,int H,boolean isBeta) {
            super();
            this.title = title;
            this.imageResId = imageResId;
            this.width = W;
            this.height = H;
            this.isBeta =isBeta;
        }
    }

    /**
     * Removes the old tiles, then creates one tile per model. Only the tile at selectIndex is
     * preselected, so an index outside the range preselects nothing. selectedIndexes is cleared
     * and then added to here. Layout runs once, after all tiles are added.
     */
    public void bindCells(ArrayList models, int selectIndex) {
        this.cellModels = models;
        for (int i = 0; i < this.cellViews.size(); i++) {
            StyleCellView cellView = (StyleCellView) this.cellViews.get(i);
            this.contentLayout.removeView(cellView);
        }
        this.cellViews.clear();
        this.selectedIndexes.clear();
        for (int i = 0; i < this.cellModels.size(); i++) {
            StyleCellView cellView = new StyleCellView(this.getContext());
            // The multi-select branch reads this tag back to add and remove the tile's index.
            cellView.setTag(i);
            cellView.setmIsBeta(this.cellModels.get(i).isBeta);
            cellView.setId(View.generateViewId());
            if (i == selectIndex) {
                cellView.setSelected(true);
                this.selectedIndexes.add(selectIndex);
            }
            cellView.titleView.setText(this.cellModels.get(i).title);
            this.cellViews.add(cellView);
            AllSmallTool.asyncSetImageBitmap(getResources(),this.cellModels.get(i).imageResId,cellView.imageView);
            this.contentLayout.addView(cellView);
            cellView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (maxSelectCount <= 0) {
                        return;
                    }
                    else if (maxSelectCount == 1 && selectMode == 1) {
                        StyleCellView clickedCell = (StyleCellView) v;
                        if(clickedCell.getSelected()) return;
                        for (int i = 0; i < cellViews.size(); i++) {
                            StyleCellView cellView = cellViews.get(i);
                            cellView.setSelected(v == cellView);
                            if (v == cellView) {
                                selectedIndexes.clear();
                                selectedIndexes.add(i);
                            }
                        }
                    }else if (maxSelectCount == 1 && selectMode == 0) {
                        StyleCellView clickedCell = (StyleCellView) v;
                        if(clickedCell.getSelected()){
                            selectedIndexes.clear();
                            clickedCell.setSelected(false);
                            if (styleChangedListener != null) {
                                styleChangedListener.onSelectionChanged(getSeletedIndexs());
                            }
                            return;
                        }else{
                            for (int i = 0; i < cellViews.size(); i++) {
                                StyleCellView cellView = cellViews.get(i);
                                cellView.setSelected(v == cellView);
                                if (v == cellView) {
                                    selectedIndexes.clear();
                                    selectedIndexes.add(i);
                                }
                            }
                        }

                    }
                    else {
                        if (!((StyleCellView) v).getSelected()) {
                            // Example: with maxSelectCount 3 and the list [0,2], clicking tile 5
                            // gives 3, which is not greater than 3, so the list becomes [0,2,5]. A
                            // further click gives 4>3, which reports onSelectLimitReached(3) and
                            // returns without a change callback.
                            if ((selectedIndexes.size() + 1) > maxSelectCount) {
                                if (styleChangedListener != null) {
                                    styleChangedListener.onSelectLimitReached(maxSelectCount);
                                }
                                return;
                            }
                            ((StyleCellView) v).setSelected(true);
                            selectedIndexes.add((int) ((StyleCellView) v).getTag());
                        } else {
                            ((StyleCellView) v).setSelected(false);
                            for (int j = 0; j < selectedIndexes.size(); j++) {
                                // The Integer from the list is unboxed against the int tag, so
                                // values are compared. remove(j) takes a position because j is an
                                // int.
                                if (selectedIndexes.get(j) ==((int) ((StyleCellView) v).getTag())) {
                                    selectedIndexes.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // Reached after every branch that changed the selection, with a copy of the
                    // list.
                    if (styleChangedListener != null) {
                        styleChangedListener.onSelectionChanged(getSeletedIndexs());
                    }
                }
            });
        }
        makeConstraint();
    }

    /**
     * Returns a copy, so callers cannot change the internal list through it.
     */
    public ArrayList<Integer> getSeletedIndexs() {
        ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
        for (int i = 0; i < this.selectedIndexes.size(); i++) {
            selectedIndexes.add(this.selectedIndexes.get(i));
        }
        return selectedIndexes;
    }

    public void setHorizontalPriority(boolean horizontalPriority) {
        this.horizontalPriority = horizontalPriority;
        // Rebuilds placement for the current tiles; with no tiles only the scrollView part does
        // anything.
        makeConstraint();
    }
}
