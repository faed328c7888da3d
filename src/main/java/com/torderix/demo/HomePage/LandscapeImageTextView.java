/*
 * Lays an image and a text side by side over a rounded grey background, with a small dot at the
 * bottom when selected. The constructor adds four children with generated ids, and makeConstraint
 * rebuilds their placement from imageWidth and textWidth. It runs again whenever either width is
 * set and, through a pre-draw listener, whenever the view's own size changes. BackgroundView reads
 * the outer hideBackground and selected flags in onDraw, so their setters only store the flag and
 * redraw the background.
 */
package com.torderix.demo.HomePage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;

// 横向描述图控件
public class LandscapeImageTextView extends ConstraintLayout {
    public BackgroundView backgroundView;
    public Space spacer;
    public ImageView imageView;
    public TextView textView;

    public boolean hideBackground = false; // 是否隐藏背景边框
    /**
     * Size seen at the last pre-draw; both start at 0, so the first pre-draw with a nonzero size
     * always triggers a rebuild.
     */
    public int lastWidth = 0, lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Pixel widths passed straight into the cs calls; until set, both are 0.
     */
    public int imageWidth = 0, textWidth = 0;

    public boolean selected = false;

    /**
     * Not static, so onDraw can read the outer view's hideBackground and selected fields.
     */
    public class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Clipping to a rounded rectangle with 3 dp corners comes first, so the grey fill and
            // the dot are both cut to that shape.
            Path alphaPath = new Path();
            float r = ConstraintTool.dpToPx(3, getContext());
            alphaPath.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CCW);
            canvas.clipPath(alphaPath);

            super.onDraw(canvas);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(Color.argb(255, 90, 90, 90));
            p.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));

            // Hiding the background skips only the grey fill; the clip still applies and the dot
            // is still drawn.
            if (!hideBackground) {
                canvas.drawPath(alphaPath, p);
            }

            // 选中时在底部中间画一个小圆点
            if (selected) {
                float rg = ConstraintTool.dpToPx(2, getContext());
                // With a 40 px height, rg of 2 px and a stroke of 3 px, cy = (int)(40 - 2 - 6) =
                // 32, so the dot sits inside the bottom edge. The cast drops any fraction.
                int cx = getWidth() / 2, cy = (int)(getHeight() - rg - p.getStrokeWidth() * 2);

                // The paint keeps FILL_AND_STROKE, so the dot's stroke adds half its width around
                // the 2 dp radius.
                p.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, rg, p);
            }
        }
    }

    /**
     * A new cs object is built on every call, so all placement comes from the current field values
     * and nothing is carried between calls.
     */
    public final void makeConstraint() {
        ConstraintSet cs = new ConstraintSet();

        cs.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        cs.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        cs.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        cs.centerHorizontally(spacer.getId(), ConstraintSet.PARENT_ID);
        // The spacer's value is the sum of both widths: for imageWidth 40 and textWidth 60 it is
        // 100. The image's left is tied to the spacer's left and the text's left to the image's
        // right, so the pair spans that value.
        cs.constrainWidth(spacer.getId(), imageWidth + textWidth);
        cs.connect(spacer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.connect(spacer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        cs.connect(imageView.getId(), ConstraintSet.LEFT, spacer.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        cs.centerVertically(imageView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainWidth(imageView.getId(), imageWidth);
        // imageWidth is passed to both constrainWidth and constrainHeight, so the image is square.
        cs.constrainHeight(imageView.getId(), imageWidth);

        cs.connect(textView.getId(), ConstraintSet.LEFT, imageView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        cs.constrainWidth(textView.getId(), textWidth);
        cs.connect(textView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.connect(textView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        cs.applyTo(this);
        setConstraintSet(null);
    }

    public LandscapeImageTextView(Context context) {
        super(context);

        // Children are drawn in the order they are added, so the background goes in first to sit
        // under the others.
        backgroundView = new BackgroundView(context);
        backgroundView.setId(View.generateViewId());
        addView(backgroundView);

        spacer = new Space(context);
        spacer.setId(View.generateViewId());
        addView(spacer);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setId(View.generateViewId());
        addView(imageView);

        textView = new TextView(context);
        textView.setId(View.generateViewId());
        textView.setTextColor(0xffffffff);
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER);

        textView.getPaint().setFakeBoldText(false); // 字体粗细

        addView(textView);

        // This first call runs with both widths still 0.
        makeConstraint();

        // Comparing against the last size keeps makeConstraint from running on every frame.
        // Returning true lets the current draw go ahead.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = getWidth(), h = getHeight();

                if ((lastWidth != w) || (lastHeight != h)) {
                    makeConstraint();

                    lastWidth = w;
                    lastHeight = h;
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
     * Redrawing only the background is enough, because only its onDraw reads this flag.
     */
    public void setHiddenBackgroundView(boolean hideBackground) {
        this.hideBackground = hideBackground;

        backgroundView.invalidate();
    }

    public void setImageId(int imageId) {
        AllSmallTool.asyncSetImageBitmap(getResources(), imageId, imageView);
    }

    /**
     * The layout is rebuilt immediately; setTextWidth does the same for the text.
     */
    public void setImageWidth(int width) {
        this.imageWidth = width;

        makeConstraint();
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the flag read by BackgroundView.onDraw and redraws only the background.
        this.selected = selected;

        backgroundView.invalidate();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextSize(float sz) {
        textView.setTextSize(sz);
    }

    public void setTextWidth(int width) {
        this.textWidth = width;

        makeConstraint();
    }
}
