/*
 * Builds the photo-style page of the style banner: a ListStyleCellView bound to ten SDXLStyleModel
 * entries, allowing one selection, and laid out to fill this view. The two getters turn the list's
 * selected index back into a model's display title or its englishName, and SDXLStyleBannerView
 * calls them when this page's tab is current. The limit dialog needs activity to be assigned
 * first, which SDXLStyleBannerView.setAIPaintingActivity does.
 */
package com.torderix.demo.AIPaintingPage.SDXLStyleTypeBanner;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.ListStyleCellView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.R;

import java.util.ArrayList;

public class PhotoStyleListCellView extends ConstraintLayout{
    public AIPaintingActivity activity;
    public ListStyleCellView styleListView;
    public static ArrayList<SDXLStyleModel> styleModels;

    public PhotoStyleListCellView(@NonNull Context context) {
        super(context);

        styleListView = new ListStyleCellView(context);
        styleListView.setId(View.generateViewId());
        // The getters read only element 0 of the selection, which matches this limit of one.
        styleListView.maxSelectCount = 1;
        styleListView.selectMode = 1;
        addView(styleListView);

        styleListView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface() {
            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndices) {
            }

            @Override
            public void onSelectLimitReached(int limitCount) {
                ExportAnmateDialog customDialogView = new ExportAnmateDialog(activity);
                customDialogView.titleView.setText("同类型的风格最多只支持"+limitCount+"个");
                customDialogView.titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                customDialogView.confirmButton.setText("知道了");
                customDialogView.setIsHiddenCancel(true);

                // The dialog is 230dp by 120dp, converted with the activity's density.
                int dialogWidth = ConstraintTool.dpToPx(230, activity);
                int dialogHeight = ConstraintTool.dpToPx(120, activity);
                Dialog customDialog = CustomDialog.showDialog(activity, customDialogView, dialogWidth, dialogHeight);
                customDialogView.confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel is hidden, so the single confirm button dismisses the dialog
                        // returned by showDialog.
                        customDialog.dismiss();
                    }
                });
            }
        };

        // Every cell gets the same 60dp square size.
        int width = ConstraintTool.dpToPx(60, getContext());
        int height = ConstraintTool.dpToPx(60, getContext());
        // styleModels is static, so this assignment replaces any list an earlier instance built,
        // and the getters index into whichever list was assigned last.
        styleModels = new ArrayList<>();
        // Entry 0 pairs with englishName "base". The other nine share the preview image and use a
        // "photo-" prefixed englishName.
        styleModels.add(new SDXLStyleModel("无","base", R.mipmap.none_2, width, height));
        styleModels.add(new SDXLStyleModel("外星人","photo-alien", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("黑色电影","photo-film noir", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("魅力","photo-glamour", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("HDR","photo-hdr", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("手机摄影","photo-iphone photographic", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("长曝光","photo-long exposure", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("黑色霓虹灯","photo-neon noir", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("剪影","photo-silhouette", R.mipmap.preview, width, height));
        styleModels.add(new SDXLStyleModel("移轴","photo-tilt-shift", R.mipmap.preview, width, height));

        // The order of this list is the index space the getters use.
        styleListView.bindCells(styleModels, 0);


        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(styleListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(styleListView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    /// 获取 当前的风格名字
    public String get_current_name_cn(){
        // An empty selection yields "" instead of an index lookup. Otherwise the first selected
        // index picks the model, e.g. index 4 gives "HDR".
        if(styleListView.getSeletedIndexs().size()==0){
            return "";
        }else{
            return styleModels.get(styleListView.getSeletedIndexs().get(0)).title;
        }
    }
    /**
     * Same lookup as get_current_name_cn but returns englishName, e.g. index 4 gives "photo-hdr"
     * and an empty selection gives "".
     */
    public String get_current_name_en(){
        if(styleListView.getSeletedIndexs().size()==0){
            return "";
        }else{
            return styleModels.get(styleListView.getSeletedIndexs().get(0)).englishName;
        }
    }
}
