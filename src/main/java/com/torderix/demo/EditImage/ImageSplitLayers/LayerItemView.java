/*
 * A layer tile that shows a bitmap scaled to fit above a small white caption, and lays out its two
 * children again whenever the tile's size changes. The two setters store the value and push it
 * into the matching child view, so field and display agree unless the fields are assigned
 * directly.
 */
package com.torderix.demo.EditImage.ImageSplitLayers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class LayerItemView extends ConstraintLayout {

    public Bitmap bitmap = null;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageView.setImageBitmap(bitmap);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        this.titleView.setText(title);
    }

    public String title = null;

    public ImageView imageView = null;
    public TextView titleView = null;

    /**
     * Last size the pre-draw listener saw; starting at 0 makes the first frame with a real size
     * rebuild the layout.
     */
    public int cachedWidth = 0;
    public int cachedHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public LayerItemView(Context context) {
        super(context);

        this.imageView = new ImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.imageView.setId(View.generateViewId());
        this.addView(this.imageView);

        this.titleView = new TextView(context);
        this.titleView.setId(View.generateViewId());
        // Default caption, shown until setTitle replaces it.
        this.titleView.setText("标题");
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(10);
        this.titleView.setGravity(Gravity.CENTER);
        this.addView(this.titleView);

        makeConstraint();

        // Rebuilds only when the size differs from the cached one, and returns true so the pending
        // draw still goes ahead.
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

    /**
     * Both children are added and given ids in the constructor before this first runs, because
     * every rule names a child by its id and imageView's rules also name titleView.
     */
    public final void makeConstraint() {
        ConstraintSet tool = new ConstraintSet();

        tool.connect(this.imageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        tool.connect(this.imageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        tool.connect(this.imageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        tool.connect(this.imageView.getId(), ConstraintSet.BOTTOM, this.titleView.getId(), ConstraintSet.TOP, 0);

        tool.connect(this.titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        tool.connect(this.titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        tool.connect(this.titleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        tool.constrainHeight(this.titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Applies the built set to this layout, then leaves no ConstraintSet stored on it.
        tool.applyTo(this);
        this.setConstraintSet(null);
    }
}
