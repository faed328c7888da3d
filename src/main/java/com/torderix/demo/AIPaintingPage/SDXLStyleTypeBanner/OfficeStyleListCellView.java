/*
 * Builds a single-choice picker for the general sai- style family and reports the chosen style as
 * a Chinese title or an English key. The constructor fixes the selection cap at one on a single
 * ListStyleCellView and installs a listener that shows a one-button warning when that cap is
 * exceeded. It then builds the static model list and binds it with a second argument of 2, unlike
 * the other banners here, which pass 0. After that, the constructor attaches the child to this
 * layout. The getters turn the child's first selected index into an entry of that list, and they
 * return an empty string when the selection is empty.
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

public class OfficeStyleListCellView extends ConstraintLayout
{
    /**
     * Holds every cell and the current selection; this class keeps no selection state of its own.
     */
    public ListStyleCellView styleListCellView;
    /**
     * Shared by all instances; building a second view replaces the list, but with identical
     * contents, so indexes stay valid.
     */
    public static ArrayList<SDXLStyleModel> officeStyleModels;

    /**
     * Not set by the constructor; it must be assigned before the limit dialog can appear, since
     * the dialog and its pixel sizes are built from it.
     */
    public AIPaintingActivity activity;

    public OfficeStyleListCellView(Context context)
    {
        super(context);
        styleListCellView = new ListStyleCellView(context);
        styleListCellView.setId(View.generateViewId());
        // One selected style at most, so index 0 of the selection list is all the getters need.
        styleListCellView.maxSelectCount = 1;
        styleListCellView.selectMode = 1;
        this.addView(styleListCellView);

        styleListCellView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface()
        {
            @Override
            public void onSelectLimitReached(int limit)
            {
                ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                // The message embeds the limit passed in; with limit 1 it reads 同类型的风格最多只支持1个.
                exportAnmateDialog.titleView.setText("同类型的风格最多只支持"+limit+"个");
                exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                exportAnmateDialog.confirmButton.setText("知道了");
                exportAnmateDialog.setIsHiddenCancel(true);

                // Shows the dialog at 230 by 120 dp in pixels; the returned Dialog is captured so
                // the confirm button can close exactly this instance.
                Dialog customDialog = CustomDialog.showDialog(activity,exportAnmateDialog, ConstraintTool.dpToPx(230, activity), ConstraintTool.dpToPx(120, activity));
                exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Dismissing is the confirm button's only action; no selection is changed
                        // here.
                        customDialog.dismiss();
                    }
                });
            }

            // Selection changes need no handling, because the getters read the child's current
            // selection on demand.
            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndexs)
            {

            }
        };

        // 读取所有的风格
        officeStyleModels = new ArrayList<>();

        // Both sides use the same 60 dp value, so every thumbnail is square.
        int width = ConstraintTool.dpToPx(60, this.getContext());
        int height = ConstraintTool.dpToPx(60, this.getContext());
        // Index 0 is the no-style choice with key base; each later entry's position must match its
        // cell position for the getters to map correctly.
        officeStyleModels.add(new SDXLStyleModel("无", "base", R.mipmap.none_2, width, height));
        officeStyleModels.add(new SDXLStyleModel("模拟胶片", "sai-analog film", R.mipmap.analog_film, width, height));
        officeStyleModels.add(new SDXLStyleModel("摄影", "sai-photographic", R.mipmap.photographic, width, height));
        officeStyleModels.add(new SDXLStyleModel("电影", "sai-cinematic", R.mipmap.cinematic, width, height));
        officeStyleModels.add(new SDXLStyleModel("增强", "sai-enhance", R.mipmap.enhance, width, height));
        officeStyleModels.add(new SDXLStyleModel("平铺纹理", "sai-texture", R.mipmap.tile_texture, width, height));
        officeStyleModels.add(new SDXLStyleModel("数字艺术", "sai-digital art", R.mipmap.digital_art, width, height));
        officeStyleModels.add(new SDXLStyleModel("3D模型", "sai-3d-model", R.mipmap.model_3d, width, height));
        officeStyleModels.add(new SDXLStyleModel("动漫", "sai-anime", R.mipmap.anime_style, width, height));
        officeStyleModels.add(new SDXLStyleModel("漫画书", "sai-comic book", R.mipmap.comic_book, width, height));
        officeStyleModels.add(new SDXLStyleModel("工艺粘土", "sai-craft clay", R.mipmap.analog_film, width, height));
        officeStyleModels.add(new SDXLStyleModel("幻想艺术", "sai-fantasy art", R.mipmap.fantasy_art, width, height));
        officeStyleModels.add(new SDXLStyleModel("等距", "sai-isometric", R.mipmap.isometric, width, height));
        officeStyleModels.add(new SDXLStyleModel("线艺术", "sai-line art", R.mipmap.line_art, width, height));
        officeStyleModels.add(new SDXLStyleModel("低多边形", "sai-lowpoly", R.mipmap.low_poly, width, height));
        officeStyleModels.add(new SDXLStyleModel("霓虹朋克", "sai-neonpunk", R.mipmap.neon_punk, width, height));
        officeStyleModels.add(new SDXLStyleModel("折纸", "sai-origami", R.mipmap.origami, width, height));
        officeStyleModels.add(new SDXLStyleModel("像素艺术", "sai-pixel art", R.mipmap.pixel_art, width, height));

        // Hands the complete list to the child with 2 as the second argument; the value is passed
        // through unchanged to ListStyleCellView.
        styleListCellView.bindCells(officeStyleModels, 2);

        // All four calls target the child by its generated id, and the final call passes this
        // view, which is where the child is laid out.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);

        this.setConstraintSet(null);
    }

    /**
     * Reads the first selected index and returns that model's title; for example, index 6 gives
     * 数字艺术, and an empty selection gives an empty string.
     */
    public String get_current_name_cn()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = officeStyleModels.get(index).title;

        return styleString;
    }

    /**
     * Returns the englishName at the same index; index 6 gives sai-digital art and index 0 gives
     * base.
     */
    public String get_current_name_en()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = officeStyleModels.get(index).englishName;

        return styleString;
    }
}
