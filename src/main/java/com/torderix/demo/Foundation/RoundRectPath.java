/*
 * Builds a closed rectangle path from (l, t) to (r, b), going clockwise from the top-left: the
 * selected corners become quarter-circle arcs and the rest stay square.
 */
package com.torderix.demo.Foundation;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Rectangle path that rounds only the corners named in the flags; radius is
 * the corner radius.
 */
public class RoundRectPath extends Path
{
    public static final int RectCornerTopLeft = 1;
    public static final int RectCornerTopRight = 1 << 1;
    public static final int RectCornerBottomLeft = 1 << 2;
    public static final int RectCornerBottomRight = 1 << 3;
    /**
     * -1 has every bit set, so each corner test below passes.
     */
    public static final int RectCornerAllCorners = -1;

    public RoundRectPath(int l, int t, int r, int b, int radius, int roundCornerFlags)
    {
        if ((roundCornerFlags & RectCornerTopLeft) != 0)
        {
            // Starts on the left edge, radius below the top; the arc sweeps 90° clockwise from
            // 180° to 270° and ends at (l + radius, t).
            moveTo(l, t + radius);

            RectF rectF = new RectF();
            rectF.left = l;
            rectF.top = t;
            rectF.right = l + radius * 2;
            rectF.bottom = t + radius * 2;

            arcTo(rectF, -180, 90);
        }
        else
        {
            moveTo(l, t);
        }

        if ((roundCornerFlags & RectCornerTopRight) != 0)
        {
            // Each rounded corner first draws a straight edge to where its arc begins, then adds
            // the arc inside a 2·radius square in that corner. With r = 100, t = 0 and radius 10,
            // the square is (80, 0, 100, 20) and the arc runs from (90, 0) to (100, 10).
            lineTo(r - radius, t);

            RectF rectF = new RectF();
            rectF.left = r - radius * 2;
            rectF.top = t;
            rectF.right = r;
            rectF.bottom = t + radius * 2;

            arcTo(rectF, -90, 90);
        }
        else
        {
            lineTo(r, t);
        }

        if ((roundCornerFlags & RectCornerBottomRight) != 0)
        {
            lineTo(r, b - radius);

            RectF rectF = new RectF();
            rectF.left = r - radius * 2;
            rectF.top = b - radius * 2;
            rectF.right = r;
            rectF.bottom = b;

            arcTo(rectF, 0, 90);
        }
        else
        {
            lineTo(r, b);
        }

        if ((roundCornerFlags & RectCornerBottomLeft) != 0)
        {
            lineTo(l + radius, b);

            RectF rectF = new RectF();
            rectF.left = l;
            rectF.top = b - radius * 2;
            rectF.right = l + radius * 2;
            rectF.bottom = b;

            arcTo(rectF, 90, 90);
        }
        else
        {
            lineTo(l, b);
        }

        // close() joins the last point back to the start, which forms the left edge.
        close();
    }
}
