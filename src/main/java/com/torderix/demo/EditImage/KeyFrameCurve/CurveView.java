/*
 * Draws a preview of a timing curve inside a white frame: style 0 is a straight diagonal from
 * bottom-left to top-right, and any other style is a polyline through points that BezierCurve
 * generates for the style and sensitivity. setCurveStyle stores both values, rebuilds the points
 * and requests a redraw, and onDraw maps each point into the view with pointFromSTDPoint.
 */
package com.torderix.demo.EditImage.KeyFrameCurve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.LayerModel.BezierCurve;
import com.torderix.demo.Foundation.ColorMagager;

import java.util.ArrayList;

public class CurveView extends View {
    private int mCurveStyle = 0;
    private float mSensitivity = 25;
    ArrayList<PointF> mBezierCurvePoints = new ArrayList<>();

    /**
     * Field initializers run after the View constructor, so getContext() is already available
     * here.
     */
    private int mStrokeWidth = ConstraintTool.dpToPx(1, getContext());

    Paint mPaint = null;
    public CurveView(Context context) {
        super (context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
    }

    public float getSensitivity(){
        return mSensitivity;
    }

    public void setCurveStyle(int style, float sensitivity) {
        mCurveStyle = style;
        mSensitivity = sensitivity;

        mBezierCurvePoints = BezierCurve.generateBezierCurvePoints(mCurveStyle, mSensitivity, 100L);

        invalidate ();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = this.getWidth();
        int h = this.getHeight();
        // Skips drawing until the view has been laid out.
        if (w == 0 || h == 0)
            return;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        mPaint.setColor(ColorMagager.LKGREEN);
        if (mCurveStyle == 0) {
            // Coordinates are inset by half the stroke width so the whole stroke stays inside the
            // view and is not clipped at its edges.
            canvas.drawLine(mStrokeWidth / 2.0f, h - mStrokeWidth / 2.0f, w - mStrokeWidth / 2.0f, mStrokeWidth / 2.0f, mPaint);
        }
        else{
            Path path = new Path();

            for (int i = 0; i < mBezierCurvePoints.size(); i ++){
                PointF tmpPoint = pointFromSTDPoint(mBezierCurvePoints.get(i));
                if (i == 0)
                    path.moveTo(tmpPoint.x, tmpPoint.y);
                else
                    path.lineTo(tmpPoint.x, tmpPoint.y);
            }
            canvas.drawPath(path, mPaint);
        }

        // The frame is drawn last, over the curve, and the paint is left white.
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mStrokeWidth / 2.0f, mStrokeWidth / 2.0f, w - mStrokeWidth / 2.0f, h - mStrokeWidth / 2.0f, mPaint);
    }

    PointF pointFromSTDPoint(PointF stdPoint){
        PointF pt = new PointF();

        // Coordinates of 0 and 1 land on the inner edges of the stroke, and y is flipped so 0 is
        // at the bottom; in a 100 by 100 view with a 2px stroke, (0, 0) becomes (2, 98) and (0.5,
        // 0.5) becomes (50, 50).
        pt.x = mStrokeWidth + stdPoint.x * (getWidth() - mStrokeWidth * 2);
        pt.y = getHeight() - (mStrokeWidth + stdPoint.y * (getHeight() - mStrokeWidth * 2));

        return pt;
    }
}
