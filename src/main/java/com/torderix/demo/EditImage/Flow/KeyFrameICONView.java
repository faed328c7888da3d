/*
 * Draws a key-frame icon: a white diamond, a light gray open chevron following its right side, and
 * a short white dash to its left. In Add style a vertical bar crosses the dash to make a plus,
 * while Sub style leaves a minus. An optional border traces the view edge, and each setter stores
 * its value and calls invalidate so the icon redraws.
 */
package com.torderix.demo.EditImage.Flow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class KeyFrameICONView extends View
{
    /**
     * One paint is shared by every stroke, so onDraw sets the style and colour again before each
     * path.
     */
    public Paint paint;
    public boolean showBorder = false;
    public KeyFrameStyle keyFrameStyle = KeyFrameStyle.KeyFrameStyle_Add;
    
    public KeyFrameICONView(final Context context) {
        super(context);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-1);
        final int dpToPx = ConstraintTool.dpToPx(1.0f, this.getContext());
        this.paint.setStrokeWidth((float)dpToPx);
    }
    
    public KeyFrameICONView.KeyFrameStyle getKeyFrameStyle() {
        return this.keyFrameStyle;
    }
    
    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int width = this.getWidth();
        final int height = this.getHeight();
        // Halving uses integer division before conversion, so a 61px width gives a centre of 30.
        final float n = width / 2;
        final float n2 = height / 2;
        // The diamond is inset 13dp from the left and right and 12dp from the top and bottom. For
        // a 60x60 view at density 1 the vertices are top (30,12), right (47,30), bottom (30,48)
        // and left (13,30).
        final int dpToPx = ConstraintTool.dpToPx(13.0f, this.getContext());
        final int dpToPx2 = ConstraintTool.dpToPx(12.0f, this.getContext());
        final Path path = new Path();
        final Point point = new Point((int)n, dpToPx2);
        path.moveTo((float)point.x, (float)point.y);
        final Point point2 = new Point(width - dpToPx, (int)n2);
        path.lineTo((float)point2.x, (float)point2.y);
        final Point point3 = new Point(point.x, height - dpToPx2);
        path.lineTo((float)point3.x, (float)point3.y);
        final Point point4 = new Point(dpToPx, point2.y);
        path.lineTo((float)point4.x, (float)point4.y);
        path.close();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-1);
        canvas.drawPath(path, this.paint);
        final int dpToPx3 = ConstraintTool.dpToPx(1.0f, this.getContext());
        final Path path2 = new Path();
        // The open gray chevron is shifted right. In the example it runs from (35,13) through
        // (51,30) to (35,47).
        final Point point5 = new Point(point.x + dpToPx3 * 5, point.y + dpToPx3);
        path2.moveTo((float)point5.x, (float)point5.y);
        final Point point6 = new Point(point2.x + dpToPx3 * 4, point2.y);
        path2.lineTo((float)point6.x, (float)point6.y);
        final Point point7 = new Point(point5.x, point3.y - dpToPx3);
        path2.lineTo((float)point7.x, (float)point7.y);
        this.paint.setStyle(Paint.Style.STROKE);
        // -3355444 is opaque light gray.
        this.paint.setColor(-3355444);
        canvas.drawPath(path2, this.paint);
        final Path path3 = new Path();
        // The dash ends at the left vertex and runs 8dp to the left, at the height midway between
        // the top vertex and the centre. In the example it goes from (5,21) to (13,21).
        final Point point8 = new Point(point4.x - dpToPx3 * 8, (point.y + point4.y) / 2);
        path3.moveTo((float)point8.x, (float)point8.y);
        final Point point9 = new Point(point4.x, point8.y);
        path3.lineTo((float)point9.x, (float)point9.y);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-1);
        canvas.drawPath(path3, this.paint);
        if (this.keyFrameStyle == KeyFrameStyle.KeyFrameStyle_Add) {
            final Path path4 = new Path();
            // The bar passes through the dash's midpoint, from the top vertex's height down to the
            // centre's height. In the example it lies at x 9 from 12 to 30.
            final Point point10 = new Point((point8.x + point9.x) / 2, point.y);
            path4.moveTo((float)point10.x, (float)point10.y);
            final Point point11 = new Point(point10.x, point4.y);
            path4.lineTo((float)point11.x, (float)point11.y);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(-1);
            canvas.drawPath(path4, this.paint);
        }
        if (this.showBorder) {
            final float n3 = this.paint.getStrokeWidth();
            // The rectangle is inset by the stroke width so the border stays inside the view. It
            // uses the last colour set, which is white.
            canvas.drawRect(new RectF(n3, n3, (float)(width - n3), (float)(height - n3)), this.paint);
        }
    }
    
    public void setKeyFrameStyle(final KeyFrameICONView.KeyFrameStyle keyFrameStyle) {
        this.keyFrameStyle = keyFrameStyle;
        this.invalidate();
    }
    
    /**
     * Stores the flag and redraws, so the border appears or disappears on the next draw.
     */
    public void setmShowBorder(final boolean showBorder) {
        this.showBorder = showBorder;
        this.invalidate();
    }
    
    /**
     * Chooses between the plus glyph (Add) and the minus glyph (Sub).
     */
    public enum KeyFrameStyle
    {
        KeyFrameStyle_Add,
        KeyFrameStyle_Sub;
    }
}
