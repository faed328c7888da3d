/*
 * Hosts the ControlNet editing screen. onCreate reads the launch extras, builds a navigation bar
 * and two full-height panels below it, and copies the extras into the content panel's bottom tool
 * widgets. makeConstraint both lays out the children and picks which panel is visible from
 * maskMode, so every change to maskMode must be followed by a call to it. A mask image arrives
 * either through the application's shared bitmap at launch or through onActivityResult. Both paths
 * set the mask, flip maskMode and rerun the layout. Back presses go through a confirmation dialog
 * whose confirm button ends the screen with result code 300.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.MainApplication;
import com.torderix.demo.R;

public class ControlNetViewActivity extends AppPermissCompatActivity {

    public ConstraintLayout rootLayout;
    public View backgroundView;
    public NavigationBarView navigationBar;
    public ActivityInitContentView initContentView;
    public ActivityContentView contentView;

    /**
     * Starts false and is only ever set true in this class, once a mask bitmap has been handed to
     * contentView.maskView. makeConstraint reads it to choose between the init panel and the
     * content panel.
     */
    public boolean maskMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // These defaults apply when an extra is absent. isSDXL is needed before contentView is
        // built because it is passed to its constructor, so extras are read here in a first pass
        // and applied to the widgets in a second pass further down.
        boolean isSDXL = true;
        boolean isCommunicationBitmap = false;
        String preprocessor_name_en = null;
        String model_name_en = null;
        float weight = 1;
        float startingControlStep = 0;
        float endingControlStep = 1;
        String control_method_en = null;
        float aspect = 1;
        Bitmap communicationBitmap = null;

        if (bundle != null) {
            if (bundle.containsKey("isSDXL")) {
                isSDXL = bundle.getBoolean("isSDXL");
            }
            if (bundle.containsKey("isCommunicationBitmap")) {
                isCommunicationBitmap = bundle.getBoolean("isCommunicationBitmap");
                if (isCommunicationBitmap) {
                    // The bitmap itself is not in the extras. The flag only tells this screen to
                    // take it from the MainApplication field, where the caller must have stored it
                    // beforehand.
                    communicationBitmap = MainApplication.mApplication.mCommunicationBitmap;
                }
            }
            if (bundle.containsKey("preprocessor_name_en")) {
                preprocessor_name_en = bundle.getString("preprocessor_name_en");
            }
            if (bundle.containsKey("model_name_en")) {
                model_name_en = bundle.getString("model_name_en");
            }
            if (bundle.containsKey("weight")) {
                weight = bundle.getFloat("weight");
            }
            if (bundle.containsKey("startingControlStep")) {
                startingControlStep = bundle.getFloat("startingControlStep");
            }
            if (bundle.containsKey("endingControlStep")) {
                endingControlStep = bundle.getFloat("endingControlStep");
            }
            if (bundle.containsKey("control_method_en")) {
                control_method_en = bundle.getString("control_method_en");
            }
            if (bundle.containsKey("aspect")) {
                aspect = bundle.getFloat("aspect");
            }
        }

        rootLayout = new ConstraintLayout(this);

        backgroundView = new View(this);
        backgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        backgroundView.setId(View.generateViewId());
        rootLayout.addView(backgroundView);

        navigationBar = new NavigationBarView(this);
        navigationBar.setId(View.generateViewId());
        rootLayout.addView(navigationBar);

        initContentView = new ActivityInitContentView(this);
        initContentView.setId(View.generateViewId());
        rootLayout.addView(initContentView);

        // Both panels are added to the same root, and only one is visible at a time, as
        // makeConstraint decides.
        contentView = new ActivityContentView(this, isSDXL);
        contentView.setId(View.generateViewId());
        rootLayout.addView(contentView);

        // Setting maskMode here also matters for the final makeConstraint call below, which would
        // otherwise hide contentView again.
        if (isCommunicationBitmap) {
            contentView.maskView.setMaskImageBitmap(communicationBitmap);
            maskMode = true;
            makeConstraint();
        }

        // In this second pass each value is pushed only when its key was present, so a missing key
        // leaves the widget at its own default rather than the local default above. For example,
        // with no "weight" extra, ControlWeightView keeps its built-in 1.00.
        if (bundle != null) {
            BottomToolView bottomToolView = contentView.bottomToolView;
            if (bundle.containsKey("preprocessor_name_en")) {
                bottomToolView.preprocessorBanner.set_preprocessor_name_en(preprocessor_name_en);
            }
            if (bundle.containsKey("model_name_en")) {
                bottomToolView.modelBanner.set_model_name_en(model_name_en);
            }
            if (bundle.containsKey("weight")) {
                bottomToolView.controlWeightView.setWeight(weight);
            }
            if (bundle.containsKey("startingControlStep")) {
                bottomToolView.startingStepView.setStartingControlStep(startingControlStep);
            }
            if (bundle.containsKey("endingControlStep")) {
                bottomToolView.endingStepView.setEndingControlStep(endingControlStep);
            }
            if (bundle.containsKey("control_method_en")) {
                bottomToolView.controlMethodBanner.setControlMethod_en(control_method_en);
            }
            if (bundle.containsKey("aspect")) {
                contentView.setAspect(aspect);
            }
        }

        // The layout extends under a transparent status bar, which is why makeConstraint passes
        // the status-bar height for the navigation bar's top side instead of a plain dp margin.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Runs before setContentView so the constraints and panel visibility are already in place
        // when the root is first attached.
        makeConstraint();

        setContentView(rootLayout);
    }

    public void finish () {
        super.finish();

        // Called after super.finish so the bottom slide-out animation replaces the default exit
        // transition. The confirm path of onBackPressed also ends up here.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    public void makeConstraint() {
        ConstraintSet c = new ConstraintSet();

        c.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        c.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        c.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        c.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

        c.connect(navigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        c.connect(navigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        c.connect(navigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        c.constrainHeight(navigationBar.getId(), ConstraintTool.dpToPx(45, this));

        // The init and content panels get identical placement, from the navigation bar's bottom to
        // the parent's bottom, so switching between them changes only visibility, not geometry.
        c.connect(initContentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        c.connect(initContentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        c.connect(initContentView.getId(), ConstraintSet.TOP, navigationBar.getId(), ConstraintSet.BOTTOM, 0);
        c.connect(initContentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        c.connect(contentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        c.connect(contentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        c.connect(contentView.getId(), ConstraintSet.TOP, navigationBar.getId(), ConstraintSet.BOTTOM, 0);
        c.connect(contentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        c.applyTo(rootLayout);

        // In mask mode the content panel and the save action show; otherwise the init panel shows
        // with save hidden. This block runs on every call, so visibility always follows the
        // current maskMode.
        if (maskMode) {
            initContentView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            navigationBar.setShowSave(true);
            return;
        }

        initContentView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        navigationBar.setShowSave(false);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode and resultCode are not checked, so any returning activity whose extras carry
        // a non-empty "uri" string triggers a mask load. A result with no data intent stops here.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        String uriString = bundle.getString("uri");

        Log.v("FP", "uriString = " + uriString);

        if (uriString != null && uriString.length() > 0) {
            Uri uri = Uri.parse(uriString);
            // The thumbnail is produced asynchronously, and the screen keeps its current panel
            // until completeBitmap runs.
            AllSmallTool.asyncGetThumbnailFromUri(
                    this,
                    false,
                    -1,
                    uri,
                    null,
                    1,
                    -1,
                    new AllSmallTool.AsyncGetBitmapListener() {
                        @Override
                        public void completeBitmap(Bitmap bitmap) {
                            // A null bitmap leaves the mask, maskMode and the layout untouched, so
                            // a failed load keeps the user on whichever panel was showing.
                            if (bitmap != null) {
                                contentView.maskView.setMaskImageBitmap(bitmap);
                                maskMode = true;
                                makeConstraint();
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; it only
        // opens this confirmation dialog.
        final ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(this);
        exportAnmateDialog.titleView.setText("删除并回到AI绘画页面");
        exportAnmateDialog.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        exportAnmateDialog.confirmButton.setText("删除");

        // The dialog is sized at 230 by 120 dp, converted to pixels through ConstraintTool.dpToPx.
        final Dialog customDialog =CustomDialog.showDialog(this, exportAnmateDialog, ConstraintTool.dpToPx(230, this), ConstraintTool.dpToPx(120, this));

        exportAnmateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        exportAnmateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                // The intent carries no extras, so the caller sees only result code 300 when the
                // user confirms the delete.
                Intent intent = new Intent();
                setResult(300, intent);
                finish();
            }
        });
    }
}
