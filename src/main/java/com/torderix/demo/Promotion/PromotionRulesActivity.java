/*
 * Shows promotion and commission rules as scrollable text fetched from the server, under the same
 * navigation bar layout as the privacy page. onCreate builds the views with generated ids and
 * starts a background thread to fetch the rules. It then applies the constraints and sets the
 * content view. The thread parses the JSON reply, and only when errorNo is 0 does it post the msg
 * text to the main thread. There the text is set on mTextView and makeConstraint runs again. On
 * any other errorNo, or on an exception, the text view stays empty.
 */
package com.torderix.demo.Promotion;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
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
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;

import org.json.JSONObject;

public class PromotionRulesActivity extends AppCompatActivity {

    private ConstraintLayout mConstraintLayout;

    /**
     * Fills the window in dark grey behind the other views, including under the transparent status
     * bar.
     */
    private View mBackgroundView;
    private Toolbar mNavigationBar;
    private TextView mTitleTextView;
    private ImageView mBackImageView;

    /**
     * Body text view that stays empty until the fetched rules arrive; it scrolls within its own
     * bounds rather than inside a ScrollView.
     */
    private TextView mTextView;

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
                finish();
            }
        });

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("推广方式与佣金结算规则");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15.f);
        mTitleTextView.setGravity(Gravity.CENTER);
        TextPaint titlePaint = mTitleTextView.getPaint();
        titlePaint.setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mTextView = new TextView(this);
        mTextView.setId(View.generateViewId());
        mTextView.setTextColor(Color.LTGRAY);
        mTextView.setTextSize(14.f);
        // Top-left gravity keeps the text starting in the upper corner when it is shorter than the
        // view.
        mTextView.setGravity(Gravity.TOP | Gravity.LEFT);
        TextPaint textPaint = mTextView.getPaint();
        textPaint.setFakeBoldText(false);
        mTextView.setVerticalScrollBarEnabled(true);
        // ScrollingMovementMethod lets the text scroll inside the view's fixed box when it is
        // longer than the space between the bar and the bottom margin.
        mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The request runs on its own thread, so onCreate finishes and the screen appears without
        // waiting for the reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned string is expected to be a JSON object with an int errorNo and,
                    // when errorNo is 0, a string msg.
                    String HttpResultString = XXX.getPromotionRulesDesInfo();
                    // A reply that is not valid JSON, or that lacks errorNo, or lacks msg when
                    // errorNo is 0, throws a JSONException; the catch below prints it and the text
                    // stays empty.
                    JSONObject HttpResultJson = new JSONObject(HttpResultString);
                    int errorNo = HttpResultJson.getInt("errorNo");
                    // A non-zero errorNo is dropped silently: nothing is shown and no retry is
                    // made.
                    if (errorNo == 0) {
                        String msg = HttpResultJson.getString("msg");
                        // The text view is updated through a runnable posted to the main thread
                        // instead of from this worker; the 100 passed is the delay before that
                        // runnable runs.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextView.setText(msg);
                                // Re-applies the constraints after the text is set, so the layout
                                // accounts for the new content.
                                makeConstraint();
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // mTextView must be a child of mConstraintLayout before makeConstraint constrains its id,
        // both below and in the posted update.
        mConstraintLayout.addView(mTextView);

        // Draws the window under a transparent status bar; makeConstraint compensates by
        // offsetting the bar by the status bar height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        makeConstraint();

        setContentView(mConstraintLayout);
    }

    /**
     * Builds a fresh ConstraintSet on each call, so the call from onCreate and the later call
     * after the rules arrive produce the same layout.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));
        // The top margin is the status bar height because the window is laid out under the status
        // bar.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(PromotionRulesActivity.this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, PromotionRulesActivity.this));

        // A 40 dp square back button, 10 dp in from the left and bottom-aligned in the 45 dp bar,
        // leaves a 5 dp gap above it.
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, PromotionRulesActivity.this));
        constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, PromotionRulesActivity.this));
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));
        constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, PromotionRulesActivity.this));

        // Both sides are connected with zero margin, so the title is centred across the bar and
        // bottom-aligned with it at 40 dp tall.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, PromotionRulesActivity.this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        // The body text sits 20 dp in from each side of the bar, which spans the parent width. It
        // starts directly under the bar and stops 25 dp above the parent bottom, and the scrolling
        // happens within this fixed box.
        constraintSet.connect(mTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(20, PromotionRulesActivity.this));
        constraintSet.connect(mTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(20, PromotionRulesActivity.this));
        constraintSet.connect(mTextView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionRulesActivity.this));
        constraintSet.connect(mTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, PromotionRulesActivity.this));

        constraintSet.applyTo(mConstraintLayout);
    }
}
