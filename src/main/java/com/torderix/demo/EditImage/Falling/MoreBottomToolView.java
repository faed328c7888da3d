/*
 * Builds a dark gray secondary panel for the falling effect that holds only a back button. Tapping
 * the button asks the activity's falling bottom panel to hide this more-tools view. The tap does
 * nothing until setEditImageActivity supplies the activity. The button image loads asynchronously,
 * and the layout is a ConstraintSet that is reapplied before every draw.
 */
package com.torderix.demo.EditImage.Falling;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.RoundImageView;
import com.torderix.demo.R;

public class MoreBottomToolView extends ConstraintLayout {
    private EditImageActivity mEditImageActivity = null;
    public RoundImageView mBackImageView;
    public MoreBottomToolView(Context context)
    {
        super(context);
        setBackgroundColor(0xff444444);

        mBackImageView = new RoundImageView(context);
        mBackImageView.setBackgroundColor(0xff777777);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        // The bitmap arrives asynchronously; until then the button shows only its gray background.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, mBackImageView);
        addView(mBackImageView);
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener can fire before setEditImageActivity, so a null activity makes the
                // tap a no-op.
                if(mEditImageActivity != null) {
                    mEditImageActivity.mFallingViewsManager.mBottomToolView.setShowMoreToolView(false);
                }
            }
        });


        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener()
                {
                    // Re-apply the constraints before every draw.
                    @Override
                    public boolean onPreDraw()
                    {
                        makeConstraint();
                        return true;
                    }
                });
        // Initial layout, so the first frame is placed even before the pre-draw listener runs.
        makeConstraint();
    }

    public void setEditImageActivity(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
    }

    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();


        // The button is a 25dp-wide, 135dp-tall strip with a 10dp margin from the left edge; on a
        // panel shorter than 135dp it overflows equally at the top and bottom.
        set.connect(mBackImageView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(25, getContext()));
        // Centering uses the parent as the vertical reference, so the height set next
        // decides how far the button reaches above and below the middle.
        set.centerVertically(mBackImageView.getId(),ConstraintSet.PARENT_ID);
        set.constrainHeight(mBackImageView.getId(),ConstraintTool.dpToPx(135, getContext()));


        // Applying the set to this panel replaces the constraints of its children each time it
        // runs.
        set.applyTo(this);
    }
}
