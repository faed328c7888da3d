/*
 * Offers the art-style presets, from abstract to watercolor, as a list of equal 60 dp cells with
 * at most one selection, and turns the selection back into a style name. Construction builds a
 * static list of SDXLStyleModel entries and binds it to a ListStyleCellView configured for a
 * single pick. It also attaches a listener whose limit callback opens a notice on the owning
 * activity. The page reads the chosen style through the two name getters, which index that shared
 * list by the first selected position, and it must set activity before any notice can be raised.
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
public class ArtStyleListCellView extends ConstraintLayout {
    public ListStyleCellView styleListView;
    /**
     * Starts unassigned; the limit notice passes it to ExportAnmateDialog and CustomDialog, so it
     * must be set by the page beforehand.
     */
    public AIPaintingActivity activity;
    /**
     * Shared across all instances of this class, so constructing a second view rebuilds the list
     * the first view's getters also read.
     */
    public static ArrayList<SDXLStyleModel> styleModels;
    /**
     * The empty-selection case returns "" before any lookup, so no index is read from an empty
     * selection list. For example, a selection of [3] returns "装饰艺术".
     */
    public String get_current_name_cn(){
        if(styleListView.getSeletedIndexs().size() == 0){
            return "";
        }
        return styleModels.get((Integer) styleListView.getSeletedIndexs().get(0)).title;
    }
    /**
     * Mirrors the Chinese getter but returns the English key. For example, a selection of [3]
     * returns "artstyle-art deco", and a selection of [0] returns "base".
     */
    public String get_current_name_en(){
        if(styleListView.getSeletedIndexs().size() == 0){
            return "";
        }
        return styleModels.get((Integer) styleListView.getSeletedIndexs().get(0)).englishName;
    }
    public ArtStyleListCellView(Context context){
        super(context);
        styleListView = new ListStyleCellView(context);
        styleListView.setId(View.generateViewId());
        styleListView.maxSelectCount = 1;
        styleListView.selectMode = 1;
        addView(styleListView);


        styleListView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface() {
            @Override
            public void onSelectLimitReached(int limit) {

                // A fresh dialog is created on every limit event, each dismissed by its own
                // confirm button.
                ExportAnmateDialog dialog  = new ExportAnmateDialog(activity);

                // Formats the limit into the message; with limit 1 it reads "同类型的风格最多只支持1个".
                dialog.titleView.setText("同类型的风格最多只支持"+limit+"个");
                dialog.titleView.setGravity(Gravity.CENTER);
                dialog.confirmButton.setText("知道了");
                dialog.setIsHiddenCancel(true);

                // Sized from 230 dp and 120 dp. The returned Dialog is captured because the
                // confirm listener below must close it.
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
        // The "无" entry sits at index 0 and uses its own icon; the other nineteen reuse the
        // preview image, so their positions alone tell them apart.
        styleModels.add(new SDXLStyleModel("无","base",R.mipmap.none_2,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("抽象","artstyle-abstract",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("抽象主义","artstyle-abstract expressionism",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("装饰艺术","artstyle-art deco",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("新艺术风格","artstyle-art nouveau",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("建构主义","artstyle-constructivist",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("立体主义","artstyle-cubist",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("表现主义","artstyle-expressionist",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("涂鸦","artstyle-graffiti",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("超现实主义","artstyle-hyperrealism",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("印象派","artstyle-impressionist",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("点画主义","artstyle-pointillism",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("波普艺术","artstyle-pop art",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("迷幻","artstyle-psychedelic",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("复兴","artstyle-renaissance",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("蒸汽朋克","artstyle-steampunk",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("现实主义","artstyle-surrealist",R.mipmap.preview,cellWidth,cellHeight));
        styleModels.add(new SDXLStyleModel("字体排印学","artstyle-typography",R.mipmap.preview,cellWidth,cellHeight));

        styleModels.add(new SDXLStyleModel("水彩","artstyle-watercolor",R.mipmap.preview,cellWidth,cellHeight));
        // Runs after all twenty models are added; the cells share the 60 by 60 dp size passed into
        // each model.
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
