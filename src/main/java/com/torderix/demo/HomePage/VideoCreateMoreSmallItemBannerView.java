/*
 * Builds a home-page panel of six icon-and-label buttons, each of which starts photo picking with
 * its own effect id. The constructor creates every ImageTextView, gives it a generated id and a
 * click handler, then calls makeConstraint, which needs those ids to link the buttons into two
 * rows of three. A pre-draw listener reruns makeConstraint whenever the measured size changes,
 * with lastWidth and lastHeight as shared state. A click goes through startEditWithEffect, which
 * records the effect id on the HomePageActivity and opens PickingImageActivity only once the
 * PermissionPrompts done callback fires.
 */
package com.torderix.demo.HomePage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.R;

public class VideoCreateMoreSmallItemBannerView extends ConstraintLayout {

    /**
     * Owning activity; click callbacks write pendingEffectId into it and launch the picker from
     * it.
     */
    public HomePageActivity activity;

    /**
     * All six are created in the constructor before makeConstraint runs; makeConstraint reads
     * their ids and would throw on a null field if called earlier.
     */
    public ImageTextView mirrorButton;
    public ImageTextView flowButton;
    public ImageTextView swayButton;
    public ImageTextView fallingButton;
    public ImageTextView waveButton;
    public ImageTextView eyeButton;

    /**
     * Size seen at the last rebuild; both start at 0, so the first pre-draw with a non-zero size
     * always rebuilds once more.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Kept so the listener added in the constructor can be referenced later; nothing in this class
     * removes it.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Builds a fresh set on every call, so repeated calls from the pre-draw listener give the same
     * layout rather than piling up. Each button gets four connect calls, one per side, aimed at
     * a neighbour's id or the parent; edges facing the parent get a 0 dp margin and edges facing a
     * neighbour get 2 dp.
     */
    public void makeConstraint() {

        ConstraintSet cs = new ConstraintSet();
        Context context = getContext();

        // flow
        cs.connect(flowButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,context));
        // Flow and sway name each other (flow's right to sway's left here, sway's left to flow's
        // right below), as do sway and falling, so the top row is linked from both sides; wave,
        // mirror and eye repeat this pattern.
        cs.connect(flowButton.getId(), ConstraintSet.RIGHT, swayButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(2, context));
        cs.connect(flowButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, context));
        // Top-row buttons tie BOTTOM to the button below, and bottom-row buttons tie TOP to
        // the one above, pairing flow with wave, sway with mirror and falling with eye.
        cs.connect(flowButton.getId(), ConstraintSet.BOTTOM, waveButton.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(2, context));
        // All six buttons get the same 1.f weight both ways, so none is weighted differently
        // from its neighbours.
        cs.setHorizontalWeight(flowButton.getId(), 1.f);
        cs.setVerticalWeight(flowButton.getId(), 1.f);

        // sway
        cs.connect(swayButton.getId(), ConstraintSet.LEFT, flowButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(2,context));
        cs.connect(swayButton.getId(), ConstraintSet.RIGHT, fallingButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(2,context));
        cs.connect(swayButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,context));
        cs.connect(swayButton.getId(), ConstraintSet.BOTTOM, mirrorButton.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(2,context));
        cs.setHorizontalWeight(swayButton.getId(), 1.f);
        cs.setVerticalWeight(swayButton.getId(), 1.f);

        // falling
        cs.connect(fallingButton.getId(), ConstraintSet.LEFT, swayButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(2,context));
        // Falling and eye close each row against the parent on RIGHT, just as flow and wave
        // open it on LEFT.
        cs.connect(fallingButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,context));
        cs.connect(fallingButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,context));
        cs.connect(fallingButton.getId(), ConstraintSet.BOTTOM, eyeButton.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(2,context));
        cs.setHorizontalWeight(fallingButton.getId(), 1.f);
        cs.setVerticalWeight(fallingButton.getId(), 1.f);

        // wave
        cs.connect(waveButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,context));
        cs.connect(waveButton.getId(), ConstraintSet.RIGHT, mirrorButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(2,context));
        cs.connect(waveButton.getId(), ConstraintSet.TOP, flowButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(2,context));
        cs.connect(waveButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        cs.setHorizontalWeight(waveButton.getId(), 1.f);
        cs.setVerticalWeight(waveButton.getId(), 1.f);

        // mirror
        cs.connect(mirrorButton.getId(), ConstraintSet.LEFT, waveButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(2,context));
        cs.connect(mirrorButton.getId(), ConstraintSet.RIGHT, eyeButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(2,context));
        cs.connect(mirrorButton.getId(), ConstraintSet.TOP, swayButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(2,context));
        cs.connect(mirrorButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        cs.setHorizontalWeight(mirrorButton.getId(), 1.f);
        cs.setVerticalWeight(mirrorButton.getId(), 1.f);

        // eye
        cs.connect(eyeButton.getId(), ConstraintSet.LEFT, mirrorButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(2,context));
        cs.connect(eyeButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,context));
        cs.connect(eyeButton.getId(), ConstraintSet.TOP, fallingButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(2,context));
        cs.connect(eyeButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        cs.setHorizontalWeight(eyeButton.getId(), 1.f);
        cs.setVerticalWeight(eyeButton.getId(), 1.f);

        // apply
        cs.applyTo(this);
        setConstraintSet(null);

    }

    /**
     * Takes a HomePageActivity rather than any Context because clicks write pendingEffectId into
     * it and start the picker for a result from it.
     */
    public VideoCreateMoreSmallItemBannerView(HomePageActivity activity) {
        super(activity);
        this.activity = activity;

        // mirror button
        mirrorButton = new ImageTextView(activity);
        // Generated ids are unique in the process and cannot clash with resource ids; the
        // constraints find buttons only by these ids.
        mirrorButton.setId(View.generateViewId());
        mirrorButton.setImageId(R.mipmap.mirror);
        // Every button uses the same sizes: a 15 by 15 dp image, a 100 by 20 dp text area, size 12
        // text and a 2 dp top offset, so a change must be repeated on all six to keep the grid
        // even.
        mirrorButton.setImageWidth(ConstraintTool.dpToPx(15,activity));
        mirrorButton.setImageHeight(ConstraintTool.dpToPx(15,activity));
        mirrorButton.setTextWidth(ConstraintTool.dpToPx(100,activity));
        mirrorButton.setTextHeight(ConstraintTool.dpToPx(20,activity));
        mirrorButton.setTextSize(12);
        mirrorButton.setText("镜像");
        mirrorButton.setTopMarginOffset(ConstraintTool.dpToPx(2, activity));
        // Each button is added before makeConstraint runs, so every id it names belongs to a child
        // of this layout.
        addView(mirrorButton);
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button passes a fixed effect id; it is only stored on the activity, so its
                // meaning is decided where pendingEffectId is read.
                startEditWithEffect(28);
            }
        });

        // flow button
        flowButton = new ImageTextView(activity);
        flowButton.setId(View.generateViewId());
        flowButton.setImageId(R.mipmap.flow);
        flowButton.setImageWidth(ConstraintTool.dpToPx(15,activity));
        flowButton.setImageHeight(ConstraintTool.dpToPx(15,activity));
        flowButton.setTextWidth(ConstraintTool.dpToPx(100,activity));
        flowButton.setTextHeight(ConstraintTool.dpToPx(20,activity));
        flowButton.setTextSize(12);
        flowButton.setText("流动");
        flowButton.setTopMarginOffset(ConstraintTool.dpToPx(2, activity));
        addView(flowButton);
        flowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditWithEffect(1);
            }
        });

        // sway button
        swayButton = new ImageTextView(activity);
        swayButton.setId(View.generateViewId());
        swayButton.setImageId(R.mipmap.sway);
        swayButton.setImageWidth(ConstraintTool.dpToPx(15,activity));
        swayButton.setImageHeight(ConstraintTool.dpToPx(15,activity));
        swayButton.setTextWidth(ConstraintTool.dpToPx(100,activity));
        swayButton.setTextHeight(ConstraintTool.dpToPx(20,activity));
        swayButton.setTextSize(12);
        swayButton.setText("摇摆");
        swayButton.setTopMarginOffset(ConstraintTool.dpToPx(2, activity));
        addView(swayButton);
        swayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditWithEffect(35);
            }
        });

        // falling button
        fallingButton = new ImageTextView(activity);
        fallingButton.setId(View.generateViewId());
        fallingButton.setImageId(R.mipmap.falling);
        fallingButton.setImageWidth(ConstraintTool.dpToPx(15,activity));
        fallingButton.setImageHeight(ConstraintTool.dpToPx(15,activity));
        fallingButton.setTextWidth(ConstraintTool.dpToPx(100,activity));
        fallingButton.setTextHeight(ConstraintTool.dpToPx(20,activity));
        fallingButton.setTextSize(12);
        fallingButton.setText("飘落");
        fallingButton.setTopMarginOffset(ConstraintTool.dpToPx(2, activity));
        addView(fallingButton);
        fallingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditWithEffect(11);
            }
        });

        // wave button
        waveButton = new ImageTextView(activity);
        waveButton.setId(View.generateViewId());
        waveButton.setImageId(R.mipmap.wave);
        waveButton.setImageWidth(ConstraintTool.dpToPx(15,activity));
        waveButton.setImageHeight(ConstraintTool.dpToPx(15,activity));
        waveButton.setTextWidth(ConstraintTool.dpToPx(100,activity));
        waveButton.setTextHeight(ConstraintTool.dpToPx(20,activity));
        waveButton.setTextSize(12);
        waveButton.setText("波浪");
        waveButton.setTopMarginOffset(ConstraintTool.dpToPx(2, activity));
        addView(waveButton);
        waveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditWithEffect(12);
            }
        });

        // eye button
        eyeButton = new ImageTextView(activity);
        eyeButton.setId(View.generateViewId());
        eyeButton.setImageId(R.mipmap.eye);
        eyeButton.setImageWidth(ConstraintTool.dpToPx(15,activity));
        eyeButton.setImageHeight(ConstraintTool.dpToPx(15,activity));
        eyeButton.setTextWidth(ConstraintTool.dpToPx(100,activity));
        eyeButton.setTextHeight(ConstraintTool.dpToPx(20,activity));
        eyeButton.setTextSize(12);
        eyeButton.setText("眨眼");
        eyeButton.setTopMarginOffset(ConstraintTool.dpToPx(2, activity));
        addView(eyeButton);
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditWithEffect(15);
            }
        });

        // constraint set
        makeConstraint();
        // The listener fires before every draw, but the size check below skips the rebuild unless
        // width or height changed.
        this.getViewTreeObserver().addOnPreDrawListener( preDrawListener = new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // Example: a pass at 0 by 0 matches the initial values, so nothing runs; at 1080
                // by 300 px the check differs, constraints are rebuilt and 1080 and 300 are
                // stored, so later frames of that size skip the rebuild.
                if ( lastWidth != width || lastHeight != height ) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the current draw go ahead; false would cancel it.
                return true;
            }});

    }
    
    /**
     * Nothing is launched directly on click; storing the effect id and starting the picker are
     * deferred into the onDone callback handed to PermissionPrompts.show with the "StartEditView" key and the
     * prompt text.
     */
    public void startEditWithEffect(int effectId) {
        PermissionPrompts.show(activity,"StartEditView","当您使用创作功能时，Flow Photo应用会读取您相册中的照片或视频，并让您选择您想要编辑的照片或视频，Flow Photo应用读取的照片或视频，不会上传到任何服务器，只会暂时保存在内存中，直到您编辑结束。\n\n若您不同意Flow Photo应用读取您照片或视频的权限，将无法使用照片或视频的编辑功能。您可通过进入手机设置开启该权限。\n\n目的:编辑您的照片或视频\n\n方式:在您授权后通过系统API读取\n\n范围:仅限于您选择编辑的那个照片或视频\n\n时间:在您编辑照片或视频的时间段\n\n地点:照片或视频临时保存在您手机的内存中", new PermissionPrompts.OnDoneListener() {
            @Override
            public void onDone() {
                // Set before the picker starts, so it is in place when the result comes back; a
                // later click overwrites it, keeping only the latest choice.
                activity.pendingEffectId = effectId;
                Intent intent = new Intent(activity, PickingImageActivity.class);
                // The picker's result comes back to the activity's onActivityResult carrying
                // request code 200, so code handling that result must match this number.
                activity.startActivityForResult(intent, 200);
                // Called right after the launch so the transition applies to it, with the picker
                // entering via bottom_in while the home page uses bottom_silent.
                activity.overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
            }
        });
    }
}
