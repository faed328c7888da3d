/*
 * Builds a header bar with a white title label at the bottom left and, at the bottom right, a
 * settings icon placed just left of a settings label. The constructor creates and adds all three
 * children with generated ids, then makeConstraint positions them once. Nothing is re-laid out
 * later, so the sizes computed in makeConstraint stay fixed for the life of the bar.
 */
package com.torderix.demo.HomePage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

public class HomePageNavigationBar extends ConstraintLayout {
    private TextView mTitleTextView;
    public ImageView mSettingImageView;
    public TextView mSettingTextView;
    public HomePageNavigationBar(Context context) {
        super(context);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("Flow Photo");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(13);
        mTitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitleTextView.getPaint().setFakeBoldText(false);
        addView(mTitleTextView);

        mSettingImageView = new ImageView(context);
        mSettingImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mSettingImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.setting, mSettingImageView);
        addView(mSettingImageView);

        mSettingTextView = new TextView(context);
        mSettingTextView.setId(View.generateViewId());
        mSettingTextView.setText("设置");
        mSettingTextView.setTextColor(Color.WHITE);
        mSettingTextView.setTextSize(13);
        mSettingTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mSettingTextView.getPaint().setFakeBoldText(false);
        addView(mSettingTextView);

        // Must run after every child has its id and has been added, because the constraint set
        // refers to the children by id and applyTo acts on this layout's children.
        makeConstraint();
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        // This 100dp width is replaced by the 16dp width set further down for the same view,
        // because a later constrainWidth call on one id overwrites the earlier value.
        constraintSet.constrainWidth(mSettingImageView.getId(), ConstraintTool.dpToPx(100, this.getContext()));
        // Only the bottom is attached, so the 40dp-tall title sits flush with the bar's bottom
        // edge whatever the bar's height.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));


        // The label's width is its measured text width at construction time plus 4dp of slack, so
        // it hugs its text. For example, text measuring 26px at density 3 gives 26 + 12 = 38px.
        // Changing the text or size later does not resize the label.
        int w = (int)(mSettingTextView.getPaint().measureText(mSettingTextView.getText().toString()) + ConstraintTool.dpToPx(4, this.getContext()));
        constraintSet.connect(mSettingTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(mSettingTextView.getId(), w);
        constraintSet.connect(mSettingTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mSettingTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        // Attaching the icon's right edge to the label's left edge with no margin keeps the icon
        // directly beside the text, so it follows the label's measured width.
        constraintSet.connect(mSettingImageView.getId(), ConstraintSet.RIGHT, mSettingTextView.getId(), ConstraintSet.LEFT, 0);
        constraintSet.constrainWidth(mSettingImageView.getId(), ConstraintTool.dpToPx(16, this.getContext()));
        // Centring on the label rather than on the parent lines the 16dp icon up with the label's
        // 40dp-tall box.
        constraintSet.centerVertically(mSettingImageView.getId(), mSettingTextView.getId());
        constraintSet.constrainHeight(mSettingImageView.getId(), ConstraintTool.dpToPx(16, this.getContext()));

        constraintSet.applyTo(this);
    }
}
