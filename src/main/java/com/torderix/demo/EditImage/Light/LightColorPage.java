/*
 * Builds the light-colour option row, which has a radio and label pair for automatic colour, a
 * pair for custom colour, and a colour swatch that opens a colour picker. Clicking either member
 * of a pair calls selectAuto or selectCustom. These keep the two radios mutually exclusive, write
 * the choice to the enabled flag (here the auto-colour flag) of the current layer's lightInfo and
 * lightKeyFrameInfo, and reload the renderer.
 * makeConstraint places the row from measured label widths and the page width. It runs once in the
 * constructor, while the width is still 0, and again from a pre-draw listener whenever the page
 * size changes.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorPicker.ColorPickerDialog;
import com.torderix.demo.Foundation.RadioButton;

public class LightColorPage extends ConstraintLayout {
    /**
     * Host activity, null until assigned from outside. Every click handler and both select methods
     * dereference it, so it must be set before the page can receive input.
     */
    public EditImageActivity editImageActivity = null;

    public RadioButton autoRadio;
    public TextView autoLabel;
    public RadioButton customRadio;
    public TextView customLabel;
    public ColorView colorView;
    public final void makeConstraint(){
        ConstraintSet c = new ConstraintSet();
        // Each label width is the measured pixel width of its current text plus 2 dp, so a text
        // change only affects the layout the next time makeConstraint runs.
        int leftWidth = (int)autoLabel.getPaint().measureText(autoLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int rightWidth = (int)customLabel.getPaint().measureText(customLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int autoLeftOffset = ConstraintTool.dpToPx(13, getContext());
        int centerWidth = ConstraintTool.dpToPx(50, getContext());
        int autoRadioRightOffset = ConstraintTool.dpToPx(30, getContext());
        // Center the whole row of options horizontally
        int sum = autoLeftOffset + leftWidth + centerWidth + autoLeftOffset + rightWidth + autoRadioRightOffset;
        // s is half the width left over after sum, truncated toward zero by the cast. For example,
        // with autoLeftOffset 39, leftWidth 80, centerWidth 150, rightWidth 80 and
        // autoRadioRightOffset 90 px, sum is 478, and a 1080 px page gives s = 301. Before layout
        // getWidth() is 0, so s is -239 until the pre-draw listener rebuilds.
        int s = (int)((getWidth() - sum)/2.0);

        // Only autoRadio is given s; every later view's first call names the id of the view before
        // it, chaining the row from autoRadio.
        c.connect(autoRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, s);
        c.constrainWidth(autoRadio.getId(), autoLeftOffset);
        c.centerVertically(autoRadio.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(autoRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(autoLabel.getId(), ConstraintSet.LEFT, autoRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        c.constrainWidth(autoLabel.getId(), leftWidth);
        c.centerVertically(autoLabel.getId(), autoRadio.getId());
        c.constrainHeight(autoLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(customRadio.getId(), ConstraintSet.LEFT, autoLabel.getId(), ConstraintSet.RIGHT, centerWidth);
        c.constrainWidth(customRadio.getId(), autoLeftOffset);
        c.centerVertically(customRadio.getId(), autoRadio.getId());
        c.constrainHeight(customRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(customLabel.getId(), ConstraintSet.LEFT, customRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        c.constrainWidth(customLabel.getId(), rightWidth);
        c.centerVertically(customLabel.getId(), autoRadio.getId());
        c.constrainHeight(customLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(colorView.getId(), ConstraintSet.LEFT, customLabel.getId(), ConstraintSet.RIGHT, 0);
        c.constrainWidth(colorView.getId(), ConstraintTool.dpToPx(30, getContext()));
        c.centerVertically(colorView.getId(), autoRadio.getId());
        c.constrainHeight(colorView.getId(), ConstraintTool.dpToPx(14, getContext()));

        c.applyTo(this);
        setConstraintSet(null);
    }

    public LightColorPage(Context context) {
        super(context);
        autoRadio = new RadioButton(context);
        autoRadio.setId(View.generateViewId());
        // Auto is the initial choice and custom starts unselected; the constructor writes nothing
        // to the layer for it.
        autoRadio.setSelected(true);
        addView(autoRadio);

        // The radio and its label share one behaviour: switch to auto, then hide the activity menu
        // only if it is currently shown.
        autoRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAuto();
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        autoLabel = new TextView(context);
        autoLabel.setId(View.generateViewId());
        autoLabel.setText("自动");
        autoLabel.setTextColor(Color.WHITE);
        autoLabel.setTextSize(12);
        autoLabel.setGravity(Gravity.CENTER);
        addView(autoLabel);

        autoLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAuto();
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        customRadio = new RadioButton(context);
        customRadio.setId(View.generateViewId());
        addView(customRadio);

        // Mirror of the auto handlers, switching to custom instead.
        customRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCustom();
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        customLabel = new TextView(context);
        customLabel.setId(View.generateViewId());
        customLabel.setText("设置");
        customLabel.setTextColor(Color.WHITE);
        customLabel.setTextSize(12);
        customLabel.setGravity(Gravity.CENTER);
        addView(customLabel);

        customLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCustom();
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        colorView = new ColorView(context);
        colorView.setId(View.generateViewId());
        addView(colorView);

        // Hides the menu first, then builds a picker from the swatch's current colour with hex
        // entry enabled and shows it.
        colorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }

                ColorPickerDialog.Builder b = new ColorPickerDialog.Builder(context,
                        colorView.getColor());
                b.setHexValueEnabled(true);
                b.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        // The picked colour is stored only on the swatch here. A render is
                        // requested only while custom is selected, so in auto mode a pick just
                        // repaints the swatch.
                        colorView.setColor(color);
                        if(customRadio.getSelected()) {
                            editImageActivity.lightViewsManager.bottomToolView.applyLightToImage();
                        }
                    }
                });
                ColorPickerDialog dialog = b.build();
                dialog.show();
            }
        });

        // This first pass runs before the page has a size, so s comes from a width of 0; the
        // listener below corrects it after layout.
        makeConstraint();

        // Rebuild the constraints whenever the page size changes
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // lastWidth and lastHeight start at 0, so the first frame with a real size
                // rebuilds, and later frames skip the rebuild until either dimension differs.
                // Returning true lets every draw go ahead.
                if(lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }

    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * Returns at once when auto is already selected, so repeated clicks cause no reload. Otherwise
     * it flips both radios, sets enabled (auto colour) true on both the current layer's lightInfo
     * and lightKeyFrameInfo, and reloads the renderer.
     */
    public void selectAuto() {
        if(autoRadio.getSelected()) {
            return;
        }
        autoRadio.setSelected(true);
        customRadio.setSelected(false);
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightInfo.enabled = true;
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightKeyFrameInfo.setEnabled(true);

        editImageActivity.lightViewsManager.bottomToolView.applyLightToImage();
    }

    /**
     * Mirror of selectAuto with enabled (auto colour) false; the early return likewise skips the reload when
     * custom is already chosen.
     */
    public void selectCustom() {
        if(customRadio.getSelected()) {
            return;
        }
        autoRadio.setSelected(false);
        customRadio.setSelected(true);
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightInfo.enabled = false;
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightKeyFrameInfo.setEnabled(false);

        editImageActivity.lightViewsManager.bottomToolView.applyLightToImage();
    }

    /**
     * Swatch drawn as a rounded rectangle filled with color and outlined in white. color starts
     * white, so the swatch first appears solid white.
     */
    public static class ColorView extends View {
        public int color = Color.WHITE;

        public ColorView(Context context) {
            super(context);
        }

        public int getColor() {
            return color;
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            float v = ConstraintTool.dpToPx(2, getContext());

            // The rectangle covers the whole view with 2 dp corners, and the clip applies to
            // everything drawn after it, including super.onDraw.
            path.addRoundRect(0, 0, getWidth(), getHeight(), v, v, Path.Direction.CCW);
            canvas.clipPath(path);

            super.onDraw(canvas);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeCap(Paint.Cap.ROUND);

            // FILL_AND_STROKE with a 1.5 dp stroke pushes the colour out to the clipped edge, so
            // no gap shows at the rounded corners.
            p.setColor(color);
            p.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
            canvas.drawPath(path, p);

            // The same paint and width are reused as a white outline. The stroke is centred on the
            // path and the clip removes its outer half, so about 0.75 dp of border is visible.
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.WHITE);
            canvas.drawPath(path, p);
        }

        public void setColor(int c) {
            this.color = c;
            // invalidate schedules onDraw, so the new colour shows on the next frame.
            invalidate();
        }
    }
}
