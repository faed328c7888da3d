/*
 * Draws a white outlined plus sign inside a square frame, sized from the view's current width and
 * height on every draw. All strokes share one round-capped paint that is 1.5 dp wide.
 */
package com.torderix.demo.EditImage.Audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class AddDrawView extends View {

    public AddDrawView(Context context) {
        super(context);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is rebuilt on every draw, so stroke settings cannot be changed from outside.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f,getContext()));

        // The frame is inset by edge and the cross by edge plus space. In a 50 dp square the frame
        // runs from 12 to 38 dp and the cross arms from 17 to 33 dp.
        int edge = ConstraintTool.dpToPx(12,getContext());
        int space = ConstraintTool.dpToPx(5,getContext());

        Path path = new Path();
        path.moveTo((getWidth()/2),(edge+space));
        path.lineTo((getWidth()/2),(getHeight()- edge -space));
        canvas.drawPath(path,mPaint);

        Path path2 = new Path();
        path2.moveTo(edge+space,(getHeight()/2));
        path2.lineTo(getWidth()-edge-space,(getHeight()/2));
        canvas.drawPath(path2,mPaint);


        Path path3 = new Path();
        path3.moveTo(edge,edge);
        path3.lineTo(getWidth()-edge,edge);
        path3.lineTo(getWidth()-edge,getHeight()-edge);
        path3.lineTo(edge,getHeight()-edge);
        path3.close();
        canvas.drawPath(path3,mPaint);
    }
}
