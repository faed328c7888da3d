/*
 * Draws a white cross centred in the view and a white rectangular outline along its edges, both
 * with a rounded 1.5dp stroke.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class AddImageDrawView extends View
{

    public AddImageDrawView(Context context)
    {
        super(context);
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // A new Paint and new Paths are made on every draw; nothing is kept between calls.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));

        // Each arm reaches offset from the centre, so the cross spans 16dp each way. For example,
        // in a 100x100 px view with offset 20 px, the vertical stroke runs from y=30 to y=70 at
        // x=50.
        int offset = ConstraintTool.dpToPx(8.0f,getContext());

        Path path = new Path();
        path.moveTo(getWidth()/2,getHeight()/2-offset);
        path.lineTo(getWidth()/2,getHeight()/2+offset);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(getWidth()/2-offset,getHeight()/2);
        path.lineTo(getWidth()/2+offset,getHeight()/2);
        canvas.drawPath(path, paint);


        // The stroke is centred on the path, so along these edges half its width falls outside the
        // view's bounds.
        path = new Path();
        path.moveTo(0,0);
        path.lineTo(getWidth(),0);
        path.lineTo(getWidth(),getHeight());
        path.lineTo(0,getHeight());
        path.close();
        canvas.drawPath(path, paint);

    }

}
