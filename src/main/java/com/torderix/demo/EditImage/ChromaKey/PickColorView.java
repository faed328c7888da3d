/*
 * Shows a bitmap fitted inside the view and lets the user drag a circular loupe over it to sample
 * one pixel's color. updateLayout computes where the scaled image sits and recenters the pick
 * point, in bitmap pixels; a pre-draw listener reruns it when the view size changes. One-finger
 * drags, or the midpoint of a two-finger drag, are converted from screen pixels to bitmap pixels
 * and passed to moveAndSample. moveAndSample reads the pixel, stores normalized RGB (or -1 when
 * off the image), notifies pickListener and redraws. onDraw maps the pick point back to screen
 * space to paint the loupe.
 */
package com.torderix.demo.EditImage.ChromaKey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;

public class PickColorView extends View
{
    /**
     * Channel values of the sampled pixel in the range 0..1; -1 in all three means there is no
     * sample, and onDraw then skips the colored band.
     */
    public float selectedRed = -1;
    public float selectedGreen = -1;
    public float selectedBlue = -1;
    public Bitmap bitmap;
    /**
     * Position in bitmap pixel coordinates, not view coordinates.
     */
    public PointF pickPoint;

    public interface PickColorDidSelectedInterface
    {
        /**
         * r, g and b arrive in 0..1, or all -1 when the pick point lies outside the bitmap.
         */
        public void onColorPicked(PickColorView view,float r,float g,float b,PointF pick);
    }

    public PickColorDidSelectedInterface pickListener = null;

    public void setBitmap(Bitmap in){
        // updateLayout does nothing while the view still has zero size; the pre-draw listener runs
        // it once a size exists.
        this.bitmap = in;
        this.updateLayout();
    }

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Written by updateLayout: offsetX/offsetY is the top-left corner of the drawn image in view
     * pixels, bitmapWidth/bitmapHeight is the source size, drawWidth/drawHeight is the scaled
     * size.
     */
    public float offsetX;
    public float offsetY;
    public float bitmapWidth;
    public float bitmapHeight;
    public float drawWidth;
    public float drawHeight;


    public PickColorView(Context context) {
        super(context);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {    //this happens after screen build and before it draws on it

                int width = PickColorView.this.getWidth();
                int height = PickColorView.this.getHeight();
                // Comparing against the stored size keeps updateLayout, which also resets
                // pickPoint, from running on every frame.
                if(PickColorView.this.lastWidth != width || PickColorView.this.lastHeight != height){
                    PickColorView.this.lastWidth = width;
                    PickColorView.this.lastHeight = height;

                    PickColorView.this.updateLayout();
                }

                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(bitmap != null){
            Paint paint = new Paint();
            canvas.drawBitmap(
                    this.bitmap,
                    new Rect(0,0,this.bitmap.getWidth(),this.bitmap.getHeight()),
                    new Rect((int)(this.offsetX),(int)(this.offsetY),(int)(this.offsetX+drawWidth),(int)(this.offsetY+drawHeight)),
                    paint);
        }

        if(this.pickPoint != null){
            float radiusOut = ConstraintTool.dpToPx(50,getContext());
            float radiusIn = radiusOut - ConstraintTool.dpToPx(10,getContext());
            // Bitmap-to-view mapping: a 1000-pixel-wide bitmap drawn 500 wide at offsetX 0 puts
            // pick x 400 at view x 200.
            PointF matchedPoint = new PointF(
                    this.offsetX + this.pickPoint.x / this.bitmapWidth * this.drawWidth,
                    (this.offsetY + this.pickPoint.y / this.bitmapHeight * this.drawHeight));
            float rect = ConstraintTool.dpToPx(10,getContext());
            float buttonHeightDP = ConstraintTool.dpToPx(2,getContext());

            Paint pout = ViewTool.newPaint(true);
            pout.setStyle(Paint.Style.STROKE);

            // The band spans 40dp to 50dp: a stroke of width radiusOut - radiusIn, centered on the
            // 45dp mid-radius, fills exactly that ring.
            if(this.selectedRed >=0 && this.selectedGreen >=0 && this.selectedBlue >=0){
                pout.setColor(Color.argb(1f, this.selectedRed, this.selectedGreen,this.selectedBlue));
                pout.setStrokeWidth(radiusOut - radiusIn);

                canvas.drawCircle(matchedPoint.x,matchedPoint.y,(radiusOut+radiusIn) / 2,pout);

                pout.setStyle(Paint.Style.FILL);
                pout.setStrokeWidth(ConstraintTool.dpToPx(1,getContext()));
                // Fills a 10dp square with 2dp corner radius at the pick center.
                canvas.drawRoundRect(matchedPoint.x- rect/2, matchedPoint.y - rect/2, matchedPoint.x+ rect/2,matchedPoint.y+ rect/2, buttonHeightDP, buttonHeightDP, pout);
            }

            // The white outlines are drawn last so they sit on top of the colored band.
            pout.setColor(Color.WHITE);
            pout.setStyle(Paint.Style.STROKE);
            pout.setStrokeWidth(ConstraintTool.dpToPx(1,getContext()));
            canvas.drawCircle(matchedPoint.x,matchedPoint.y,radiusOut,pout);
            canvas.drawCircle(matchedPoint.x,matchedPoint.y,radiusIn,pout);
            canvas.drawRoundRect(matchedPoint.x- rect/2, matchedPoint.y - rect/2, matchedPoint.x+ rect/2,matchedPoint.y+ rect/2, buttonHeightDP, buttonHeightDP, pout);
        }
    }

    /**
     * Offsets are in bitmap pixels. The point keeps moving even outside the image, so the user can
     * drag back onto it. Expects updateLayout to have set pickPoint.
     */
    public void moveAndSample(float offsetX,float offsetY){
        PointF newPoint = new PointF(this.pickPoint.x + offsetX,this.pickPoint.y + offsetY);
        this.pickPoint = newPoint;
        // The upper bounds are exclusive because getPixel needs an index below the width and
        // height.
        if(newPoint.x < 0 || newPoint.x >= this.bitmapWidth || newPoint.y < 0 || newPoint.y >= this.bitmapHeight){
            this.selectedRed = -1;
            this.selectedGreen = -1;
            this.selectedBlue = -1;
        }else{
            // Truncating to int selects the pixel that contains the point.
            int color = this.bitmap.getPixel((int)(newPoint.x),(int)(newPoint.y));
            this.selectedRed = Color.red(color) / 255f;
            this.selectedGreen = Color.green(color) / 255f;
            this.selectedBlue = Color.blue(color) / 255f;
        }

        // The listener is called both for hits and for misses (all -1).
        if(this.pickListener != null){
            this.pickListener.onColorPicked(this,this.selectedRed,this.selectedGreen,this.selectedBlue,this.pickPoint);
        }
        this.invalidate();
    }

    public void updateLayout(){
        if(this.bitmap != null && this.getWidth() > 0 && this.getHeight() > 0){

            this.bitmapWidth = this.bitmap.getWidth();
            this.bitmapHeight = this.bitmap.getHeight();
            float aspect = this.bitmapWidth / this.bitmapHeight;

            float factor = (float) this.getWidth() / (float) this.getHeight();

            this.offsetX = 0;
            this.offsetY = 0;
            this.drawWidth = 0;
            this.drawHeight = 0;
            // Fits the image inside the view. Example: a 2000x1000 bitmap (aspect 2) in a
            // 1000x1000 view (factor 1) is limited by width, giving drawWidth 1000, drawHeight 500
            // and offsetY 250.
            if(aspect > factor){
                this.drawWidth = this.getWidth();
                this.drawHeight = this.drawWidth / aspect;
                this.offsetY = (this.getHeight() - this.drawHeight) / 2;
            }else{
                this.drawWidth = this.getHeight() * aspect;
                this.drawHeight = this.getHeight();
                this.offsetX = (this.getWidth() - this.drawWidth) / 2;
            }

            // Every layout pass recenters the pick point, so a resize replaces the current
            // selection.
            this.pickPoint = new PointF(this.bitmapWidth/2,this.bitmapHeight/2);

            this.invalidate();
        }
    }

    /**
     * prev* hold the positions already consumed by the last move, so each move applies only the
     * new delta.
     */
    public PointF prevTouch1 = null;
    public PointF prevTouch2 = null;
    public float prevDistance = -1;

    public PointF downPoint = null;
    public PointF touch1 = null;
    public PointF touch2 = null;
    public float currentDistance = -1;
    public boolean multiTouch = false;

    /**
     * Clears the positions so the next gesture starts from its own first touch rather than jumping
     * from the old one. multiTouch is not cleared here.
     */
    public void resetTouch(){
        this.prevTouch1 = null;
        this.prevTouch2 = null;
        this.prevDistance = -1;

        this.downPoint = null;
        this.touch1 = null;
        this.touch2 = null;
        this.currentDistance = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            System.currentTimeMillis();
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            System.currentTimeMillis();
        }

        this.touch1 = new PointF(event.getX(0) , event.getY(0));
        if(this.prevTouch1 == null){
            // Seeding the previous point with the current one makes the first move delta zero.
            this.prevTouch1 = this.touch1;
        }

        if (event.getPointerCount() == 1){

            this.touch1 = new PointF(event.getX(0) , event.getY(0));
            if(this.prevTouch1 == null){
                this.prevTouch1 = this.touch1;
            }

            // Recorded once per gesture, until resetTouch clears it.
            if(this.downPoint == null){
                this.downPoint = this.touch1;
            }

            switch (event.getAction())
            {
                // Breaks out to resetTouch below.
                case MotionEvent.ACTION_UP:
                    // a pointer was lifted
                    this.multiTouch = false;
                    this.invalidate();
                    break;
                // Returning true on down is what makes the view receive the following move events.
                case MotionEvent.ACTION_DOWN:
                    // first pressed gesture has started
                    return true;

                case MotionEvent.ACTION_MOVE: {

                    // Converts the screen delta to bitmap pixels: with drawWidth 500 and
                    // bitmapWidth 1000, a 10-pixel finger move shifts the pick by 20, so the loupe
                    // tracks the finger one-to-one on screen.
                    float offsetX = (this.touch1.x - this.prevTouch1.x) / this.drawWidth * this.bitmapWidth;
                    float offsetY = (this.touch1.y - this.prevTouch1.y) / this.drawHeight * this.bitmapHeight;
                    this.moveAndSample(offsetX,offsetY);

                    this.invalidate();
                    // Advanced only after the delta has been used, so the next move measures from
                    // here.
                    this.prevTouch1 = this.touch1;
                    return true;
                }
            }

        }else if(event.getPointerCount() <= 1){
            return true;
        }else{

            // With two fingers, the loupe follows their midpoint.
            this.multiTouch = true;
            this.touch1 = new PointF(event.getX(0) , event.getY(0));
            this.touch2 = new PointF(event.getX(1) , event.getY(1));

            // Seeds both previous points on the first two-finger event so the first midpoint delta
            // is zero.
            if(this.prevTouch1 == null || this.prevTouch2 == null) {

                this.prevTouch1 = this.touch1;
                this.prevTouch2 = this.touch2;
                this.prevDistance = (float) Math.sqrt(ViewTool.squaredDistance(this.touch1.y, this.touch2.y, (this.touch1.x - this.touch2.x) * (this.touch1.x - this.touch2.x)));

            }

            switch (event.getAction())
            {

                case MotionEvent.ACTION_UP:
                    // a pointer was lifted
                    this.multiTouch = false;
                    this.invalidate();
                case MotionEvent.ACTION_DOWN:
                    // first pressed gesture has started
                    break;

                case MotionEvent.ACTION_MOVE: {
                    this.currentDistance = (float) Math.sqrt(ViewTool.squaredDistance(this.touch1.y, this.touch2.y, (this.touch1.x - this.touch2.x) * (this.touch1.x - this.touch2.x)));

                    PointF prevCenter = new PointF((this.prevTouch1.x + this.prevTouch2.x)/2,(this.prevTouch1.y + this.prevTouch2.y)/2);
                    PointF curCenter = new PointF((this.touch1.x + this.touch2.x)/2,(this.touch1.y + this.touch2.y)/2);

                    // The midpoint delta is scaled to bitmap pixels the same way as the
                    // single-finger delta.
                    float offsetX = (curCenter.x - prevCenter.x) / this.drawWidth * this.bitmapWidth;
                    float offsetY = (curCenter.y - prevCenter.y) / this.drawHeight * this.bitmapHeight;
                    this.moveAndSample(offsetX,offsetY);

                    this.invalidate();

                    this.prevTouch1 = this.touch1;
                    this.prevTouch2 = this.touch2;
                    this.prevDistance = this.currentDistance;
                    return true;
                }

            }
        }

        // Actions not handled above, including up, end here and clear the tracked points so the
        // next gesture starts fresh.
        this.resetTouch();

        return true;
    }




}
