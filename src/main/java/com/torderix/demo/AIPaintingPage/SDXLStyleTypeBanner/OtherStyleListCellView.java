/*
 * Builds a single-choice picker for the misc- style family and exposes the chosen entry as a
 * Chinese title or an English key. The constructor creates the ListStyleCellView child, limits it
 * to one selection, and attaches a listener whose only work is to show a warning dialog when the
 * limit is exceeded. It then builds twenty-one models in a fixed order, binds them to the child,
 * and positions the child within this layout. Both getters depend on that fixed order, because
 * they use the child's selected index directly as a position in the static model list. The
 * activity field is filled in from outside after construction and is read only by the warning
 * dialog.
 */
package com.torderix.demo.AIPaintingPage.SDXLStyleTypeBanner;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.ListStyleCellView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.R;

import java.util.ArrayList;

public class OtherStyleListCellView extends ConstraintLayout
{
    /**
     * Source of truth for the selection; the getters read it through getSeletedIndexs.
     */
    public ListStyleCellView styleListCellView;
    /**
     * One list shared by every instance and rebuilt by each constructor call, so entry positions
     * are the same for all of them.
     */
    public static ArrayList<SDXLStyleModel> otherStyleModels;

    /**
     * Assigned by the owner after construction; the constructor leaves it null, and the listener
     * reads it only when the dialog is shown.
     */
    public AIPaintingActivity activity;

    public OtherStyleListCellView(Context context)
    {
        super(context);
        styleListCellView = new ListStyleCellView(context);
        styleListCellView.setId(View.generateViewId());
        // Capping the selection at one means the getters never have more than one index to choose
        // from.
        styleListCellView.maxSelectCount = 1;
        styleListCellView.selectMode = 1;
        this.addView(styleListCellView);

        styleListCellView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface()
        {
            @Override
            public void onSelectLimitReached(int limit)
            {
                ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                // The text is rebuilt from the reported limit each time; with limit 1 it reads
                // 同类型的风格最多只支持1个, and the confirm label below reads 知道了.
                exportAnmateDialog.titleView.setText("同类型的风格最多只支持"+limit+"个");
                exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                exportAnmateDialog.confirmButton.setText("知道了");
                exportAnmateDialog.setIsHiddenCancel(true);

                // Size is 230 by 120 dp, converted against the activity; the Dialog returned here
                // is what the confirm handler closes.
                Dialog customDialog = CustomDialog.showDialog(activity,exportAnmateDialog, ConstraintTool.dpToPx(230, activity), ConstraintTool.dpToPx(120, activity));
                // Registered after the dialog is shown because the handler needs the Dialog
                // reference that showDialog returns.
                exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        customDialog.dismiss();
                    }
                });
            }

            // Left empty: selection is pulled from the child when a getter runs rather than pushed
            // here on each change.
            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndexs)
            {

            }
        };

        // 读取所有的风格
        otherStyleModels = new ArrayList<>();

        // Thumbnail size in pixels, computed once from 60 dp and reused for all twenty-one models.
        int width = ConstraintTool.dpToPx(60, this.getContext());
        int height = ConstraintTool.dpToPx(60, this.getContext());
        // Entry 0 stands for no style and maps to key base; entries 1 to 20 follow in cell order,
        // so inserting one shifts every later index.
        otherStyleModels.add(new SDXLStyleModel("无", "base", R.mipmap.none_2, width, height));
        otherStyleModels.add(new SDXLStyleModel("建筑", "misc-architectural", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("迪斯科", "misc-disco", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("梦境", "misc-dreamscape", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("反乌托邦", "misc-dystopian", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("童话", "misc-fairy tale", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("哥特式", "misc-gothic", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("颓废", "misc-grunge", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("恐怖", "misc-horror", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("卡哇伊", "misc-kawaii", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("工艺", "misc-lovecraftian", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("漫画", "misc-manga", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("都市", "misc-metropolis", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("极简", "misc-minimalist", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("单色", "misc-monochrome", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("航海", "misc-nautical", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("空间", "misc-space", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("有色玻璃", "misc-stained glass", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("科技时尚", "misc-techwear fashion", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("部落", "misc-tribal", R.mipmap.preview, width, height));
        otherStyleModels.add(new SDXLStyleModel("禅绕", "misc-zentangle", R.mipmap.preview, width, height));

        // Binds after the list is complete, so the child sees all twenty-one entries.
        styleListCellView.bindCells(otherStyleModels, 0);

        // The generated id from the top of the constructor is what ties these calls to the child
        // view.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);

        this.setConstraintSet(null);
    }

    /**
     * Returns an empty string for an empty selection; otherwise it returns the title at the first
     * selected index, for example 反乌托邦 for index 4.
     */
    public String get_current_name_cn()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = otherStyleModels.get(index).title;

        return styleString;
    }

    /**
     * English counterpart of the getter above: index 4 gives misc-dystopian, index 20 gives
     * misc-zentangle, and index 0 gives base.
     */
    public String get_current_name_en()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = otherStyleModels.get(index).englishName;

        return styleString;
    }
}
