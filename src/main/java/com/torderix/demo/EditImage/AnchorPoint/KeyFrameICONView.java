/*
 * Draws a small outline icon. It is a white diamond inset from the edges, a light-gray chevron
 * echoing the diamond's right side, and a short white dash to its upper left. In the Add style the
 * dash gets a vertical bar and becomes a plus; otherwise it stays a minus. Both setters call
 * invalidate, so onDraw rebuilds every path from the current size on the next frame.
 */
package com.torderix.demo.EditImage.AnchorPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class KeyFrameICONView extends View {
    public enum  KeyFrameStyle {
        KeyFrameStyle_Add,
        KeyFrameStyle_Sub;
    };
    private boolean mShowBorder = false;
    public void setmShowBorder(boolean showBorder) {
        mShowBorder = showBorder;
        invalidate();
    }


    private KeyFrameStyle mKeyFrameStyle = KeyFrameStyle.KeyFrameStyle_Add;
    public void setKeyFrameStyle(KeyFrameStyle style) {
        mKeyFrameStyle = style;
        invalidate();
    }
    public KeyFrameStyle getKeyFrameStyle () { return mKeyFrameStyle; }


    /**
     * Shared 1dp stroke paint. onDraw sets its color again before each path because the previous
     * draw leaves it changed.
     */
    private Paint mPaint = new Paint();
    public KeyFrameICONView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(1,getContext()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int leftPadding = ConstraintTool.dpToPx(13,getContext());
        int topPadding = ConstraintTool.dpToPx(12,getContext());

        // Diamond corners sit at mid-width 12dp from top and bottom, and at mid-height 13dp from
        // left and right. At 44x44 px and density 1 they are (22,12), (31,22), (22,32) and
        // (13,22).
        Path path = new Path();

        Point topPoint = new Point(w/2,topPadding);
        path.moveTo(topPoint.x,topPoint.y);
        Point rightPoint = new Point(w-leftPadding,h/2);
        path.lineTo(rightPoint.x,rightPoint.y);
        Point bottomPoint = new Point(topPoint.x,h-topPadding);
        path.lineTo(bottomPoint.x,bottomPoint.y);
        Point leftPoint = new Point(leftPadding,rightPoint.y);
        path.lineTo(leftPoint.x,leftPoint.y);
        path.close();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(path,mPaint);

        int res1dp = ConstraintTool.dpToPx(1,getContext());
        // The chevron repeats the diamond's right edges, moved 1dp inward vertically, with its tip
        // 4dp past the right corner and its ends 5dp right of centre.
        Path keyFramePath = new Path();
        Point leftTopPoint = new Point(topPoint.x + res1dp * 5,topPoint.y + res1dp);
        keyFramePath.moveTo(leftTopPoint.x,leftTopPoint.y);
        Point midPoint = new Point(rightPoint.x + res1dp * 4,rightPoint.y);
        keyFramePath.lineTo(midPoint.x,midPoint.y);
        Point leftBottomPoint = new Point(leftTopPoint.x,bottomPoint.y - res1dp);
        keyFramePath.lineTo(leftBottomPoint.x,leftBottomPoint.y);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawPath(keyFramePath,mPaint);


        Path redPath = new Path();
        // The dash runs from 8dp left of the left corner to that corner, at the height halfway
        // between the top corner and the centre. In the 44 px example it goes from (5,17) to
        // (13,17).
        Point r1P = new Point(leftPoint.x - res1dp * 8,(topPoint.y + leftPoint.y) / 2);
        redPath.moveTo(r1P.x,r1P.y);
        Point r2P = new Point(leftPoint.x,r1P.y);
        redPath.lineTo(r2P.x,r2P.y);


        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);

        canvas.drawPath(redPath, mPaint);

        if (mKeyFrameStyle == KeyFrameStyle.KeyFrameStyle_Add) {
            Path redPath1 = new Path();
            // The bar runs from the top-corner height to the centre height at the dash midpoint,
            // so it crosses the dash at its middle: x 9, y 12 to 22 in the example.
            Point b1 = new Point((r1P.x + r2P.x) / 2, topPoint.y);
            redPath1.moveTo(b1.x,b1.y);
            Point b2 = new Point(b1.x, leftPoint.y);
            redPath1.lineTo(b2.x,b2.y);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);

            canvas.drawPath(redPath1, mPaint);
        }


        if (mShowBorder) {
            // The frame is inset by the stroke width and uses the paint's last color, which is
            // white here.
            float borderWidth = mPaint.getStrokeWidth();
            RectF frame = new RectF(borderWidth,borderWidth,w-borderWidth, h - borderWidth);
            canvas.drawRect(frame, mPaint);
        }
    }
}
