/*
 * Builds the person-style LoRA picker. A fixed table of twelve entries is stored in the static
 * loraModels, bound to a ListStyleCellView with maxSelectCount 1, and laid out once. Its listener
 * ignores selection changes, and when the select limit is reached it shows a small dialog that
 * states the limit. The getters map the selected indices back through loraModels into a
 * trigger-words string and a list of type ids, which PersonLoraBannerView places ahead of the
 * clothing list's.
 */
package com.torderix.demo.AIPaintingPage.PersonLoraBanner;

import android.app.AlertDialog;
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

public class PersonStyleLoraListCellView extends ConstraintLayout {
    public ListStyleCellView styleCellView;
    /**
     * Static and replaced by every constructor. The getters index into it with positions taken
     * from styleCellView, so both must hold the same table in the same order.
     */
    public static ArrayList<LoraModel> loraModels;
    /**
     * Used as the dialog context in onSelectLimitReached; it stays null until
     * PersonLoraBannerView.setAIPaintingActivity assigns it.
     */
    public AIPaintingActivity activity = null;

    public PersonStyleLoraListCellView(Context context) {
        super(context);

        //创建图标
        styleCellView = new ListStyleCellView(context);
        styleCellView.setId(View.generateViewId());
        styleCellView.maxSelectCount = 1;
        styleCellView.selectMode = 0;
        addView(styleCellView);

        styleCellView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface() {
            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndices) {

            }

            @Override
            public void onSelectLimitReached(int maxCount) {
                //创建弹窗
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                ExportAnmateDialog dialog = new ExportAnmateDialog(activity);
                // The message embeds the maxCount that the callback receives.
                dialog.titleView.setText("同类型的风格最多只支持" + maxCount + "个");
                dialog.titleView.setGravity(Gravity.CENTER);
                dialog.confirmButton.setText("知道了");
                // The cancel button is hidden, leaving confirm as the only button.
                dialog.setIsHiddenCancel(true);

                int width = ConstraintTool.dpToPx(230, activity);
                int height = ConstraintTool.dpToPx(120, activity);
                // The dialog is 230 by 120 dp. The confirm handler is attached after this call
                // because it needs the Dialog returned here in order to dismiss it.
                Dialog limitDialog = CustomDialog.showDialog(activity, dialog, width, height);
                dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        limitDialog.dismiss();
                    }
                });
            }
        };

        //创建模型model
        loraModels = new ArrayList<LoraModel>();

        int width = ConstraintTool.dpToPx(60, getContext());
        int height = ConstraintTool.dpToPx(60, getContext());

        // Type ids are not tied to list position: the first cell has id 1 and the second has id 0,
        // and ids 3 and 6 are unused, so map through styleType rather than the index.
        loraModels.add(new LoraModel("公主", R.mipmap.gong_zhu, width, height, 1, "<lora:cutegirl25d:0.7>"));
        loraModels.add(new LoraModel("韩国脸", R.mipmap.han_guo_nian, width, height, 0, "<lora:koreaface15:1>"));
        loraModels.add(new LoraModel("韩国娃娃", R.mipmap.han_guo_wawa, width, height, 2, "<lora:Gini_S2:1>, 123"));
        loraModels.add(new LoraModel("短发男生", R.mipmap.duan_fa_boy, width, height, 4, "<lora:short_man:1>, short hair"));
        loraModels.add(new LoraModel("韩国男孩", R.mipmap.han_guo_boy, width, height, 5, "<lora:kboys:0.8>"));
        loraModels.add(new LoraModel("流行男孩", R.mipmap.liu_xing_boy, width, height, 7, "<lora:Kpop Boy:0.6>, kpop, boy, young man"));
        loraModels.add(new LoraModel("韩系少年", R.mipmap.han_xi_shao_nian, width, height, 8, "<lora:shaonian:0.7>, 1boy, short hair"));
        loraModels.add(new LoraModel("胶片", R.mipmap.jiao_pian, width, height, 9, "<lora:tianfeng_filmgirls5:1>, tianfeng1"));
        loraModels.add(new LoraModel("电影", R.mipmap.dian_ying, width, height, 10, "<lora:FilmVelvia2:0.6>"));
        loraModels.add(new LoraModel("富士胶卷", R.mipmap.fushi_jioa_juan, width, height, 11, "<lora:FujiVelvia50:1>"));
        loraModels.add(new LoraModel("3D渲染", R.mipmap.m3d_xuan_rang, width, height, 12, "<lora:3DMM_V11:1>, 3DMM"));
        loraModels.add(new LoraModel("细节", R.mipmap.xi_jie, width, height, 13, "<lora:add_detail:1>"));

        styleCellView.bindCells(loraModels, -1);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(styleCellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleCellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleCellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(styleCellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public String get_current_lora_triggerWords()
     {
         ArrayList<Integer> array = styleCellView.getSeletedIndexs();
         String triggerWords = "";

         // Appends each selected entry's trigger words with the "%s, %s" format; an empty
         // selection returns the empty string, which PersonLoraBannerView treats as no style text.
         for (int i=0; i<array.size(); i++)
         {
             int index = array.get(i);
             triggerWords = String.format("%s, %s", triggerWords, loraModels.get(index).triggerWords);
         }

         return triggerWords;
     }

    public ArrayList<Integer> get_current_lora_type_arrayList()
    {
        ArrayList<Integer> modelTypes = new ArrayList<Integer>();

        ArrayList<Integer> array = styleCellView.getSeletedIndexs();

        for (int i=0; i<array.size(); i++)
        {
            int index = array.get(i);
            // Reports styleType, not the cell index: selecting the second cell yields [0].
            modelTypes.add(loraModels.get(index).styleType);
        }

        return modelTypes;
    }
}
