/*
 * Shows the advertising-style presets as a list of 60 dp cells with at most one selection, and
 * reports the chosen preset's Chinese or English name. The constructor fills a static model list
 * and binds it to a ListStyleCellView. It also installs a listener that pops up a one-button
 * notice when the selection limit is hit. Callers read the choice through get_current_name_cn or
 * get_current_name_en, and must assign activity before that notice can open.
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
public class ADSStyleListCellView extends ConstraintLayout {
    public ListStyleCellView styleListView;
    public AIPaintingActivity activity = null;
    /**
     * Static, so every instance shares one list and each new construction replaces it; the getters
     * always index into the list built most recently.
     */
    public static ArrayList<SDXLStyleModel> styleModels;
    /**
     * Returns "" only when nothing is selected; otherwise it returns the model at the first
     * selected index. Index 0 is the "无" entry, so picking it gives "无" here and "base" from the
     * English getter, not "".
     */
    public String get_current_name_cn(){
        if(styleListView.getSeletedIndexs().size() == 0){
            return "";
        }
        return styleModels.get((Integer) styleListView.getSeletedIndexs().get(0)).title;
    }
    public String get_current_name_en(){
        if(styleListView.getSeletedIndexs().size() == 0){
            return "";
        }
        return styleModels.get((Integer) styleListView.getSeletedIndexs().get(0)).englishName;
    }
    public ADSStyleListCellView(Context context){
        super(context);
        styleListView = new ListStyleCellView(context);
        styleListView.setId(View.generateViewId());
        // Caps selection at one entry.
        styleListView.maxSelectCount = 1;
        styleListView.selectMode = 1;
        addView(styleListView);


        styleListView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface() {
            @Override
            public void onSelectLimitReached(int limit) {

                ExportAnmateDialog dialog  = new ExportAnmateDialog(activity);

                dialog.titleView.setText("同类型的风格最多只支持"+limit+"个");
                dialog.titleView.setGravity(Gravity.CENTER);
                dialog.confirmButton.setText("知道了");
                dialog.setIsHiddenCancel(true);

                // The returned Dialog is kept so the confirm listener set next can dismiss it;
                // with cancel hidden, confirm is the only button the notice shows.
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
        // Insertion order fixes the indices the getters resolve; for example, index 2 yields "汽车"
        // and "ads-automotive". Only this first entry uses its own icon, and the rest share the
        // preview image.
        styleModels.add(new SDXLStyleModel("无","base",R.mipmap.none_2,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("广告宣传","ads-advertising",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("汽车","ads-automotive",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("企业","ads-corporate",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("时尚社论","ads-fashion editorial",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("美食摄影1","ads-food photography",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("美食摄影2","ads-gourmet food photography",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("奢侈","ads-luxury",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("房地产","ads-real estate",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("零售","ads-retail",R.mipmap.preview,cellWidth,cellHeight));
        // Binding happens only after the list is complete, so every model added above gets a cell.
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
