/*
 * Shows a fixed list of ten person models as 80×80dp cells in a ListStyleCellView that fills this
 * view, and maps the list's selection back to a numeric model id. The models list is static, so
 * all instances share it and each new instance replaces it.
 */
package com.torderix.demo.AIPaintingPage.ModelTypeBanner;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.ListStyleCellView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

import java.util.ArrayList;

public class PersonModelListCellView extends ConstraintLayout {
    public static ArrayList<SDModel> models;
    public ListStyleCellView cellView;

    /**
     * Takes the first selected index and returns that entry's modelId: index 0 gives 151, index 1
     * gives 150 and index 2 gives 152. It needs at least one selected index, and that index must
     * fall inside the ten entries.
     */
    public int get_current_image_type() {
        int selectedIndex = (Integer) cellView.getSeletedIndexs().get(0);
        int type = models.get(selectedIndex).modelId;
        return type;
    }

    public PersonModelListCellView(Context context) {
        super(context);

        cellView = new ListStyleCellView(context);
        cellView.setId(generateViewId());
        addView(cellView);

        models = new ArrayList<SDModel>();

        // Model ids are not in list order (151, 150, 152, then 154 to 160), so the selection's
        // position in this list is what leads to the id.
        models.add(new SDModel("写实", R.mipmap.xie_shi, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 151));
        models.add(new SDModel("诱惑", R.mipmap.you_huo, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 150));
        models.add(new SDModel("梦想", R.mipmap.meng_xiang, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 152));

        models.add(new SDModel("清纯", R.mipmap.qing_chun, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 154));
        models.add(new SDModel("纯欲", R.mipmap.chun_yu, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 155));
        models.add(new SDModel("3D", R.mipmap.m3d, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 156));
        models.add(new SDModel("2.5D", R.mipmap.m2_5d, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 157));
        models.add(new SDModel("2.5D动漫", R.mipmap.m2_5d_dong_man, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 158));
        models.add(new SDModel("2.5D混合", R.mipmap.m2_5d_hun_he, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 159));
        models.add(new SDModel("2.5D虚幻", R.mipmap.m2_5d_xu_huan, ConstraintTool.dpToPx(80, getContext()), ConstraintTool.dpToPx(80, getContext()),false, 160));
        // The same list goes to the cell view, so get_current_image_type's index into models lines
        // up with the cell positions.
        cellView.bindCells(models, 0);


        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(cellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(cellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(cellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(cellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }


}
