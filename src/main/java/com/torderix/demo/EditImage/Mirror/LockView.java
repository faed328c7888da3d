/*
 * Builds a one-row bar of four lock toggles (pinX, pinY, panX, panY), each made of an icon and a
 * text label, and keeps one public boolean per toggle. Tapping either the icon or the label of a
 * pair flips that pair's flag through its static toggle method, while the setLock methods assign a
 * flag directly. Both paths then request the lock or unlock bitmap for the pair's icon through
 * AllSmallTool.asyncSetImageBitmap, so the flag and the image are always changed together.
 * makeConstraint computes horizontal positions from the measured label widths, and a pre-draw
 * listener reruns it whenever the view's size changes.
 */
package com.torderix.demo.EditImage.Mirror;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

public class LockView extends ConstraintLayout {
    public ImageView pinXView;
    public TextView pinXLabel;
    public ImageView pinYView;
    public TextView pinYLabel;

    public ImageView panXView;
    public TextView panXLabel;
    public ImageView panYView;
    public TextView panYLabel;

    /**
     * These start false, but the constructor sets all four to true before the first layout.
     * Outside code can read and write them directly because they are public fields.
     */
    public boolean pinXLocked = false;
    public boolean pinYLocked = false;
    public boolean panXLocked = false;
    public boolean panYLocked = false;


    /**
     * The static method inverts pinXLocked and then requests the icon that matches the new value.
     * Both click listeners of the pair go through it, so the icon and the label always flip the
     * same flag. The three toggles below follow the same pattern, each with its own flag and icon.
     */
    public static void togglePinX(LockView lockView){
        lockView.pinXLocked = !lockView.pinXLocked;

        AllSmallTool.asyncSetImageBitmap(lockView.getResources(), lockView.pinXLocked ? R.mipmap.lock : R.mipmap.unlock, lockView.pinXView);
    }

    public static void togglePinY(LockView lockView){
        lockView.pinYLocked = !lockView.pinYLocked;

        AllSmallTool.asyncSetImageBitmap(lockView.getResources(), lockView.pinYLocked ? R.mipmap.lock : R.mipmap.unlock, lockView.pinYView);
    }

    public static void togglePanX(LockView lockView){
        lockView.panXLocked = !lockView.panXLocked;

        AllSmallTool.asyncSetImageBitmap(lockView.getResources(), lockView.panXLocked ? R.mipmap.lock : R.mipmap.unlock, lockView.panXView);
    }

    public static void togglePanY(LockView lockView){
        lockView.panYLocked = !lockView.panYLocked;

        AllSmallTool.asyncSetImageBitmap(lockView.getResources(), lockView.panYLocked ? R.mipmap.lock : R.mipmap.unlock, lockView.panYView);
    }

    /**
     * These hold the size seen at the last rebuild. Both start at 0, so the first pre-draw that
     * sees a nonzero size always triggers makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Holds the listener registered in the constructor, which makes it reachable from any code
     * that holds this view.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // Lays out the four icon/label pairs in one row, centered horizontally.
    public final void makeConstraint(){
        // Every id passed to set comes from generateViewId in the constructor. All eight children
        // must therefore exist before this runs, and this view is handed to set through b after
        // the sixteen calls.
        ConstraintSet set = new ConstraintSet();

        // Both values come from dpToPx and so scale with screen density. iconSize is the last
        // argument of the connect calls that follow a previous label, and paddingLength is the value
        // each icon's constrainWidth call receives.
        float iconSize = ConstraintTool.dpToPx(6.0f, getContext());
        float paddingLength = ConstraintTool.dpToPx(14.0f, getContext());
        // Measured text widths of the four labels.
        float pinXLabelWidth = pinXLabel.getPaint().measureText(pinXLabel.getText().toString());
        float pinYLabelWidth = pinYLabel.getPaint().measureText(pinYLabel.getText().toString());
        float panXLabelWidth = panXLabel.getPaint().measureText(panXLabel.getText().toString());
        float panYLabelWidth = panYLabel.getPaint().measureText(panYLabel.getText().toString());
        // The row total is four paddingLength terms, the four label widths and three iconSize
        // terms.
        float pinX = paddingLength + pinXLabelWidth + iconSize + paddingLength + pinYLabelWidth + iconSize + paddingLength + panXLabelWidth + iconSize + paddingLength + panYLabelWidth;
        // Half of the leftover width becomes the first icon's offset. For example, at 3x density
        // with four 100 px labels, the total is 4*42 + 4*100 + 3*18 = 622, so a 1080 px wide view
        // gives gap = (1080 - 622) / 2 = 229. The result is negative whenever the total exceeds
        // getWidth(), including before layout when the width is 0.
        int gap = (int)((getWidth() - pinX) / 2.0f);

        // pinXView is the only child whose h call receives 0 and gap. Every later h call receives
        // the id of the view just before it in the row, so reordering these blocks changes which
        // view each one follows.
        set.connect(pinXView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, gap);
        set.constrainWidth(pinXView.getId(), (int)paddingLength);
        set.centerVertically(pinXView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(pinXView.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

        set.connect(pinXLabel.getId(), ConstraintSet.LEFT, pinXView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(pinXLabel.getId(), (int)pinXLabelWidth);
        set.centerVertically(pinXLabel.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(pinXLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));



        set.connect(pinYView.getId(), ConstraintSet.LEFT, pinXLabel.getId(), ConstraintSet.RIGHT, (int)iconSize);
        set.constrainWidth(pinYView.getId(), (int)paddingLength);
        set.centerVertically(pinYView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(pinYView.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

        set.connect(pinYLabel.getId(), ConstraintSet.LEFT, pinYView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(pinYLabel.getId(), (int)pinYLabelWidth);
        set.centerVertically(pinYLabel.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(pinYLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));



        set.connect(panXView.getId(), ConstraintSet.LEFT, pinYLabel.getId(), ConstraintSet.RIGHT, (int)iconSize);
        set.constrainWidth(panXView.getId(), (int)paddingLength);
        set.centerVertically(panXView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(panXView.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

        set.connect(panXLabel.getId(), ConstraintSet.LEFT, panXView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(panXLabel.getId(), (int)panXLabelWidth);
        set.centerVertically(panXLabel.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(panXLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));


        set.connect(panYView.getId(), ConstraintSet.LEFT, panXLabel.getId(), ConstraintSet.RIGHT, (int)iconSize);
        set.constrainWidth(panYView.getId(), (int)paddingLength);
        set.centerVertically(panYView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(panYView.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

        set.connect(panYLabel.getId(), ConstraintSet.LEFT, panYView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(panYLabel.getId(), (int)panYLabelWidth);
        set.centerVertically(panYLabel.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(panYLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

        set.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Creates the pairs in row order. Each pair gets generated ids, a FIT_CENTER icon and a white
     * 11sp label, and listeners on both the icon and the label call the same toggle.
     */
    public LockView(Context context) {
        super(context);

        /*******pinX*****/
        {
            pinXView = new ImageView(context);
            pinXView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pinXView.setId(View.generateViewId());
            // This first requests the unlock image. setLockPinX(true) further down requests the
            // lock image for the same view.
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, pinXView);
            addView(pinXView);

            pinXView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePinX(LockView.this);
                }
            });
        }

        {
            pinXLabel = new TextView(context);
            pinXLabel.setId(View.generateViewId());
            pinXLabel.setText("\u7f29\u653e(X)");
            pinXLabel.setTextColor(Color.WHITE);
            pinXLabel.setTextSize(11.0f);
            pinXLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            pinXLabel.getPaint().setFakeBoldText(false);

            addView(pinXLabel);

            pinXLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePinX(LockView.this);
                }
            });

        }




        /*******pinY*****/
        {
            // For this pair the label is added before its icon. That affects only the child index;
            // the row position comes from the makeConstraint calls.
            pinYLabel = new TextView(context);
            pinYLabel.setId(View.generateViewId());
            pinYLabel.setText("\u7f29\u653e(Y)");
            pinYLabel.setTextColor(Color.WHITE);
            pinYLabel.setTextSize(11.0f);
            pinYLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            pinYLabel.getPaint().setFakeBoldText(false);

            addView(pinYLabel);

            pinYLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePinY(LockView.this);
                }
            });
        }

        {
            pinYView = new ImageView(context);
            pinYView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pinYView.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, pinYView);
            addView(pinYView);

            pinYView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePinY(LockView.this);
                }
            });
        }


        /*******panX*****/
        {
            panXView = new ImageView(context);
            panXView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            panXView.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, panXView);
            addView(panXView);

            panXView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePanX(LockView.this);
                }
            });
        }


        {
            panXLabel = new TextView(context);
            panXLabel.setId(View.generateViewId());
            panXLabel.setText("\u79fb\u52a8(X)");
            panXLabel.setTextColor(Color.WHITE);
            panXLabel.setTextSize(11.0f);
            panXLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            panXLabel.getPaint().setFakeBoldText(false);

            addView(panXLabel);

            panXLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePanX(LockView.this);
                }
            });
        }


        /*******panY*****/
        {
            panYView = new ImageView(context);
            panYView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            panYView.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, panYView);
            addView(panYView);

            panYView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePanY(LockView.this);
                }
            });
        }


        {
            panYLabel = new TextView(context);
            panYLabel.setId(View.generateViewId());
            panYLabel.setText("\u79fb\u52a8(Y)");
            panYLabel.setTextColor(Color.WHITE);
            panYLabel.setTextSize(11.0f);
            panYLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            panYLabel.getPaint().setFakeBoldText(false);

            addView(panYLabel);

            panYLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePanY(LockView.this);
                }
            });
        }

        // All four pairs start locked, overriding the field defaults of false, and each call also
        // requests the lock icon.
        setLockPinX(true);
        setLockPinY(true);
        setLockPanX(true);
        setLockPanY(true);

        // The first pass runs before measurement, when getWidth() is 0 and gap is therefore
        // negative. The listener below repeats the pass once a real size is known.
        makeConstraint();
        // Rebuild the constraints whenever the view size changes.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets the pending draw go ahead. Comparing against lastWidth and
                // lastHeight keeps makeConstraint from running on every frame, and both values are
                // updated only after a rebuild.
                int width = getWidth();
                int height = getHeight();
                if(lastWidth != width || lastHeight != height){
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }

    /**
     * This assigns the given value instead of inverting the flag, then requests the matching icon.
     * A call with the current value still reloads the image. The mirror type items call these four
     * setters through activity.mirrorViewsManager.bottomToolView.lockView.
     */
    public void setLockPanX(boolean lock){
        panXLocked = lock;
        AllSmallTool.asyncSetImageBitmap(getResources(), panXLocked ? R.mipmap.lock : R.mipmap.unlock, panXView);
    }

    public void setLockPanY(boolean lock){
        panYLocked = lock;
        AllSmallTool.asyncSetImageBitmap(getResources(), panYLocked ? R.mipmap.lock : R.mipmap.unlock, panYView);
    }

    public void setLockPinX(boolean lock){
        pinXLocked = lock;
        AllSmallTool.asyncSetImageBitmap(getResources(), pinXLocked ? R.mipmap.lock : R.mipmap.unlock, pinXView);
    }

    public void setLockPinY(boolean lock){
        pinYLocked = lock;
        AllSmallTool.asyncSetImageBitmap(getResources(), pinYLocked ? R.mipmap.lock : R.mipmap.unlock, pinYView);
    }

}
