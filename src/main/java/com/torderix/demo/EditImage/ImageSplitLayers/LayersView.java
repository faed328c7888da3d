/*
 * A horizontal strip of layer tiles. addLayer creates a LayerItemView, gives it an id, keeps it in
 * layerItems and rebuilds the chain so the tiles sit side by side inside a scrolling container.
 * layerItems is the one record of order, used for layout, for index-based bitmap updates and for
 * the bitmap list. The strip's own layout is also rebuilt whenever its size changes.
 */
package com.torderix.demo.EditImage.ImageSplitLayers;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;

import java.util.ArrayList;

public class LayersView extends ConstraintLayout {

    public HorizontalScrollView scrollView = null;
    public ConstraintLayout layerContainer = null;

    /**
     * Tiles in display order; an index here is the index setLayerBitmap expects.
     */
    public ArrayList<LayerItemView> layerItems = new ArrayList<>();

    public int cachedWidth = 0;
    public int cachedHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public LayersView(EditImageActivity activity) {
        super(activity);

        this.scrollView = new HorizontalScrollView(activity);
        this.scrollView.setId(View.generateViewId());
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.addView(this.scrollView);

        this.layerContainer = new ConstraintLayout(activity);
        // The container is the scroll view's only child, and every tile is added to it.
        this.scrollView.addView(layerContainer);

        makeConstraint();

        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if (cachedWidth != width || cachedHeight != height) {
                    makeConstraint();
                    cachedWidth = width;
                    cachedHeight = height;
                }
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        this.setConstraintSet(null);

        // A second set for the tiles, applied to layerContainer rather than to this view, since
        // the tiles are the container's children.
        ConstraintSet itemConstraintSet = new ConstraintSet();
        for (int i = 0; i < this.layerItems.size(); i++) {
            LayerItemView lastItemView = null;
            if (i > 0) {
                lastItemView = this.layerItems.get(i-1);
            }
            LayerItemView currentItemView = this.layerItems.get(i);
            // The first tile refers to the container; each later tile refers to the previous
            // tile's id with a 10 dp gap, so three tiles form one chain in list order.
            if (i == 0) {
                itemConstraintSet.connect(currentItemView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            }
            else {
                itemConstraintSet.connect(currentItemView.getId(), ConstraintSet.LEFT, lastItemView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            }
            itemConstraintSet.constrainWidth(currentItemView.getId(), ConstraintTool.dpToPx(100, getContext()));
            itemConstraintSet.connect(currentItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            itemConstraintSet.connect(currentItemView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }

        itemConstraintSet.applyTo(layerContainer);
    }

    // Public Method
    public void addLayer(Bitmap bitmap, String title) {
        LayerItemView layerItem = new LayerItemView(getContext());
        layerItem.setBitmap(bitmap);
        layerItem.setTitle(title);
        this.layerContainer.addView(layerItem);
        // The id is set before makeConstraint runs because the chain names each tile by id;
        // without it every tile would carry the same View.NO_ID.
        layerItem.setId(View.generateViewId());
        this.layerItems.add(layerItem);
        makeConstraint();
    }

    public void setLayerBitmap(Bitmap bitmap, int index) {
        // Out-of-range indexes, including any index on an empty strip, are ignored without error.
        if (index < 0 || index >= this.layerItems.size()) {
            return;
        }
        LayerItemView layerItem = this.layerItems.get(index);
        layerItem.setBitmap(bitmap);
    }

    public ArrayList<Bitmap> getLayerImageList() {
        // Builds a new list of each tile's bitmap in display order, so changing the list leaves
        // the tiles alone; an entry is null if its tile was given null.
        ArrayList<Bitmap> buffers = new ArrayList<>();
        for (int i = 0; i < this.layerItems.size(); i++) {
            LayerItemView itemView = this.layerItems.get(i);
            buffers.add(itemView.getBitmap());
        }
        return buffers;
    }

    public int getSizeOfLayers() {
        return this.layerItems.size();
    }
}
