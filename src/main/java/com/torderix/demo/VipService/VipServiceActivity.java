/*
 * Builds a member service agreement screen entirely in code: a full-screen background, a toolbar
 * row with a back button and a centred bold title, and a WebView below the toolbar showing a
 * remote page. onCreate creates each view, gives it a generated id and adds it to one
 * ConstraintLayout. makeConstraint then positions the views by those ids, and only after that is
 * the layout set as the content view. The window is switched to draw behind a transparent status
 * bar, which is why the toolbar's placement uses ConstraintTool.getStatusBarHeight.
 */
package com.torderix.demo.VipService;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.R;

public class VipServiceActivity extends AppCompatActivity {

    /**
     * Views are public and created only in onCreate, so they are null until it runs; later-added
     * views draw over earlier ones, so the background, added first, stays behind everything.
     */
    public ConstraintLayout mConstraintLayout;
    public View mBackgroundView;
    public Toolbar mNavigationBar;
    public ImageView mBackImageView;
    public TextView mTitleTextView;

    public WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConstraintLayout = new ConstraintLayout(this);

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        // Every view needs a generated id before makeConstraint, which refers to views only
        // through getId(); a view left at View.NO_ID could not be told apart from another.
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
                // finish() closes this screen and returns to whichever activity started it.
                finish();
            }
        });

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("会员服务协议");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        // Fake bold thickens the strokes through the Paint, so the default typeface is kept
        // without needing a bold variant.
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mWebView = new WebView(this);
        mWebView.setId(View.generateViewId());
        mConstraintLayout.addView(mWebView);
        // Loading starts before setContentView attaches the view; the WebView keeps its default
        // settings, so JavaScript stays disabled for the page.
        mWebView.loadUrl("https://app.example/vip_service.html");

        //将状态栏设置成透明色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The layout flags set just above let content extend under the status bar, and the
        // transparent color makes it show through, so the toolbar needs room left for the status
        // bar in makeConstraint.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Must come after every addView, since the constraints name views by id, and before
        // setContentView so the first layout pass already uses them.
        makeConstraint();

        setContentView(mConstraintLayout);
    }

    /**
     * Fills one constraint set with entries for all five views, each keyed by the id from
     * onCreate, then applies it to mConstraintLayout as the last step. Sizes and margins go
     * through ConstraintTool.dpToPx with this activity as context, except the toolbar call that
     * passes ConstraintTool.getStatusBarHeight and the title calls that pass a literal 0.
     */
    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45.0f, this));

        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this));
        constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40.0f, this));

        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mWebView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        // The WebView's entry here names mNavigationBar's id rather than 0, so the page area
        // depends on where the toolbar ends up.
        constraintSet.connect(mWebView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mWebView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mWebView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        // Applied only after every entry is set; entries added after this call would not reach the
        // layout.
        constraintSet.applyTo(mConstraintLayout);
    }

    @Override
    public void onPause() {
        // Only delegates to the superclass; nothing in this screen is saved or restored across
        // pause and resume.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
