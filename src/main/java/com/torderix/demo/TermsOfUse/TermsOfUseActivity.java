/*
 * Builds a terms-of-use screen entirely in code, with no layout resource. onCreate creates a
 * full-window background, a toolbar with a back icon and a centered title, and a body text view,
 * and adds them all to one ConstraintLayout. makeConstraint then positions them by their generated
 * ids before the layout becomes the content view. The window draws under a transparent status bar,
 * so the toolbar is pushed down by the status bar height. Tapping the back icon finishes the
 * activity.
 */
package com.torderix.demo.TermsOfUse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

public class TermsOfUseActivity extends AppCompatActivity {

    private View mBackgroundView;
    private Toolbar mNavigationBar;
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private ConstraintLayout mConstraintLayout;
    private TextView mTextView;

    //当前的Activity失去焦点
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    //当前的Activity恢复焦点
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every child must be added to this layout before makeConstraint runs, because the
        // constraint set is applied to the layout's existing children by id.
        mConstraintLayout = new ConstraintLayout(this);

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        // ConstraintSet refers to views only by id, so each child gets a generated one before it
        // is constrained.
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        mBackImageView = new ImageView(this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("用户条例");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mTextView = new TextView(this);
        mTextView.setId(View.generateViewId());
        mTextView.setTextColor(Color.LTGRAY);
        mTextView.setTextSize(14);
        // Text starts at the top-left, so when it is shorter than its constrained area the spare
        // space stays below it.
        mTextView.setGravity(Gravity.LEFT|Gravity.TOP);
        mTextView.getPaint().setFakeBoldText(false);
        mTextView.setText("        这些使用条款适用于Flow Photo。使用Flow Photo，您同意这些条款。如果您不同意这些条款，请不要访问或使用我们的服务。如果您对这些条款或我们的服务有任何疑问，请通过support@mail.example与我们联系。\n" +
                "\n" +
                "1、服务描述\n" +
                "\n" +
                "Flow Photo是一款基于图像和视频的软件，它使用人工智能算法将你的照片或视频产生流动效果。\n" +
                "\n" +
                "2、资格\n" +
                "\n" +
                "Flow Photo正常情况下可以使用部分功能，购买会员后可使用全部功能。\n" +
                "\n" +
                "3、用户内容\n" +
                "\n" +
                "Flow Photo允许您创建和发布视频，您保留您的创作内容的所有权利。");
        mConstraintLayout.addView(mTextView);

        //布局延伸到状态栏下方，并保持布局稳定
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // A transparent status bar lets the dark gray background show behind the system icons.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        //添加约束
        makeConstraint();
        setContentView(mConstraintLayout);
    }

    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();

        {
            // All four edges go to the parent with zero margin, so the background covers the whole
            // window, including the area under the status bar.
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
            // The top margin is the status bar height in pixels, so the 45 dp bar starts right
            // where the status bar ends.
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
            constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));

            // The back icon is a 40 dp square, 10 dp in from the toolbar's left edge and resting
            // on its bottom, so it sits 5 dp below the top of the 45 dp bar.
            constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
            constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
            constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
            constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));

            // Tying both left and right to the toolbar with zero margin centers the 40 dp tall
            // title horizontally; its bottom on the toolbar's bottom puts it in the same band as
            // the back icon.
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

            // The body text is inset 20 dp from the toolbar's left and right edges, starts 30 dp
            // under the toolbar and reaches down to the bottom of the screen.
            constraintSet.connect(mTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(20, this));
            constraintSet.connect(mTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(20, this));
            constraintSet.connect(mTextView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(30, this));
            constraintSet.connect(mTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        }

        // This replaces the constraints of the layout's children with this set, so it must run
        // after all five views have been added.
        constraintSet.applyTo(mConstraintLayout);
    }

}
