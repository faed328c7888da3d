/*
 * Builds a three-row panel, one row each for the X, Y and Z axes, where the user picks whether the
 * current layer's sway starts clockwise or counterclockwise. The constructor creates every view
 * and wires each radio button and its label to the same axis setter. Each setter stops playback,
 * writes the direction into the current layer's per-axis sway data, calls clearAll() on the axis
 * container, updates the row's two radio buttons from the stored flag, and asks the render view to
 * redraw. makeConstraint centres the rows horizontally using measured text widths. A pre-draw
 * listener reruns it whenever the panel's size changes.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class InitOrientationPage_XYZ extends ConstraintLayout{
    /**
     * Owning activity, supplied by the constructor. The setters use it to read and stop playback
     * and to reach the render view, so it must be non-null before any click arrives.
     */
    public EditImageActivity activity = null;
    public TextView titleX, labelXClockwise, labelXCounterClockwise;
    public RadioButton radioXClockwise, radioXCounterClockwise;
    public TextView titleY, labelYClockwise, labelYCounterClockwise;
    public RadioButton radioYClockwise, radioYCounterClockwise;
    public TextView titleZ, labelZClockwise, labelZCounterClockwise;
    public RadioButton radioZClockwise, radioZCounterClockwise;
    /**
     * Size seen on the last pre-draw pass that rebuilt the constraints. Both start at 0, so the
     * first pass with a nonzero size always triggers a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Holds the pre-draw listener registered in the constructor.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Sets the X axis to clockwise. The five setters below follow the same sequence and differ
     * only in the axis field they read and the radio pair they update.
     */
    public void setXAxisClockwise(){
        // Playback is turned off before the sway data changes, so the edit is never applied while
        // the animation is running.
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
        // The layer is looked up on every click rather than cached, so the setter always edits
        // whichever layer is current at click time.
        SwayKeyFrameInfo_XYZ swayKeyFrameInfoLayer = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo swayKeyFrameInfo = swayKeyFrameInfoLayer.swayX;
        swayKeyFrameInfo.mClockwise = true;
        // clearAll() runs on the whole XYZ container, not only on swayX, and it runs after the
        // flag is set.
        swayKeyFrameInfoLayer.clearAll();
        // Both radio states are read back from the stored flag after clearAll(), not from the
        // requested value. The pair therefore always shows one selected and one cleared, matching
        // whatever the data holds.
        radioXClockwise.setSelected(swayKeyFrameInfo.mClockwise);
        radioXCounterClockwise.setSelected(!swayKeyFrameInfo.mClockwise);
        // A redraw is requested so the preview reflects the new direction without waiting for
        // another trigger.
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Mirror of setXAxisClockwise: stores false in swayX, then selects only the counterclockwise
     * radio.
     */
    public void setXAxisCounterClockwise(){
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
        SwayKeyFrameInfo_XYZ swayKeyFrameInfoLayer = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo swayKeyFrameInfo = swayKeyFrameInfoLayer.swayX;
        swayKeyFrameInfo.mClockwise = false;
        swayKeyFrameInfoLayer.clearAll();
        radioXClockwise.setSelected(swayKeyFrameInfo.mClockwise);
        radioXCounterClockwise.setSelected(!swayKeyFrameInfo.mClockwise);
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Same sequence as the X setters, but it edits swayY and the Y radio pair.
     */
    public void setYAxisClockwise(){
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
        SwayKeyFrameInfo_XYZ swayKeyFrameInfoLayer = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo swayKeyFrameInfo = swayKeyFrameInfoLayer.swayY;
        swayKeyFrameInfo.mClockwise = true;
        swayKeyFrameInfoLayer.clearAll();
        radioYClockwise.setSelected(swayKeyFrameInfo.mClockwise);
        radioYCounterClockwise.setSelected(!swayKeyFrameInfo.mClockwise);
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Stores false in swayY. After clearAll(), the Y pair is refreshed from that flag.
     */
    public void setYAxisCounterClockwise(){
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
        SwayKeyFrameInfo_XYZ swayKeyFrameInfoLayer = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo swayKeyFrameInfo = swayKeyFrameInfoLayer.swayY;
        swayKeyFrameInfo.mClockwise = false;
        swayKeyFrameInfoLayer.clearAll();
        radioYClockwise.setSelected(swayKeyFrameInfo.mClockwise);
        radioYCounterClockwise.setSelected(!swayKeyFrameInfo.mClockwise);
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Same sequence applied to swayZ and the Z radio pair.
     */
    public void setZAxisClockwise(){
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
        SwayKeyFrameInfo_XYZ swayKeyFrameInfoLayer = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo swayKeyFrameInfo = swayKeyFrameInfoLayer.swayZ;
        swayKeyFrameInfo.mClockwise = true;
        swayKeyFrameInfoLayer.clearAll();
        radioZClockwise.setSelected(swayKeyFrameInfo.mClockwise);
        radioZCounterClockwise.setSelected(!swayKeyFrameInfo.mClockwise);
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Stores false in swayZ, then refreshes the Z pair and requests a redraw.
     */
    public void setZAxisCounterClockwise(){
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
        SwayKeyFrameInfo_XYZ swayKeyFrameInfoLayer = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo swayKeyFrameInfo = swayKeyFrameInfoLayer.swayZ;
        swayKeyFrameInfo.mClockwise = false;
        swayKeyFrameInfoLayer.clearAll();
        radioZClockwise.setSelected(swayKeyFrameInfo.mClockwise);
        radioZCounterClockwise.setSelected(!swayKeyFrameInfo.mClockwise);
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Lays out three identical rows: a title, then a radio and label for clockwise, then a radio
     * and label for counterclockwise. Each row is centred horizontally by giving its title a left
     * margin equal to half of the unused width.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        /* text widths */
        int left = 0;
        // Widths are measured only on the X row. The Y and Z rows reuse titleWidth and both label
        // widths, which keeps the columns aligned as long as their texts measure the same as the X
        // row's.
        TextPaint textPaint = titleX.getPaint();
        // measureText returns a float. The cast truncates it, and 2dp of slack is added so the
        // text is not clipped by rounding.
        int titleWidth = (int) textPaint.measureText(titleX.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int labelXClockwiseWidth = (int) labelXClockwise.getPaint().measureText(labelXClockwise.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int labelXCounterClockwiseWidth = (int) labelXCounterClockwise.getPaint().measureText(labelXCounterClockwise.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        /* radio */
        int radioButtonWidth = ConstraintTool.dpToPx(13, getContext());
        /* horizontal margin */
        int hmargin = ConstraintTool.dpToPx(5, getContext());
        /* total width */
        int totalWidth = titleWidth + hmargin + radioButtonWidth + labelXClockwiseWidth + hmargin + radioButtonWidth + labelXCounterClockwiseWidth;
        /* line gap */
        int lgap = (getWidth() - totalWidth) / 2;

        /* titleX */
        constraintSet.connect(titleX.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, left + lgap);
        // lgap is (getWidth() - totalWidth) / 2. For example, a 1080px panel with a 600px row
        // gives a 240px left margin on all three titles. The first call comes from the
        // constructor, before layout, so getWidth() is 0 and lgap is -totalWidth/2 until the
        // pre-draw listener recomputes it. The radio-to-title margin of 5dp and the radio width of
        // 13dp equal hmargin and radioButtonWidth, which keeps totalWidth consistent with the
        // actual row.
        constraintSet.constrainWidth(titleX.getId(),  titleWidth);
        constraintSet.connect(titleX.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,  ConstraintTool.dpToPx(0, getContext()));
        // Each row is 30dp tall. Every other view in the row is centred vertically on its title,
        // so the title's height sets the row's height.
        constraintSet.constrainHeight(titleX.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* radioButtonXClockwise */
        constraintSet.connect(radioXClockwise.getId(), ConstraintSet.LEFT, titleX.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainWidth(radioXClockwise.getId(), ConstraintTool.dpToPx(13, getContext()));
        // centerVertically ties both the top and the bottom to the title, so the 30dp height below
        // lines the radio up exactly with the title's band.
        constraintSet.centerVertically(radioXClockwise.getId(), titleX.getId());
        constraintSet.constrainHeight(radioXClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* labelXClockwise */
        constraintSet.connect(labelXClockwise.getId(), ConstraintSet.LEFT, radioXClockwise.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(labelXClockwise.getId(),  labelXClockwiseWidth);
        constraintSet.centerVertically(labelXClockwise.getId(), titleX.getId());
        constraintSet.constrainHeight(labelXClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* radioButtonXCounterClockwise */
        constraintSet.connect(radioXCounterClockwise.getId(), ConstraintSet.LEFT, labelXClockwise.getId(), ConstraintSet.RIGHT, hmargin);
        constraintSet.constrainWidth(radioXCounterClockwise.getId(), ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(radioXCounterClockwise.getId(), titleX.getId());
        constraintSet.constrainHeight(radioXCounterClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* labelXCounterClockwise */
        constraintSet.connect(labelXCounterClockwise.getId(), ConstraintSet.LEFT, radioXCounterClockwise.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(labelXCounterClockwise.getId(),  labelXCounterClockwiseWidth);
        constraintSet.centerVertically(labelXCounterClockwise.getId(), titleX.getId());
        constraintSet.constrainHeight(labelXCounterClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));

        /** Y */
        /* titleY */
        constraintSet.connect(titleY.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, left + lgap);
        constraintSet.constrainWidth(titleY.getId(),  titleWidth);
        // The Y row hangs 5dp below the X title's bottom, so rows stack in order, and moving the X
        // row moves every row beneath it.
        constraintSet.connect(titleY.getId(), ConstraintSet.TOP, titleX.getId(), ConstraintSet.BOTTOM,  ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(titleY.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* radioButtonYClockwise */
        constraintSet.connect(radioYClockwise.getId(), ConstraintSet.LEFT, titleY.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainWidth(radioYClockwise.getId(),  ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(radioYClockwise.getId(), titleY.getId());
        constraintSet.constrainHeight(radioYClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* labelYClockwise */
        constraintSet.connect(labelYClockwise.getId(), ConstraintSet.LEFT, radioYClockwise.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        // Uses the X label width because only the X labels are measured.
        constraintSet.constrainWidth(labelYClockwise.getId(),  labelXClockwiseWidth);
        constraintSet.centerVertically(labelYClockwise.getId(), titleY.getId());
        constraintSet.constrainHeight(labelYClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* radioButtonYCounterClockwise */
        constraintSet.connect(radioYCounterClockwise.getId(), ConstraintSet.LEFT, labelYClockwise.getId(), ConstraintSet.RIGHT, hmargin);
        constraintSet.constrainWidth(radioYCounterClockwise.getId(),  ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(radioYCounterClockwise.getId(), titleY.getId());
        constraintSet.constrainHeight(radioYCounterClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* labelYCounterClockwise */
        constraintSet.connect(labelYCounterClockwise.getId(), ConstraintSet.LEFT, radioYCounterClockwise.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(labelYCounterClockwise.getId(),  labelXCounterClockwiseWidth);
        constraintSet.centerVertically(labelYCounterClockwise.getId(), titleY.getId());
        constraintSet.constrainHeight(labelYCounterClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));

        /** Z */
        /* titleZ */
        constraintSet.connect(titleZ.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, left + lgap);
        constraintSet.constrainWidth(titleZ.getId(),  titleWidth);
        // The Z row chains below the Y row in the same way. The bottom of the panel's content is
        // the Z title's bottom, 100dp below the top.
        constraintSet.connect(titleZ.getId(), ConstraintSet.TOP, titleY.getId(), ConstraintSet.BOTTOM,  ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(titleZ.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* radioButtonZClockwise */
        constraintSet.connect(radioZClockwise.getId(), ConstraintSet.LEFT, titleZ.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainWidth(radioZClockwise.getId(),  ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(radioZClockwise.getId(), titleZ.getId());
        constraintSet.constrainHeight(radioZClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* labelZClockwise */
        constraintSet.connect(labelZClockwise.getId(), ConstraintSet.LEFT, radioZClockwise.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        // Z labels also take the X-measured widths, keeping all three rows column-aligned.
        constraintSet.constrainWidth(labelZClockwise.getId(),  labelXClockwiseWidth);
        constraintSet.centerVertically(labelZClockwise.getId(), titleZ.getId());
        constraintSet.constrainHeight(labelZClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* radioButtonZCounterClockwise */
        constraintSet.connect(radioZCounterClockwise.getId(), ConstraintSet.LEFT, labelZClockwise.getId(), ConstraintSet.RIGHT, hmargin);
        constraintSet.constrainWidth(radioZCounterClockwise.getId(),  ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(radioZCounterClockwise.getId(), titleZ.getId());
        constraintSet.constrainHeight(radioZCounterClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));
        /* labelZCounterClockwise */
        constraintSet.connect(labelZCounterClockwise.getId(), ConstraintSet.LEFT, radioZCounterClockwise.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(labelZCounterClockwise.getId(),  labelXCounterClockwiseWidth);
        constraintSet.centerVertically(labelZCounterClockwise.getId(), titleZ.getId());
        constraintSet.constrainHeight(labelZCounterClockwise.getId(), ConstraintTool.dpToPx(30, getContext()));

        // applyTo writes the constraints into the layout params of the child views. Every child
        // must already have been added and given the id used above, or its constraints are not
        // applied.
        constraintSet.applyTo(this);
        // Leaves no stored ConstraintSet on the layout after the params have been applied
        // directly.
        this.setConstraintSet(null);
    }

    /**
     * Creates all twelve child views, wires their clicks, lays them out once, then registers the
     * resize listener. makeConstraint depends on the views and their ids existing, so it must stay
     * after the view creation.
     */
    public InitOrientationPage_XYZ(EditImageActivity _activity) {
        super(_activity);
        activity = _activity;

        /* X */
        titleX = new TextView(_activity);
        // ConstraintSet addresses views only by id. Each child needs a fresh, unique generated id
        // before makeConstraint runs.
        titleX.setId(View.generateViewId());
        titleX.setText("初始摆动方向(X轴)");
        titleX.setTextColor(Color.WHITE);
        titleX.setTextSize(12);
        titleX.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleX);
        // RadioButton here is the project's own Foundation class. Only setId, setSelected and
        // click listeners are used on it.
        radioXClockwise = new RadioButton(_activity);
        radioXClockwise.setId(View.generateViewId());
        // The panel starts with clockwise selected on every axis. This initial state is fixed and
        // not read from the current layer's data.
        radioXClockwise.setSelected(true);
        addView(radioXClockwise);
        radioXClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setXAxisClockwise();
            }
        });
        labelXClockwise = new TextView(_activity);
        labelXClockwise.setId(View.generateViewId());
        labelXClockwise.setText("顺时针");
        labelXClockwise.setTextColor(Color.WHITE);
        labelXClockwise.setTextSize(12);
        labelXClockwise.setGravity(Gravity.CENTER);
        addView(labelXClockwise);
        // Clicking the label calls the same setter as the radio, so the text also acts as a tap
        // target.
        labelXClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setXAxisClockwise();
            }
        });
        radioXCounterClockwise = new RadioButton(_activity);
        radioXCounterClockwise.setId(View.generateViewId());
        // Counterclockwise starts cleared, completing the one-selected-per-row starting state.
        radioXCounterClockwise.setSelected(false);
        addView(radioXCounterClockwise);
        radioXCounterClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setXAxisCounterClockwise();
            }
        });
        labelXCounterClockwise = new TextView(_activity);
        labelXCounterClockwise.setId(View.generateViewId());
        labelXCounterClockwise.setText("逆时针");
        labelXCounterClockwise.setTextColor(Color.WHITE);
        labelXCounterClockwise.setTextSize(12);
        labelXCounterClockwise.setGravity(Gravity.CENTER);
        addView(labelXCounterClockwise);
        labelXCounterClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setXAxisCounterClockwise();
            }
        });

        /* Y */
        titleY = new TextView(_activity);
        titleY.setId(View.generateViewId());
        titleY.setText("初始摆动方向(Y轴)");
        titleY.setTextColor(Color.WHITE);
        titleY.setTextSize(12);
        titleY.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleY);
        radioYClockwise = new RadioButton(_activity);
        radioYClockwise.setId(View.generateViewId());
        radioYClockwise.setSelected(true);
        addView(radioYClockwise);
        radioYClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setYAxisClockwise();
            }
        });
        labelYClockwise = new TextView(_activity);
        labelYClockwise.setId(View.generateViewId());
        labelYClockwise.setText("顺时针");
        labelYClockwise.setTextColor(Color.WHITE);
        labelYClockwise.setTextSize(12);
        labelYClockwise.setGravity(Gravity.CENTER);
        addView(labelYClockwise);
        labelYClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setYAxisClockwise();
            }
        });
        radioYCounterClockwise = new RadioButton(_activity);
        radioYCounterClockwise.setId(View.generateViewId());
        radioYCounterClockwise.setSelected(false);
        addView(radioYCounterClockwise);
        radioYCounterClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setYAxisCounterClockwise();
            }
        });
        labelYCounterClockwise = new TextView(_activity);
        labelYCounterClockwise.setId(View.generateViewId());
        labelYCounterClockwise.setText("逆时针");
        labelYCounterClockwise.setTextColor(Color.WHITE);
        labelYCounterClockwise.setTextSize(12);
        labelYCounterClockwise.setGravity(Gravity.CENTER);
        addView(labelYCounterClockwise);
        labelYCounterClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setYAxisCounterClockwise();
            }
        });

        /* Z */
        titleZ = new TextView(_activity);
        titleZ.setId(View.generateViewId());
        titleZ.setText("初始摆动方向(Z轴)");
        titleZ.setTextColor(Color.WHITE);
        titleZ.setTextSize(12);
        titleZ.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleZ);
        radioZClockwise = new RadioButton(_activity);
        radioZClockwise.setId(View.generateViewId());
        radioZClockwise.setSelected(true);
        addView(radioZClockwise);
        radioZClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setZAxisClockwise();
            }
        });
        labelZClockwise = new TextView(_activity);
        labelZClockwise.setId(View.generateViewId());
        labelZClockwise.setText("顺时针");
        labelZClockwise.setTextColor(Color.WHITE);
        labelZClockwise.setTextSize(12);
        labelZClockwise.setGravity(Gravity.CENTER);
        addView(labelZClockwise);
        labelZClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setZAxisClockwise();
            }
        });
        radioZCounterClockwise = new RadioButton(_activity);
        radioZCounterClockwise.setId(View.generateViewId());
        radioZCounterClockwise.setSelected(false);
        addView(radioZCounterClockwise);
        radioZCounterClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setZAxisCounterClockwise();
            }
        });
        labelZCounterClockwise = new TextView(_activity);
        labelZCounterClockwise.setId(View.generateViewId());
        labelZCounterClockwise.setText("逆时针");
        labelZCounterClockwise.setTextColor(Color.WHITE);
        labelZCounterClockwise.setTextSize(12);
        labelZCounterClockwise.setGravity(Gravity.CENTER);
        addView(labelZCounterClockwise);
        labelZCounterClockwise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setZAxisCounterClockwise();
            }
        });

        // The first layout runs with the current, usually zero, width. The listener below corrects
        // it once a real size exists.
        makeConstraint();

        // Runs before every draw of the view tree, so it catches size changes from any cause
        // without overriding onSizeChanged.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                // The size is read fresh on each pass and compared against the size that last
                // produced constraints.
                int currWidth = getWidth();
                int currHeight = getHeight();

                // When the size is unchanged the pass skips the rebuild. Rebuilding every frame
                // would reapply the same constraints on each draw.
                if (lastWidth == currWidth && lastHeight == currHeight){
                    return true;
                }

                // The rebuild recomputes lgap from the new width. For example, going from 0 to
                // 720px with a 600px row moves every title to a 60px left margin.
                makeConstraint();

                // The new size is stored only after the rebuild, so a rebuild that throws leaves
                // the old size and is retried on the next pass.
                lastWidth = currWidth;
                lastHeight = currHeight;

                // Returning true lets the current draw go ahead instead of cancelling it.
                return true;
            }
        });
    }
}
