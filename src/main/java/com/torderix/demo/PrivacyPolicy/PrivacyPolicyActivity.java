/*
 * Shows a full-screen web page under a dark custom navigation bar, with every view built in code
 * and no XML layout. onCreate creates each view, gives it an id from View.generateViewId() and
 * adds it to one ConstraintLayout. makeConstraint then positions the views by those ids before the
 * layout becomes the content view. The back image closes the activity, the title is fixed text and
 * the WebView loads a fixed page. The window is drawn behind a transparent status bar, so the
 * navigation bar is pushed down by the status bar height to stay visible.
 */
package com.torderix.demo.PrivacyPolicy;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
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
import com.torderix.demo.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Root container for every view created in onCreate; makeConstraint applies its ConstraintSet
     * to this layout.
     */
    private ConstraintLayout mConstraintLayout;

    /**
     * Covers the whole window in dark grey behind the other views, including the area under the
     * transparent status bar.
     */
    private View mBackgroundView;
    private Toolbar mNavigationBar;
    private TextView mTitleTextView;
    private ImageView mBackImageView;

    private WebView mWebView;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each view must be added here with a generated id before makeConstraint runs, because the
        // ConstraintSet refers to views only by id.
        mConstraintLayout = new ConstraintLayout(this);

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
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
                // Closing the activity returns to whichever screen started it; no result is set.
                finish();
            }
        });

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("隐私政策");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15.f);
        // Centred gravity keeps the text in the middle of the label, which makeConstraint centres
        // between the bar's left and right edges.
        mTitleTextView.setGravity(Gravity.CENTER);
        TextPaint titlePaint = mTitleTextView.getPaint();
        titlePaint.setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mWebView = new WebView(this);
        mWebView.setId(View.generateViewId());
        mConstraintLayout.addView(mWebView);
        // The page is requested as soon as the view exists, before any layout has happened.
        mWebView.loadUrl("https://sdk-vendor.example/privacypolicy.html");

        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // layout from shifting as system bars change; with the transparent status bar colour, this
        // is why makeConstraint offsets the bar by the status bar height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Constraints are applied before setContentView; this works because every view is already
        // a child of mConstraintLayout.
        makeConstraint();

        setContentView(mConstraintLayout);
    }

    /**
     * Builds a fresh ConstraintSet on each call, so every constraint a view needs must be set
     * here; views are matched by id and must already be children of mConstraintLayout when applyTo
     * runs.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // Pinning all four edges to the parent with zero margin makes the background fill the
        // window.
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        // The top margin equals the status bar height because the window is laid out under the
        // status bar; with a margin of 0 the bar would sit beneath the status icons.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(PrivacyPolicyActivity.this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, PrivacyPolicyActivity.this));

        // The back button is 40 dp square, 10 dp in from the bar's left edge and bottom-aligned
        // with it, so inside the 45 dp bar it leaves a 5 dp gap above.
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, PrivacyPolicyActivity.this));
        constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, PrivacyPolicyActivity.this));
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, PrivacyPolicyActivity.this));

        // Connecting both sides with zero margin centres the title horizontally across the bar;
        // like the back button, it is 40 dp tall and bottom-aligned.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, PrivacyPolicyActivity.this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mWebView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        // The web view starts at the bar's bottom edge and fills the remaining space down to the
        // parent bottom.
        constraintSet.connect(mWebView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        constraintSet.connect(mWebView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));
        constraintSet.connect(mWebView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PrivacyPolicyActivity.this));

        constraintSet.applyTo(mConstraintLayout);
    }
}
