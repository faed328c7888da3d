/*
 * Builds a one-choice picker of base models from a fixed table and reports the chosen model's id.
 * The constructor fills the static models list, binds it to a ListStyleCellView and lays it out. A
 * selection change toggles the sampler name in the tool view and reruns several layout passes
 * under a short animation. get_current_image_type and getModelName both read the same list, so a
 * constructor must have run first.
 */
package com.torderix.demo.AIPaintingPage.ModelTypeBanner;

import android.content.Context;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.AIPaintingToolView;
import com.torderix.demo.AIPaintingPage.ListStyleCellView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

import java.util.ArrayList;

public class UniversalModelListCellView extends ConstraintLayout {
    /**
     * Shared by all instances and replaced by each constructor, so the static getModelName sees
     * the list of the most recently built view.
     */
    public static ArrayList<SDModel> models;
    public ListStyleCellView styleCellView;
    /**
     * Both stay null until assigned from outside, and the selection listener calls into both, so
     * they must be set before the first selection change.
     */
    public AIPaintingActivity activity = null;
    public AIPaintingToolView toolView = null;

    public void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(styleCellView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(styleCellView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(styleCellView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(styleCellView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);


        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public UniversalModelListCellView(Context context) {
        super(context);

        //创建图标
        styleCellView = new ListStyleCellView(context);
        styleCellView.maxSelectCount = 1;
        styleCellView.setId(View.generateViewId());
        styleCellView.setHorizontalPriority(true);
        styleCellView.styleChangedListener = new ListStyleCellView.StyleDidChangedInterface() {
            @Override
            public void onSelectionChanged(ArrayList<Integer> selectedIndices) {
                // Only the model with id 131 hides the sampler name; every other id shows it
                // again.
                boolean hidden = get_current_image_type() == 131;

                toolView.comfySamplerBanner.setHiddenSamplerName(hidden);

                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(250);
                // Started before the constraint rebuilds so that the layout changes made below are
                // animated over 250 ms within toolView.
                TransitionManager.beginDelayedTransition(toolView, autoTransition);

                makeConstraint();
                toolView.makeConstraint();
                activity.makeConstraint();
                toolView.modelTypeBanner.makeConstraint();
            }

            @Override
            public void onSelectLimitReached(int maxCount) {

            }
        };
        addView(styleCellView);

        //创建模型model
        models = new ArrayList<SDModel>();

        int space = ConstraintTool.dpToPx(5, getContext());
        // Sizes cells so four fit across: the window width, minus three 5 dp gaps and two 15 dp
        // margins, divided by four and truncated. For example, a 1080 px window with 15 px gaps
        // and 45 px margins gives (1080 - 45 - 90) / 4 = 236 px.
        int width = (int) ((ConstraintTool.getWindowWidth(getContext()) - space*3 - ConstraintTool.dpToPx(15, getContext())*2) / 4.0);
        int height = ConstraintTool.dpToPx(80, getContext());


        // The last argument is the id that get_current_image_type returns; ids do not follow list
        // order, so index 4 maps to 122.
        models.add(new SDModel("醉美风景", R.mipmap.landscape, width, height, false, 0));
        models.add(new SDModel("如梦风景", R.mipmap.dream_landscape, width, height, false, 4));
        models.add(new SDModel("通用v1.0", R.mipmap.no_preset_style_v1, width, height, false, 5));
        models.add(new SDModel("通用v2.0", R.mipmap.no_preset_style, width, height, false, 3));
        models.add(new SDModel("通用v3.0", R.mipmap.no_preset_style_v2_9, width, height, false, 122));
        models.add(new SDModel("通用v3.0(CN版)", R.mipmap.kolors, width, height, false, 131));
        models.add(new SDModel("通用v4.0", R.mipmap.sd3, width, height, false, 130));

        styleCellView.bindCells(models, 6);

        makeConstraint();
    }

    public static String getModelName(int imageType)
    {
        // Id 121 gets a fixed title because no entry in models carries that id.
        if (imageType == 121) {
            return "通用写实v2.9";
        }

        for (int i=0; i<models.size(); i++)
        {
            SDModel model = models.get(i);
            if (model.modelId == imageType)
                return model.title;
        }

        // Null when no entry matches the id.
        return null;
    }

    public int get_current_image_type()
    {
        ArrayList<Integer> array = styleCellView.getSeletedIndexs();

        // Needs at least one selected index; with maxSelectCount 1, the first index is the only
        // choice.
        int modelIndex = array.get(0);
        SDModel model = models.get(modelIndex);

        return model.modelId;
    }
}
