/*
 * Draws a key-frame icon: a white diamond, a light gray open chevron following its right side, and
 * a short white dash to its left. In Add style a vertical bar crosses the dash to make a plus,
 * while Sub style leaves a minus. An optional border traces the view edge, and each setter stores
 * its value and calls invalidate so the icon redraws.
 */
package com.torderix.demo.EditImage.Flow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
        this.paint.setColor(Color.WHITE);
        final int strokeWidth = ConstraintTool.dpToPx(1.0f, this.getContext());
        this.paint.setStrokeWidth((float)strokeWidth);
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
        final float centerX = width / 2;
        final float centerY = height / 2;
        // The diamond is inset 13dp from the left and right and 12dp from the top and bottom. For
        // a 60x60 view at density 1 the vertices are top (30,12), right (47,30), bottom (30,48)
        // and left (13,30).
        final int horizontalInset = ConstraintTool.dpToPx(13.0f, this.getContext());
        final int verticalInset = ConstraintTool.dpToPx(12.0f, this.getContext());
        final Path path = new Path();
        final Point top = new Point((int)centerX, verticalInset);
        path.moveTo((float)top.x, (float)top.y);
        final Point right = new Point(width - horizontalInset, (int)centerY);
        path.lineTo((float)right.x, (float)right.y);
        final Point bottom = new Point(top.x, height - verticalInset);
        path.lineTo((float)bottom.x, (float)bottom.y);
        final Point left = new Point(horizontalInset, right.y);
        path.lineTo((float)left.x, (float)left.y);
        path.close();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.WHITE);
        canvas.drawPath(path, this.paint);
        final int oneDp = ConstraintTool.dpToPx(1.0f, this.getContext());
        final Path path2 = new Path();
        // The open gray chevron is shifted right. In the example it runs from (35,13) through
        // (51,30) to (35,47).
        final Point chevronTop = new Point(top.x + oneDp * 5, top.y + oneDp);
        path2.moveTo((float)chevronTop.x, (float)chevronTop.y);
        final Point chevronRight = new Point(right.x + oneDp * 4, right.y);
        path2.lineTo((float)chevronRight.x, (float)chevronRight.y);
        final Point chevronBottom = new Point(chevronTop.x, bottom.y - oneDp);
        path2.lineTo((float)chevronBottom.x, (float)chevronBottom.y);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.LTGRAY);
        canvas.drawPath(path2, this.paint);
        final Path path3 = new Path();
        // The dash ends at the left vertex and runs 8dp to the left, at the height midway between
        // the top vertex and the centre. In the example it goes from (5,21) to (13,21).
        final Point dashStart = new Point(left.x - oneDp * 8, (top.y + left.y) / 2);
        path3.moveTo((float)dashStart.x, (float)dashStart.y);
        final Point dashEnd = new Point(left.x, dashStart.y);
        path3.lineTo((float)dashEnd.x, (float)dashEnd.y);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.WHITE);
        canvas.drawPath(path3, this.paint);
        if (this.keyFrameStyle == KeyFrameStyle.KeyFrameStyle_Add) {
            final Path path4 = new Path();
            // The bar passes through the dash's midpoint, from the top vertex's height down to the
            // centre's height. In the example it lies at x 9 from 12 to 30.
            final Point barTop = new Point((dashStart.x + dashEnd.x) / 2, top.y);
            path4.moveTo((float)barTop.x, (float)barTop.y);
            final Point barBottom = new Point(barTop.x, left.y);
            path4.lineTo((float)barBottom.x, (float)barBottom.y);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(Color.WHITE);
            canvas.drawPath(path4, this.paint);
        }
        if (this.showBorder) {
            final float strokeWidth = this.paint.getStrokeWidth();
            // The rectangle is inset by the stroke width so the border stays inside the view. It
            // uses the last colour set, which is white.
            canvas.drawRect(new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth), this.paint);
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
