/*
 * Builds a single-choice picker of game-themed image styles and reports the chosen one either as a
 * Chinese display title or as an English style key. The constructor creates one ListStyleCellView
 * and caps its selection at one. It then fills the shared static model list in display order,
 * binds that list, and lays the child out inside this view. The two getters later map the child's
 * first selected index back into the same model list, so the order of the models and the order of
 * the cells must stay identical. The activity field has to be assigned before the selection limit
 * is ever hit, because the warning dialog is built from it.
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

public class GameStyleListCellView extends ConstraintLayout
{
    /**
     * The only child view; it owns the cells and the selection state that both getters read.
     */
    public ListStyleCellView styleListCellView;
    /**
     * Static, so every instance reads one shared list; each constructor call replaces it with a
     * freshly built list of the same fourteen entries.
     */
    public static ArrayList<SDXLStyleModel> gameStyleModels;

    public AIPaintingActivity activity;

    public GameStyleListCellView(Context context)
    {
        super(context);
        styleListCellView = new ListStyleCellView(context);
        styleListCellView.setId(View.generateViewId());
        // With a cap of one, the first selected index is the whole selection, which is why the
        // getters read only get(0).
        styleListCellView.maxSelectCount = 1;
        styleListCellView.selectMode = 1;
        this.addView(styleListCellView);

        styleListCellView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface()
        {
            @Override
            public void onSelectLimitReached(int limit)
            {
                // Builds the warning from the reported limit; with limit 1 the title reads
                // 同类型的风格最多只支持1个, meaning at most one style of the same type.
                ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                exportAnmateDialog.titleView.setText("同类型的风格最多只支持"+limit+"个");
                exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                exportAnmateDialog.confirmButton.setText("知道了");
                exportAnmateDialog.setIsHiddenCancel(true);

                // The box is 230 by 120 dp, converted to pixels for the activity's display.
                Dialog customDialog = CustomDialog.showDialog(activity,exportAnmateDialog, ConstraintTool.dpToPx(230, activity), ConstraintTool.dpToPx(120, activity));
                // The click handler is attached after showDialog returns because it needs the
                // returned Dialog; cancel is hidden above, so this is the dialog's one visible
                // button.
                exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        customDialog.dismiss();
                    }
                });
            }

            // Nothing is cached on change; the getters query styleListCellView each time they are
            // called.
            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndexs)
            {

            }
        };

        // 读取所有的风格
        gameStyleModels = new ArrayList<>();

        // Each thumbnail is 60 by 60 dp, converted to pixels once and shared by every model.
        int width = ConstraintTool.dpToPx(60, this.getContext());
        int height = ConstraintTool.dpToPx(60, this.getContext());
        // Entry 0 is the no-style choice with key base; every later index equals the position of
        // its cell.
        gameStyleModels.add(new SDXLStyleModel("无", "base", R.mipmap.none_2, width, height));
        gameStyleModels.add(new SDXLStyleModel("泡泡", "game-bubble bobble", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("赛博朋克", "game-cyberpunk game", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("格斗", "game-fighting game", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("霸道", "game-gta", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("马里奥", "game-mario", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("我的世界", "game-minecraft", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("口袋妖怪", "game-pokemon", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("复古街机", "game-retro arcade", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("复古游戏", "game-retro game", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("奇幻游戏", "game-rpg fantasy game", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("策略游戏", "game-strategy game", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("街头霸王", "game-streetfighter", R.mipmap.preview, width, height));
        gameStyleModels.add(new SDXLStyleModel("塞尔达", "game-zelda", R.mipmap.preview, width, height));

        // Binds the finished list, so every entry must be added before this call.
        styleListCellView.bindCells(gameStyleModels, 0);

        // Every call below refers to styleListCellView by the id generated earlier, so that id
        // must be set before this block runs.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(styleListCellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);

        this.setConstraintSet(null);
    }

    /**
     * Returns an empty string when nothing is selected, otherwise the title at the selected index;
     * for example, index 3 yields 格斗.
     */
    public String get_current_name_cn()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = gameStyleModels.get(index).title;

        return styleString;
    }

    /**
     * Same lookup as above but returns the English key; index 3 yields game-fighting game and
     * index 0 yields base.
     */
    public String get_current_name_en()
    {
        String styleString = "";
        if(styleListCellView.getSeletedIndexs().size() == 0)
            return styleString;

        int index = styleListCellView.getSeletedIndexs().get(0);
        styleString = gameStyleModels.get(index).englishName;

        return styleString;
    }
}
