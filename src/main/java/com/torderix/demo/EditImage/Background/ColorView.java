/*
 * Draws one swatch: either a block filled with its color or, for the none swatch, an icon loaded
 * in the background. A small white dot is added at the bottom when the swatch is selected, and
 * each setter triggers a redraw.
 */
package com.torderix.demo.EditImage.Background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

public class ColorView extends View {
    /**
     * True only for the transparent swatch; it makes onDraw draw the icon instead of a fill and
     * tells ColorListView's click handler to store a transparent color.
     */
    public boolean mNoneColor;

    public float mBgColor_r;
    public float mBgColor_g;
    public float mBgColor_b;
    public float mBgColor_a;

    private boolean mSelected = false;

    private Bitmap mNoneBitmapICON;

    public ColorView(Context context) {
        super(context);
        // The icon loads asynchronously; until completeBitmap stores it, the none swatch draws
        // nothing, and the callback redraws once it arrives.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.none, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mNoneBitmapICON = bitmap;
                invalidate();
            }
        });
    }

    /**
     * Overrides View.setSelected but keeps the state in its own field without calling super;
     * onDraw reads only mSelected.
     */
    public void setSelected(boolean selected) {
        this.mSelected = selected;
        invalidate();
    }

    public void setBackgroundColor(boolean none_color, float r, float g, float b, float a) {
        mNoneColor = none_color;

        mBgColor_r = r;
        mBgColor_g = g;
        mBgColor_b = b;
        mBgColor_a = a;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mNoneColor && mNoneBitmapICON == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // The icon is a square two-thirds of the height, centred horizontally; a 40 × 100 px view
        // gives icon_size 66, which exceeds the width, so it shrinks to 40 and moves down by 13
        // px.
        int icon_size = (int)((double)height*2/3);
        int icon_leftMargin = 0;
        int icon_topMargin = 0;
        if (width < icon_size) {    // 宽度放不下图标时，按宽度缩小
            icon_topMargin = (int)((icon_size-width)/2.0);
            icon_size = width;
        } else {                    // 高度会放的下的，一发画全图
            icon_leftMargin = (int)((width-icon_size)/2.0);
        }

        if (mNoneColor) {
            Bitmap icon = mNoneBitmapICON;
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new Rect(icon_leftMargin, icon_topMargin, icon_leftMargin+icon_size, icon_topMargin+icon_size),
                    new Paint());

        } else {
            Paint paint_fill = new Paint();
            paint_fill.setStyle(Paint.Style.FILL);
            // Channels from 0 to 1 are scaled to 0 to 255 and truncated, so 1.0 gives 255 and 0.5
            // gives 127.
            paint_fill.setColor(Color.argb((int)(255*mBgColor_a),(int)(255*mBgColor_r), (int)(255*mBgColor_g), (int)(255*mBgColor_b)));
            paint_fill.setStrokeWidth(1);
            // The fill covers the full width and the top two-thirds of the height, leaving the
            // bottom third for the selection dot.
            canvas.drawRect(0, 0, width,(int)((double)(height*2/3.0)), paint_fill);
        }

        if (mSelected) {
            // 选中标记：底部白色圆点
            Paint paint_fill = new Paint();
            paint_fill.setStyle(Paint.Style.FILL);
            paint_fill.setColor(Color.WHITE);
            paint_fill.setStrokeWidth(1);

            int highlight_bg_size = ConstraintTool.dpToPx(3,getContext());
            // The dot's centre sits its radius plus the stroke width above the bottom edge, so the
            // 3 dp circle ends one pixel above it.
            int bg_y = (int)(height-highlight_bg_size-paint_fill.getStrokeWidth());
            canvas.drawCircle(width/2, bg_y, highlight_bg_size, paint_fill);
        }
    }
}
