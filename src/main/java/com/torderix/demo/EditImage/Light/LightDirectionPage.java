/*
 * Presents three mutually exclusive light-direction options, each a radio plus a text label.
 * Clicking either member calls the matching static select method and then hides the activity menu
 * if it is showing. Each select method marks exactly one radio, writes a direction code of 0, 1 or
 * 2 to both lightConfig and lightFilter of the current layer, and reloads the renderer.
 * makeConstraint centres the row from measured label widths. The constructor's first pass sees a
 * width of 0, so a pre-draw listener reruns it whenever the page size changes.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class LightDirectionPage extends ConstraintLayout {
    /**
     * Null until assigned from outside. Every select method and click handler dereferences it, so
     * it must be set before any option can be clicked.
     */
    public EditImageActivity editImageActivity = null;

    public RadioButton inwardRadio;
    public TextView inwardLabel;
    public RadioButton outwardRadio;
    public TextView outwardLabel;
    public RadioButton bidirectionalRadio;
    public TextView bidirectionalLabel;

    /**
     * The page is passed in explicitly because the method is static. There is no early return, so
     * clicking an option that is already selected still writes direction 0 again and reloads the
     * renderer.
     */
    public static void selectInward(LightDirectionPage page) {
        page.inwardRadio.setSelected(true);
        page.outwardRadio.setSelected(false);
        page.bidirectionalRadio.setSelected(false);
        LayerInfo lp = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        lp.lightInfo.colorMode = 0;
        lp.lightKeyFrameInfo.setColorMode(0);

        page.editImageActivity.lightViewsManager.bottomToolView.applyLightToImage();
    }
    /**
     * Same steps, with only outwardRadio selected and direction code 1 written to both config and
     * filter.
     */
    public static void selectOutward(LightDirectionPage page) {
        page.inwardRadio.setSelected(false);
        page.outwardRadio.setSelected(true);
        page.bidirectionalRadio.setSelected(false);
        LayerInfo lp = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        lp.lightInfo.colorMode = 1;
        lp.lightKeyFrameInfo.setColorMode(1);

        page.editImageActivity.lightViewsManager.bottomToolView.applyLightToImage();
    }
    /**
     * Same steps, with only bidirectionalRadio selected and direction code 2.
     */
    public static void selectBidirectional(LightDirectionPage page) {
        page.inwardRadio.setSelected(false);
        page.outwardRadio.setSelected(false);
        page.bidirectionalRadio.setSelected(true);
        LayerInfo lp = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        lp.lightInfo.colorMode = 2;
        lp.lightKeyFrameInfo.setColorMode(2);

        page.editImageActivity.lightViewsManager.bottomToolView.applyLightToImage();
    }
    public final void makeConstraint(){
        ConstraintSet c = new ConstraintSet();
        // Each label width is the measured pixel width of its current text plus 2 dp, read anew on
        // every rebuild.
        int leftWidth = (int)inwardLabel.getPaint().measureText(inwardLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int centerWidth = (int)outwardLabel.getPaint().measureText(outwardLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int rightWidth = (int)bidirectionalLabel.getPaint().measureText(bidirectionalLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int hOffset = ConstraintTool.dpToPx(13, getContext());
        // extraWidth is passed with the preceding label's id for the second and third radios, and
        // it enters sum twice for those two positions.
        int extraWidth = ConstraintTool.dpToPx(40, getContext());
        // Center the whole row of options horizontally
        int sum = hOffset + leftWidth + extraWidth + hOffset + centerWidth + extraWidth + hOffset + rightWidth;
        // Integer division truncates toward zero; a leftover of 301 px gives s = 150. Before
        // layout the width is 0, so s is negative, for example -250 for a sum of 501.
        int s = (getWidth() - sum)/2;

        // Only inwardRadio receives s; each later view's call names the id of the view before it,
        // chaining the row from inwardRadio.
        c.connect(inwardRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, s);
        c.constrainWidth(inwardRadio.getId(), hOffset);
        c.centerVertically(inwardRadio.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(inwardRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(inwardLabel.getId(), ConstraintSet.LEFT, inwardRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        c.constrainWidth(inwardLabel.getId(), leftWidth);
        c.centerVertically(inwardLabel.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(inwardLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(outwardRadio.getId(), ConstraintSet.LEFT, inwardLabel.getId(), ConstraintSet.RIGHT, extraWidth);
        c.constrainWidth(outwardRadio.getId(), hOffset);
        c.centerVertically(outwardRadio.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(outwardRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(outwardLabel.getId(), ConstraintSet.LEFT, outwardRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        c.constrainWidth(outwardLabel.getId(), centerWidth);
        c.centerVertically(outwardLabel.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(outwardLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(bidirectionalRadio.getId(), ConstraintSet.LEFT, outwardLabel.getId(), ConstraintSet.RIGHT, extraWidth);
        c.constrainWidth(bidirectionalRadio.getId(), hOffset);
        c.centerVertically(bidirectionalRadio.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(bidirectionalRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(bidirectionalLabel.getId(), ConstraintSet.LEFT, bidirectionalRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        c.constrainWidth(bidirectionalLabel.getId(), rightWidth);
        c.centerVertically(bidirectionalLabel.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(bidirectionalLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.applyTo(this);
        setConstraintSet(null);
    }

    public LightDirectionPage(Context context) {
        super(context);
        inwardRadio = new RadioButton(context);
        inwardRadio.setId(View.generateViewId());
        // Inward starts selected, but the constructor does not call selectInward, so no direction
        // is written to the layer at this point.
        inwardRadio.setSelected(true);
        addView(inwardRadio);

        // Each option's radio and label share one behaviour: select that option, then hide the
        // menu only if menuShown is true.
        inwardRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectInward(LightDirectionPage.this);
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        inwardLabel = new TextView(context);
        inwardLabel.setId(View.generateViewId());
        inwardLabel.setText("向里");
        inwardLabel.setTextColor(Color.WHITE);
        inwardLabel.setTextSize(12);
        inwardLabel.setGravity(Gravity.CENTER);
        addView(inwardLabel);

        inwardLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectInward(LightDirectionPage.this);
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        outwardRadio = new RadioButton(context);
        outwardRadio.setId(View.generateViewId());
        addView(outwardRadio);

        // Same pattern as the inward handlers, using selectOutward.
        outwardRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOutward(LightDirectionPage.this);
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        outwardLabel = new TextView(context);
        outwardLabel.setId(View.generateViewId());
        outwardLabel.setText("向外");
        outwardLabel.setTextColor(Color.WHITE);
        outwardLabel.setTextSize(12);
        outwardLabel.setGravity(Gravity.CENTER);
        addView(outwardLabel);

        outwardLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOutward(LightDirectionPage.this);
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        bidirectionalRadio = new RadioButton(context);
        bidirectionalRadio.setId(View.generateViewId());
        addView(bidirectionalRadio);

        // Same pattern, using selectBidirectional.
        bidirectionalRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBidirectional(LightDirectionPage.this);
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        bidirectionalLabel = new TextView(context);
        bidirectionalLabel.setId(View.generateViewId());
        bidirectionalLabel.setText("双向");
        bidirectionalLabel.setTextColor(Color.WHITE);
        bidirectionalLabel.setTextSize(12);
        bidirectionalLabel.setGravity(Gravity.CENTER);
        addView(bidirectionalLabel);

        bidirectionalLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBidirectional(LightDirectionPage.this);
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        // makeConstraint reads every radio and label, so it must run after all six views are
        // created; this pass uses a width of 0.
        makeConstraint();

        // Rebuild the constraints whenever the page size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // The stored size starts at 0, so the first frame with a real size recentres the
                // row; after that, only a change in either dimension rebuilds. Returning true lets
                // the draw proceed.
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
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
