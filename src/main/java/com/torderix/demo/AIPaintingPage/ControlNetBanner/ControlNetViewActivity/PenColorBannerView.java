/*
 * Builds the color-choice strip for the mask editor and keeps activity.contentView.maskView's mask
 * color in step with the chosen source. In full mode it shows a custom-color radio, label and
 * swatch on the left, and a Seg radio, label, swatch and collapse button on the right. In compact
 * mode only the custom label and swatch remain, centered. The two radios act as one exclusive
 * choice through selectCustomColor and selectSegColor; the custom swatch opens a
 * ColorPickerDialog, and the Seg swatch and collapse button toggle the content view's color list.
 * makeConstraint lays the children out and is rerun by a pre-draw listener when the size changes.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Light.LightColorPage;
import com.torderix.demo.Foundation.ColorPicker.ColorPickerDialog;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.R;

public class PenColorBannerView extends ConstraintLayout {
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Selects the branch in makeConstraint, which also decides which children are hidden; it is
     * set once in the constructor.
     */
    public boolean compact;

    public ControlNetViewActivity activity;

    public RadioButton customRadio;
    public TextView customLabel;
    public LightColorPage.ColorView customColorView;

    public RadioButton segRadio;
    public TextView segLabel;
    public LightColorPage.ColorView segColorView;

    public ImageView collapseButton;

    public PenColorBannerView(ControlNetViewActivity _activity, boolean _compact) {
        super(_activity);

        // Held in a local so the anonymous click listener below can pass the activity to the
        // dialog builder.
        Context dialogContext = _activity;

        compact = _compact;

        activity = _activity;

        customRadio = new RadioButton(_activity);
        customRadio.setId(View.generateViewId());
        addView(customRadio);
        // Custom color starts as the selected source and segRadio is left unselected. The mask
        // color itself is applied only when a select method runs or a color is picked.
        customRadio.setSelected(true);
        customRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCustomColor();
            }
        });

        customLabel = new TextView(_activity);
        customLabel.setId(View.generateViewId());

        customLabel.setText("自定义颜色");
        customLabel.setTextColor(Color.LTGRAY);
        customLabel.setTextSize(12);
        customLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        customLabel.getPaint().setFakeBoldText(false);

        addView(customLabel);
        // Tapping the label does the same as tapping the radio, so a tap on the text also picks
        // that option.
        customLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCustomColor();
            }
        });

        customColorView = new LightColorPage.ColorView(_activity);
        customColorView.setId(View.generateViewId());
        addView(customColorView);

        customColorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker first hides the color list if it is showing, so the list and
                // the dialog are not shown together.
                if(!activity.contentView.getHiddenColorListView()){
                    activity.contentView.setHiddenColorListView(true);
                }
                // The dialog opens on the swatch's current color, with hex entry enabled.
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(dialogContext, customColorView.getColor());
                builder.setHexValueEnabled(true);
                builder.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        customColorView.setColor(color);
                        // A picked color always updates the swatch, but it reaches the mask only
                        // when custom is the active source. With Seg selected, the new color waits
                        // until selectCustomColor runs. The mask bitmap is read and set back
                        // before the color change, in the same order the select methods use.
                        if(customRadio.getSelected()){
                            Bitmap bitmap = activity.contentView.maskView.getMaskImageBitmap();
                            activity.contentView.maskView.setMaskImageBitmap(bitmap);
                            activity.contentView.maskView.setMaskColor(color);
                        }
                    }
                });
                ColorPickerDialog colorPickerDialog = builder.build();
                colorPickerDialog.show();
            }
        });

        segRadio = new RadioButton(_activity);
        segRadio.setId(View.generateViewId());
        addView(segRadio);
        segRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSegColor();
            }
        });

        segLabel = new TextView(_activity);
        segLabel.setId(View.generateViewId());

        segLabel.setText("标准色块颜色(Seg)");
        segLabel.setTextColor(Color.LTGRAY);
        segLabel.setTextSize(12);
        segLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        segLabel.getPaint().setFakeBoldText(false);

        addView(segLabel);
        segLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSegColor();
            }
        });

        segColorView = new LightColorPage.ColorView(_activity);
        segColorView.setId(View.generateViewId());
        addView(segColorView);

        segColorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the custom swatch, this swatch toggles the color list instead of opening
                // a dialog; collapseButton below does the same toggle.
                boolean hasHiddenColorListView = activity.contentView.getHiddenColorListView();
                activity.contentView.setHiddenColorListView(!hasHiddenColorListView);
            }
        });

        collapseButton = new ImageView(_activity);
        // The image loads asynchronously; the dark gray background is set independently of it.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.collapse_up, collapseButton);
        collapseButton.setId(View.generateViewId());
        collapseButton.setBackgroundColor(Color.DKGRAY);
        addView(collapseButton);
        collapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasHiddenColorListView = activity.contentView.getHiddenColorListView();
                activity.contentView.setHiddenColorListView(!hasHiddenColorListView);
            }
        });

        makeConstraint();

        // Rebuild the constraints whenever the view size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int currentWidth = getWidth();
                int currentHeight = getHeight();
                // The first makeConstraint call in the constructor sees getWidth() of 0. This
                // rerun after measuring is what gives the compact layout its real centering
                // margin.
                if(lastWidth != currentWidth || lastHeight != currentHeight){
                    makeConstraint();
                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }
                return true;
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Makes Seg the active source. It swaps both radios so exactly one is selected, hands the mask
     * view its own current bitmap back, then applies segColorView's color.
     */
    public void selectSegColor(){
        customRadio.setSelected(false);
        segRadio.setSelected(true);
        Bitmap bitmap = activity.contentView.maskView.getMaskImageBitmap();
        activity.contentView.maskView.setMaskImageBitmap(bitmap);
        activity.contentView.maskView.setMaskColor(segColorView.getColor());
    }

    /**
     * Mirror of selectSegColor for the custom swatch, reached by tapping the custom radio or its
     * label.
     */
    public void selectCustomColor(){
        customRadio.setSelected(true);
        segRadio.setSelected(false);
        Bitmap bitmap = activity.contentView.maskView.getMaskImageBitmap();
        activity.contentView.maskView.setMaskImageBitmap(bitmap);
        activity.contentView.maskView.setMaskColor(customColorView.getColor());
    }

    /**
     * The integer arguments are ConstraintSet constants: 1 is LEFT, 2 is RIGHT, 3 is TOP and 0 is
     * PARENT_ID. Each label gets a fixed width of its measured text plus 2dp, so the next view
     * sits right after the text.
     */
    public void makeConstraint(){
        Context context = getContext();
        if(compact){
            ConstraintSet colorPicker = new ConstraintSet();

            TextPaint textPaint = customLabel.getPaint();
            int width = (int) textPaint.measureText(customLabel.getText().toString());
            width = width + ConstraintTool.dpToPx(2,getContext());

            int colorViewWidth = ConstraintTool.dpToPx(30,getContext());

            // Center the label and color view horizontally
            int layoutWidth = getWidth();
            // Splits the free space evenly on both sides of the label plus swatch. Example: a
            // 1080px layout, a 200px label and a 90px swatch give (1080-200-90)/2 = 395px. Before
            // measurement getWidth() is 0, so the margin comes out negative (-145 here) until the
            // pre-draw rerun.
            int leftMargin = (layoutWidth - width - colorViewWidth)/2;

            colorPicker.connect(customLabel.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,leftMargin);
            colorPicker.constrainWidth(customLabel.getId(),width);
            colorPicker.connect(customLabel.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
            colorPicker.constrainHeight(customLabel.getId(),ConstraintTool.dpToPx(40,getContext()));

            colorPicker.connect(customColorView.getId(),ConstraintSet.LEFT,customLabel.getId(),ConstraintSet.RIGHT,0);
            colorPicker.constrainWidth(customColorView.getId(),colorViewWidth);
            colorPicker.centerVertically(customColorView.getId(),ConstraintSet.PARENT_ID);
            colorPicker.constrainHeight(customColorView.getId(),ConstraintTool.dpToPx(15,getContext()));

            // applyTo writes the constraints into the children's layout params;
            // setConstraintSet(null) then clears any stored set so later passes use those params.
            colorPicker.applyTo(this);
            setConstraintSet(null);

            // Every other child is set GONE on each compact call. The hidden custom radio keeps
            // its selected state, which is true from construction, so colors picked in the dialog
            // still pass its getSelected check and reach the mask.
            customRadio.setVisibility(GONE);
            segRadio.setVisibility(GONE);
            segLabel.setVisibility(GONE);
            segColorView.setVisibility(GONE);
            collapseButton.setVisibility(GONE);
        }else{
            ConstraintSet colorPicker = new ConstraintSet();

            // The left cluster starts 20dp in: radio (13dp), then label, then swatch, each
            // attached to the right edge of the view before it.
            int radioWidth = ConstraintTool.dpToPx(13,context);

            TextPaint customLabelPaint = customLabel.getPaint();
            int customLabelWidth = (int) customLabelPaint.measureText(customLabel.getText().toString());
            customLabelWidth = customLabelWidth + ConstraintTool.dpToPx(2,getContext());

            TextPaint segLabelPaint = segLabel.getPaint();
            int  segLabelWidth = (int) segLabelPaint.measureText(segLabel.getText().toString());
            segLabelWidth = segLabelWidth + ConstraintTool.dpToPx(2,getContext());

            int colorViewWidth = ConstraintTool.dpToPx(30,getContext());

            int collapseButtonWidth = ConstraintTool.dpToPx(30,getContext());

            colorPicker.connect(customRadio.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(20,getContext()));
            colorPicker.constrainWidth(customRadio.getId(),radioWidth);
            colorPicker.connect(customRadio.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
            colorPicker.constrainHeight(customRadio.getId(),ConstraintTool.dpToPx(40,getContext()));

            colorPicker.connect(customLabel.getId(),ConstraintSet.LEFT,customRadio.getId(),ConstraintSet.RIGHT,0);
            colorPicker.constrainWidth(customLabel.getId(),customLabelWidth);
            colorPicker.connect(customLabel.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
            colorPicker.constrainHeight(customLabel.getId(),ConstraintTool.dpToPx(40,getContext()));

            colorPicker.connect(customColorView.getId(),ConstraintSet.LEFT,customLabel.getId(),ConstraintSet.RIGHT,0);
            colorPicker.constrainWidth(customColorView.getId(),colorViewWidth);
            // Swatches are 30 by 15dp and centered vertically, while radios and labels are 40dp
            // tall and anchored to the top.
            colorPicker.centerVertically(customColorView.getId(),ConstraintSet.PARENT_ID);
            colorPicker.constrainHeight(customColorView.getId(),ConstraintTool.dpToPx(15,getContext()));

            // The right cluster is chained from right to left off collapseButton, which is pinned
            // 10dp from the parent's right. Swatch, label and radio each attach to the left edge
            // of the view after them, so their positions do not depend on the left cluster.
            colorPicker.connect(segRadio.getId(),ConstraintSet.RIGHT,segLabel.getId(),ConstraintSet.LEFT,0);
            colorPicker.constrainWidth(segRadio.getId(),radioWidth);
            colorPicker.connect(segRadio.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
            colorPicker.constrainHeight(segRadio.getId(),ConstraintTool.dpToPx(40,getContext()));

            colorPicker.connect(segLabel.getId(),ConstraintSet.RIGHT,segColorView.getId(),ConstraintSet.LEFT,0);
            colorPicker.constrainWidth(segLabel.getId(),segLabelWidth);
            colorPicker.connect(segLabel.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
            colorPicker.constrainHeight(segLabel.getId(),ConstraintTool.dpToPx(40,getContext()));

            colorPicker.connect(segColorView.getId(),ConstraintSet.RIGHT,collapseButton.getId(),ConstraintSet.LEFT,0);
            colorPicker.constrainWidth(segColorView.getId(),colorViewWidth);
            colorPicker.centerVertically(segColorView.getId(),ConstraintSet.PARENT_ID);
            colorPicker.constrainHeight(segColorView.getId(),ConstraintTool.dpToPx(15,getContext()));

            // The collapse button is a 30dp square centered vertically.
            colorPicker.connect(collapseButton.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
            colorPicker.constrainWidth(collapseButton.getId(),collapseButtonWidth);
            colorPicker.centerVertically(collapseButton.getId(),ConstraintSet.PARENT_ID);
            colorPicker.constrainHeight(collapseButton.getId(),ConstraintTool.dpToPx(30,getContext()));

            colorPicker.applyTo(this);
            setConstraintSet(null);
        }
    }
}
