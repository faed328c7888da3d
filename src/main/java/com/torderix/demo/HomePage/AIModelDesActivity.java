/*
 * Shows a page with a title bar and a back image above a WebView that loads one fixed remote page.
 * onCreate builds every view in code, gives each a generated id and adds it to one
 * ConstraintLayout, then passes those ids to the cs object before the layout becomes the content
 * view. The back image ends the activity; nothing else holds state.
 */
package com.torderix.demo.HomePage;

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

public class AIModelDesActivity extends AppCompatActivity {
    /**
     * Built in onCreate; this and the other public view fields are null until onCreate runs.
     */
    public ConstraintLayout rootLayout;
    public View backgroundView;

    public Toolbar toolbar;

    public ImageView backButton;
    public TextView titleView;

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new ConstraintLayout(this);
        backgroundView = new View(this);
        backgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        // Each view gets a generated id because the cs calls below refer to views only through
        // getId(), never through the view objects.
        backgroundView.setId(View.generateViewId());
        rootLayout.addView(backgroundView);

        toolbar = new Toolbar(this);
        toolbar.setId(View.generateViewId());
        rootLayout.addView(toolbar);

        backButton = new ImageView(this);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, backButton);
        rootLayout.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the back image's only action.
                finish();
            }
        });

        titleView = new TextView(this);
        titleView.setId(View.generateViewId());
        titleView.setText("AI模型算法说明");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(15);
        titleView.setGravity(Gravity.CENTER);
        // Fake bold thickens the glyphs of the default typeface rather than switching to a bold
        // one.
        titleView.getPaint().setFakeBoldText(true);
        rootLayout.addView(titleView);

        webView = new WebView(this);
        webView.setId(View.generateViewId());
        rootLayout.addView(webView);

        // The page is requested before setContentView runs, and no WebView settings are changed
        // here, so it renders with the default settings.
        webView.loadUrl("https://vendor.example/showAIModelDes.html");

        // 内容延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT); // 状态栏颜色适配

        // 使用约束布局调节子控件位置
        ConstraintSet cs = new ConstraintSet();
        // The background gets 0 on all four parent sides, the same as the WebView below.
        cs.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        cs.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        cs.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        cs.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

        cs.connect(toolbar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        // Because the flags above let content start at the top of the screen, the toolbar's top
        // value is the status bar height rather than 0, so the 45 dp bar sits below the status
        // bar.
        cs.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        cs.connect(toolbar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        cs.constrainHeight(toolbar.getId(), ConstraintTool.dpToPx(45, this));

        // The back image is placed 10 dp in from the toolbar's left, given 40 dp values in both
        // directions, and tied to the toolbar's bottom.
        cs.connect(backButton.getId(), ConstraintSet.LEFT, toolbar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        cs.constrainWidth(backButton.getId(), ConstraintTool.dpToPx(40, this));
        cs.connect(backButton.getId(), ConstraintSet.BOTTOM, toolbar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        cs.constrainHeight(backButton.getId(), ConstraintTool.dpToPx(40, this));

        // Tying the title's left and right both to the toolbar, together with Gravity.CENTER,
        // keeps the text centred across the whole bar rather than beside the back image.
        cs.connect(titleView.getId(), ConstraintSet.LEFT, toolbar.getId(), ConstraintSet.LEFT, 0);
        cs.connect(titleView.getId(), ConstraintSet.RIGHT, toolbar.getId(), ConstraintSet.RIGHT, 0);
        cs.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, this));
        cs.connect(titleView.getId(), ConstraintSet.BOTTOM, toolbar.getId(), ConstraintSet.BOTTOM, 0);

        cs.connect(webView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        // The WebView's top is tied to the toolbar's bottom, so the page begins under the
        // bar and runs to the parent's bottom.
        cs.connect(webView.getId(), ConstraintSet.TOP, toolbar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        cs.connect(webView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        cs.connect(webView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        // Called only after every view has been added to rootLayout, since each id used above
        // belongs to one of its children.
        cs.applyTo(rootLayout);

        setContentView(rootLayout);
    }

    /**
     * onPause and onResume only call the superclass; this page does no lifecycle work of its own.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
