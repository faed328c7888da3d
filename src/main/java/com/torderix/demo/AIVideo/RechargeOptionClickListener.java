/*
 * Selects one recharge option on tap. It finds the previous selection in displayedOptions by
 * reference and uses the same index in optionViews to restore that tile's grey border and clear
 * fill. It then records the new option and highlights its tile. Tapping the tile that is already
 * selected unhighlights it and highlights it again, leaving it selected.
 */
package com.torderix.demo.AIVideo;

import android.graphics.Color;
import android.view.View;

import com.torderix.demo.Foundation.RoundBackgroundTextView;

public class RechargeOptionClickListener implements View.OnClickListener {
    public final PointsRechargeActivity activity;
    public final PointsRechargeActivity.RechargeOption option;
    public final RoundBackgroundTextView optionView;

    public RechargeOptionClickListener(PointsRechargeActivity activity, PointsRechargeActivity.RechargeOption option,
            RoundBackgroundTextView optionView) {
        this.activity = activity;
        this.option = option;
        this.optionView = optionView;
    }

    @Override
    public void onClick(View view)
    {
        if (activity.selectedOption != null) {
            for (int i = 0; i < activity.displayedOptions.size(); i++) {
                // Reference comparison, so two options with equal values are still told apart; the
                // loop depends on rebuildOptions keeping both lists aligned.
                if (activity.displayedOptions.get(i) == activity.selectedOption) {
                    RoundBackgroundTextView lastSelectedView = activity.optionViews.get(i);
                    lastSelectedView.setBorderColor(Color.GRAY);
                    lastSelectedView.setBackgroundColor(0x00000000);
                    activity.displayedOptions.get(i).selected = false;
                    break;
                }
            }
        }
        activity.selectedOption = option;
        option.selected = true;
        optionView.setBorderColor(0xFF4CAF50);
        // The same green as the confirm button, with a lower alpha byte for the fill.
        optionView.setBackgroundColor(0x334CAF50);
    }
}
