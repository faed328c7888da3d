/*
 * Builds the clothing LoRA picker. A fixed table of fourteen entries is stored in the static
 * loraModels, bound to a ListStyleCellView limited to one selection, and laid out once in the
 * constructor. The two getters walk the currently selected indices and map each one back through
 * loraModels: one builds a trigger-words string and the other a list of type ids.
 * PersonLoraBannerView merges both results with those of the style list.
 */
package com.torderix.demo.AIPaintingPage.PersonLoraBanner;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.ListStyleCellView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

import java.util.ArrayList;

public class PersonClothingLoraListCellView extends ConstraintLayout {
    public ListStyleCellView styleCellView;
    /**
     * Static and reassigned by each constructor, so every instance's getters read the table of the
     * last instance built; the contents are the same each time.
     */
    public static ArrayList<LoraModel> loraModels;
    public AIPaintingActivity activity = null;

    public PersonClothingLoraListCellView(Context context) {
        super(context);

        //创建图标
        styleCellView = new ListStyleCellView(context);
        styleCellView.setId(View.generateViewId());
        styleCellView.maxSelectCount = 1;
        // No styleChangedListener is assigned for this list, unlike PersonStyleLoraListCellView.
        styleCellView.selectMode = 0;
        addView(styleCellView);

        //创建模型model
        loraModels = new ArrayList<LoraModel>();

        int width = ConstraintTool.dpToPx(60, getContext());
        int height = ConstraintTool.dpToPx(60, getContext());

        // Type ids run from 100 to 113, apart from the style list's 0 to 13, so the banner's
        // merged id list keeps the two kinds distinct.
        loraModels.add(new LoraModel("国风", R.mipmap.guo_feng, width, height, 100, "<lora:GuoFeng3.2_Lora_light:1>"));
        loraModels.add(new LoraModel("汉服", R.mipmap.han_fu, width, height, 101, "<lora:ChinaDress:1>"));
        loraModels.add(new LoraModel("旗袍", R.mipmap.qi_pao, width, height, 102, "<lora:QiPao2:1>"));
        loraModels.add(new LoraModel("马面裙", R.mipmap.ma_wei_qun, width, height, 103, "<lora:Ma-Mian_skirt:1>"));
        loraModels.add(new LoraModel("围裙", R.mipmap.wei_qun, width, height, 104, "<lora:new_weijin:1>"));
        loraModels.add(new LoraModel("秦装", R.mipmap.qin_zhuang, width, height, 105, "<lora:QingNvZhuang:1>"));
        loraModels.add(new LoraModel("宋装", R.mipmap.song_zhuang, width, height, 106, "<lora:Song_HanFu:1>"));
        loraModels.add(new LoraModel("唐装", R.mipmap.tang_zhuang, width, height, 107, "<lora:tang_hanfu:1>"));
        loraModels.add(new LoraModel("汉服围裙", R.mipmap.han_fu_wei_qun, width, height, 108, "<lora:weijin_hanfu:1>"));
        loraModels.add(new LoraModel("刺绣", R.mipmap.ci_xiu, width, height, 109, "<lora:Embroidery:0.8> Embroidery, Ukraine, Russian, belorussin"));
        loraModels.add(new LoraModel("越裙", R.mipmap.yue_qun, width, height, 110, "<lora:Nhatbinh_Lora:0.7> nhat_binh, wearing nhat binh"));
        loraModels.add(new LoraModel("武士铠甲", R.mipmap.wu_shi_kai_jia, width, height, 111, "<lora:samuraiLoraV01:1> samurai, armor"));
        loraModels.add(new LoraModel("罗马铠甲", R.mipmap.luo_ma_kai_jia, width, height, 112, "<lora:ARWromanarmy:1>, romanarmy"));
        loraModels.add(new LoraModel("机械战警", R.mipmap.ji_xie_kai_jia, width, height, 113, "<lora:lora_robocop_v1_from_v1_160:1> sks person"));

        styleCellView.bindCells(loraModels, -1);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(styleCellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleCellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleCellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(styleCellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // The layout is set only here; this class has no makeConstraint to rerun it.
        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public String get_current_lora_triggerWords()
    {
        ArrayList<Integer> array = styleCellView.getSeletedIndexs();
        String triggerWords = "";

        // Appends each selected entry's trigger words with the "%s, %s" format. With nothing
        // selected the loop is skipped and the empty string is returned, which the banner checks
        // for.
        for (int i=0; i<array.size(); i++)
        {
            int index = array.get(i);
            triggerWords = String.format("%s, %s",triggerWords, loraModels.get(index).triggerWords);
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
            modelTypes.add(loraModels.get(index).styleType);
        }

        return modelTypes;
    }
}
