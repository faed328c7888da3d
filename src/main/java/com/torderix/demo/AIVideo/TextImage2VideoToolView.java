/*
 * The options form of the AI video tool panel: prompt, algorithm, orientation, duration and
 * reference images, stacked top to bottom. The banners are wired to each other here: a new
 * algorithm switches the duration pair (M2A 5s/10s), the image slots (count, required, hints),
 * shows orientation only for V3.1/S2 and duration only for S2/M2A, and refreshes the price on the
 * generate button, as does any option or image change.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class TextImage2VideoToolView extends ConstraintLayout {

    public PromptBannerView promptBanner;
    public AlgorithmBannerView algorithmBanner;
    public OrientationBannerView orientationBanner;
    public DurationBannerView durationBanner;
    public AddImageBannerView addImageBanner;
    public AIVideoActivity activity;

    public TextImage2VideoToolView(Context context) {
        super(context);
        promptBanner = new PromptBannerView(context);
        promptBanner.setId(View.generateViewId());
        addView(promptBanner);

        algorithmBanner = new AlgorithmBannerView(context);
        algorithmBanner.setId(View.generateViewId());
        addView(algorithmBanner);

        orientationBanner = new OrientationBannerView(context);
        orientationBanner.setId(View.generateViewId());
        addView(orientationBanner);

        durationBanner = new DurationBannerView(context);
        durationBanner.setId(View.generateViewId());
        addView(durationBanner);

        addImageBanner = new AddImageBannerView(context);
        addImageBanner.setId(View.generateViewId());
        addView(addImageBanner);

        algorithmBanner.setAlgorithmChangeListener(new AlgorithmBannerView.AlgorithmChangeListener() {
            @Override
            public void onAlgorithmSelected(int selectedAlgorithm) {
                applyAlgorithm();
                refreshPrice();
            }
        });
        orientationBanner.setOrientationChangeListener(new OrientationBannerView.OrientationChangeListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                refreshPrice();
            }
        });
        durationBanner.setDurationChangeListener(new DurationBannerView.DurationChangeListener() {
            @Override
            public void onDurationSelected(int selectedDuration) {
                refreshPrice();
            }
        });
        addImageBanner.setImageChangeListener(new AddImageBannerView.ImageChangeListener() {
            @Override
            public void onImageChanged() {
                refreshPrice();
            }
        });

        applyAlgorithm();
    }

    public void setAIVideoActivity(AIVideoActivity activity) {
        this.activity = activity;
        algorithmBanner.hostActivity = activity;
        durationBanner.hostActivity = activity;
        orientationBanner.activity = activity;
        addImageBanner.activity = activity;
    }

    private void applyAlgorithm() {
        durationBanner.setM2AMode(algorithmBanner.getSelectedAlgorithmIndex() == 2);
        addImageBanner.setMaxImageCount(algorithmBanner.getMaxImageCount());
        addImageBanner.setRequired(algorithmBanner.isM2Variant());
        addImageBanner.setAlgorithmIndex(algorithmBanner.getSelectedAlgorithmIndex());
        orientationBanner.setVisibility(algorithmBanner.isV31OrS2() ? VISIBLE : GONE);
        durationBanner.setVisibility(algorithmBanner.isS2OrM2A() ? VISIBLE : GONE);
        makeConstraint();
        if (activity != null && activity.toolView != null) activity.toolView.makeConstraint();
    }

    private void refreshPrice() {
        if (activity != null && activity.toolView != null) activity.toolView.refreshButtonText();
    }

    private int rowHeight(View v, int dp) {
        return v.getVisibility() == GONE ? 0 : ConstraintTool.dpToPx(dp, getContext());
    }

    public int height() {
        int gap = ConstraintTool.dpToPx(10, getContext());
        return ConstraintTool.dpToPx(120, getContext()) + gap + algorithmBanner.height() + gap
                + rowHeight(orientationBanner, 40) + rowHeight(durationBanner, 40) + ConstraintTool.dpToPx(120, getContext());
    }

    public void makeConstraint() {
        int gap = ConstraintTool.dpToPx(10, getContext());
        ConstraintSet set = new ConstraintSet();
        View above = null;
        View[] rows = {promptBanner, algorithmBanner, orientationBanner, durationBanner, addImageBanner};
        int[] heights = {ConstraintTool.dpToPx(120, getContext()), algorithmBanner.height(), rowHeight(orientationBanner, 40),
                rowHeight(durationBanner, 40), ConstraintTool.dpToPx(120, getContext())};
        for (int i = 0; i < rows.length; i++) {
            View row = rows[i];
            set.connect(row.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(row.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            if (above == null) {
                set.connect(row.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            } else {
                set.connect(row.getId(), ConstraintSet.TOP, above.getId(), ConstraintSet.BOTTOM, i <= 2 ? gap : 0);
            }
            set.constrainWidth(row.getId(), 0);
            set.constrainHeight(row.getId(), heights[i]);
            above = row;
        }
        set.applyTo(this);
    }
}
