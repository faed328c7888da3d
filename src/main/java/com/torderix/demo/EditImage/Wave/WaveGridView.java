/*
 * Draws a white grid with a 1 dp stroke across the view. It draws one horizontal line for each
 * entry of yValues and one vertical line for each entry of xValues. Values are in a -1..1 space
 * that mapToView converts to pixels. Nothing is drawn when there is no current layer or either
 * list is null or empty.
 */
package com.torderix.demo.EditImage.Wave;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;

import java.util.ArrayList;

public class WaveGridView extends View {
    public ArrayList<Float> xValues;
    public ArrayList<Float> yValues;

    // Maps normalized coordinates (-1..1, y up) to view pixels
    public PointF mapToView(PointF input){
        // Example with a 200 x 100 view: (0.5, 0.5) gives x = 1.5 / 2 * 200 = 150 and y = -(-0.5)
        // / 2 * 100 = 25. (-1, 1) lands at the top-left corner and (1, -1) at the bottom-right.
        float width = getWidth();
        float height = getHeight();
        float x = 0 + (input.x - -1) / 2 * width;
        float y = 0 - (input.y - 1) / 2 * height;
        PointF ret = new PointF(x, y);

        return ret;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(WindowInfo.shareWindowInfo().getCurrentLayerInfo() == null) return;

        if(xValues == null || xValues.size() == 0) return;
        if(yValues == null || yValues.size() == 0) return;

        Paint paint = ViewTool.newPaint(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        // Any exception thrown while drawing ends the grid silently, and lines already drawn stay
        // on the canvas.
        try {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1, getContext()));

            // The first and last entries of each list serve as the line ends, so every line runs
            // between them whatever order the values are in.
            float minX = xValues.get(0);
            float maxX = xValues.get(xValues.size() - 1);
            float minY = yValues.get(0);
            float maxY = yValues.get(yValues.size() - 1);

            {
                int i = 0;

                // Horizontal lines: y is fixed for each entry and x runs from minX to maxX.
                while(i < yValues.size()){
                    Path path = new Path();
                    PointF point1 = mapToView(new PointF(minX, yValues.get(i)));
                    PointF point2 = mapToView(new PointF(maxX, yValues.get(i)));
                    path.moveTo(point1.x, point1.y);
                    path.lineTo(point2.x, point2.y);
                    canvas.drawPath(path, paint);
                    i++;
                }

            }

            {
                int i = 0;

                // Vertical lines: x is fixed for each entry and y runs from minY to maxY.
                while(i < xValues.size()){
                    Path path = new Path();
                    PointF point1 = mapToView(new PointF(xValues.get(i), minY));
                    PointF point2 = mapToView(new PointF(xValues.get(i), maxY));
                    path.moveTo(point1.x, point1.y);
                    path.lineTo(point2.x, point2.y);
                    canvas.drawPath(path, paint);

                    i++;
                }
            }

        }catch (Exception e){}


    }
    /**
     * Takes an EditImageActivity rather than a plain Context. xValues and yValues must be set
     * afterwards before anything is drawn.
     */
    public WaveGridView(EditImageActivity context) {
        super(context);
    }

}
