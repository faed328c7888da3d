/*
 * Lists the futuristic style presets in 60 dp cells, allows one selection, and exposes the chosen
 * entry's Chinese and English names. The constructor creates a ListStyleCellView, limits it to one
 * selection, and attaches a limit listener that opens a confirm-only notice. It then fills the
 * class-wide model list and binds it to the cells. The name getters read the first selected index
 * against that static list, so the list's order is the contract between cells and names.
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

//style列表视图
public class FuturisticStyleListCellView extends ConstraintLayout {
    public ListStyleCellView styleListView;
    /**
     * Used only inside the limit callback to host the notice, so it must be assigned before the
     * user can exceed the limit.
     */
    public AIPaintingActivity activity;
    /**
     * Class-level rather than per-view: a newly built view overwrites it for every other instance
     * as well.
     */
    public static ArrayList<SDXLStyleModel> styleModels;
    /**
     * Returns "" for an empty selection; otherwise, for example, a selection of [2] gives "赛博朋克".
     */
    public String get_current_name_cn(){
        if(styleListView.getSeletedIndexs().size() == 0){
            return "";
        }
        return styleModels.get((Integer) styleListView.getSeletedIndexs().get(0)).title;
    }
    /**
     * With a selection of [2] this gives "futuristic-biomechanical cyberpunk"; index 0 gives
     * "base".
     */
    public String get_current_name_en(){
        if(styleListView.getSeletedIndexs().size() == 0){
            return "";
        }
        return styleModels.get((Integer) styleListView.getSeletedIndexs().get(0)).englishName;
    }
    public FuturisticStyleListCellView(Context context){
        super(context);
        styleListView = new ListStyleCellView(context);
        styleListView.setId(View.generateViewId());
        styleListView.maxSelectCount = 1;
        styleListView.selectMode = 1;
        addView(styleListView);


        styleListView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface() {
            @Override
            public void onSelectLimitReached(int limit) {

                ExportAnmateDialog dialog  = new ExportAnmateDialog(activity);

                // The notice text embeds whatever limit is passed in, and the confirm label is set
                // to "知道了".
                dialog.titleView.setText("同类型的风格最多只支持"+limit+"个");
                dialog.titleView.setGravity(Gravity.CENTER);
                dialog.confirmButton.setText("知道了");
                dialog.setIsHiddenCancel(true);

                // The Dialog handle returned here is what the confirm listener dismisses; cancel
                // has already been hidden.
                Dialog dialogWindow = CustomDialog.showDialog(activity,dialog,ConstraintTool.dpToPx(230, activity),ConstraintTool.dpToPx(120, activity));
                dialog.confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });
            }

            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndices) {

            }
        };

        styleModels = new ArrayList<SDXLStyleModel>();
        int cellWidth = ConstraintTool.dpToPx(60,getContext());
        int cellHeight = ConstraintTool.dpToPx(60,getContext());
        // Position 0 is the "无" choice with its own icon; the ten futuristic entries after it all
        // share the preview image.
        styleModels.add(new SDXLStyleModel("无","base",R.mipmap.none_2,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("力学","futuristic-biomechanical",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("赛博朋克","futuristic-biomechanical cyberpunk",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("机械","futuristic-cybernetic",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("机器人","futuristic-cybernetic robot",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("朋克城市","futuristic-cyberpunk cityscape",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("未来派","futuristic-futuristic",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("复古朋克","futuristic-retro cyberpunk",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("复古未来","futuristic-retro futurism",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("科幻","futuristic-sci-fi",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("蒸气波","futuristic-vaporwave",R.mipmap.preview,cellWidth,cellHeight));
        // The list is bound only once it is complete, giving eleven cells in the same order the
        // getters index.
        styleListView.bindCells(styleModels,0);
        //第一排
        ConstraintSet set = new ConstraintSet();
        set.connect(styleListView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        set.connect(styleListView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        set.connect(styleListView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
        set.connect(styleListView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        set.applyTo(this);
        setConstraintSet(null);
    }
}
