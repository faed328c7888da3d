/*
 * Builds a single-choice picker for the papercraft- style family and returns the picked style as a
 * Chinese title or an English key. The constructor sets up one ListStyleCellView with a cap of one
 * selection and a listener that shows a one-button notice when the cap is exceeded. It then fills
 * the ten-entry static model list, binds it, and places the child in this layout. The getters
 * translate the child's first selected index into an entry of that list, so the list must not be
 * reordered without the cells being rebound. The activity must be assigned before the notice can
 * appear.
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

public class PapercraftStyleListCellView extends ConstraintLayout
{
    /**
     * The child holding the ten cells and the selection both getters consult.
     */
    public ListStyleCellView styleListCellView;
    /**
     * Static and rebuilt by each constructor call; every instance ends up reading the same ten
     * entries at the same positions.
     */
    public static ArrayList<SDXLStyleModel> papercraftStyleModels;

    public AIPaintingActivity activity;

    public PapercraftStyleListCellView(Context context)
    {
        super(context);
        styleListCellView = new ListStyleCellView(context);
        styleListCellView.setId(View.generateViewId());
        // Because only one style can be selected, the getters read only the first index.
        styleListCellView.maxSelectCount = 1;
        styleListCellView.selectMode = 1;
        this.addView(styleListCellView);

        styleListCellView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface()
        {
            @Override
            public void onSelectLimitReached(int limit)
            {
                ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                // Shows the reported limit in the text; with limit 1 the title is 同类型的风格最多只支持1个.
                exportAnmateDialog.titleView.setText("同类型的风格最多只支持"+limit+"个");
                exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                exportAnmateDialog.confirmButton.setText("知道了");
                exportAnmateDialog.setIsHiddenCancel(true);

                // Opens a 230 by 120 dp dialog sized in pixels for the activity; the result is
                // kept so the button below can close it.
                Dialog customDialog = CustomDialog.showDialog(activity,exportAnmateDialog, ConstraintTool.dpToPx(230, activity), ConstraintTool.dpToPx(120, activity));
                exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The confirm button only dismisses; the selection stays as it was.
                        customDialog.dismiss();
                    }
                });
            }

            // No work on change; the current choice is read from the child whenever a getter is
            // called.
            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndexs)
            {

            }
        };

        // 读取所有的风格
        papercraftStyleModels = new ArrayList<>();

        // 60 dp square thumbnails, converted to pixels once and shared by every entry.
        int width = ConstraintTool.dpToPx(60, this.getContext());
        int height = ConstraintTool.dpToPx(60, this.getContext());
        // Index 0 is the no-style entry with key base; indexes 1 to 9 match the cells in order.
        papercraftStyleModels.add(new SDXLStyleModel("无", "base", R.mipmap.none_2, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("拼贴", "papercraft-collage", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("剪纸", "papercraft-flat papercut", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("桐上", "papercraft-kirigami", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("纸机", "papercraft-paper mache", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("纸套管", "papercraft-paper quilling", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("剪纸拼贴", "papercraft-papercut collage", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("剪纸影盒", "papercraft-papercut shadow box", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("堆叠剪纸", "papercraft-stacked papercut", R.mipmap.preview, width, height));
        papercraftStyleModels.add(new SDXLStyleModel("厚层剪纸", "papercraft-thick layered papercut", R.mipmap.preview, width, height));

        // Binds the finished ten-entry list, so additions must come before this line.
        styleListCellView.bindCells(papercraftStyleModels, 0);

        // Each call names the child through the id generated at the start, so that id must already
        // be set.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);

        this.setConstraintSet(null);
    }

    /**
     * Returns an empty string for an empty selection, otherwise the title at the first selected
     * index; index 2 gives 剪纸.
     */
    public String get_current_name_cn()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = papercraftStyleModels.get(index).title;

        return styleString;
    }

    /**
     * Same path but returns englishName; index 2 gives papercraft-flat papercut and index 0 gives
     * base.
     */
    public String get_current_name_en()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = papercraftStyleModels.get(index).englishName;

        return styleString;
    }
}
