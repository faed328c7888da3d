/*
 * Draws one of two contents, then an optional selection dot on top. With a bitmap and key-frame
 * mode off, the whole bitmap is scaled either to the full view or into a centred square sized by
 * the width ratio. In key-frame mode the bitmap is ignored and a white diamond with a grey side
 * line, a small cross on its left and a rounded frame is drawn instead. Every setter stores its
 * value and invalidates, so state is read only at draw time.
 */
package com.torderix.demo.EditImage.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class HomEditItemBitmapView extends View {
    private Bitmap mBitmap=null;
    private boolean mAdjustsImagePosition=false;
    private boolean mIsKeyFrameBitmap=false;
    private boolean mSelected=false;
    /**
     * Side of the centred square as a fraction of view width when position adjusting is on.
     */
    private double mWidthK=0.45;
    private Paint mBitmapPaint;
    private Paint mDotPaint;
    public HomEditItemBitmapView(Context context) {
        super(context);
        mBitmapPaint=new Paint();
        mDotPaint=new Paint();
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.WHITE);
        // The paint fills, so this width only serves as the 1px lift of the selection dot off the
        // bottom edge.
        mDotPaint.setStrokeWidth(1);

    }
    public  void setIsKeyFrameBitmap(boolean isKeyFrameBitmap){
        mIsKeyFrameBitmap=isKeyFrameBitmap;
        invalidate();
    }
    public void setWidthK(double widthK) {
        mWidthK=widthK;
        invalidate();
    }
    @Override
    public void setSelected(boolean selected){
        mSelected=selected;
        invalidate();
    }
    public boolean getSelected(){
        return mSelected;
    }
    public void setBitmap(Bitmap bitmap){
        mBitmap=bitmap;
        invalidate();
    }

    public void setmAdjustsImagePosition(boolean adjustsImagePosition) {
        mAdjustsImagePosition = adjustsImagePosition;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w=getWidth();
        int h=getHeight();
        // Key-frame mode takes precedence over a bitmap. With no bitmap and key-frame mode off,
        // only the selection dot can appear.
        if(mBitmap!=null&&!mIsKeyFrameBitmap){

            Rect srcRect=null;
            Rect rect=null;
            if(mAdjustsImagePosition){
                srcRect=new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
                int new_w=(int)(w*mWidthK);
                // Height also comes from width, so the target is square and the bitmap's aspect
                // ratio is not kept. Example: w=200 with 0.45 gives new_w=new_h=90 and a rect from
                // (55,0) to (145,90).
                int new_h=(int)(w*mWidthK);
                rect=new Rect((w-new_w)/2,0,(w-new_w)/2+new_w,0+new_h);
            }
            else {
                srcRect=new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
                // The full bitmap is stretched to the view's bounds.
                rect=new Rect(0,0,w,h);
            }
            canvas.drawBitmap(mBitmap,srcRect,rect,mBitmapPaint);

        }
        else if(mIsKeyFrameBitmap){
            Paint paint=new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            int padding=ConstraintTool.dpToPx(1.15f,getContext());
            paint.setStrokeWidth(padding);

            // The icon box side is 45% of the view height. For example, height 100 gives 45.
            int new_w = (int) (getHeight() * 0.9 / 2.0);
            int new_h = (int) (getHeight() * 0.9 / 2.0);
            int start_x=(getWidth()-new_w)/2;
            int start_y=0;
            int padding_dx=ConstraintTool.dpToPx(1.5f,getContext());
            // the diamond paths sit slightly right of the rounded frame
            int path_x=(getWidth()-new_w)/2+padding_dx;
            int x_padding=ConstraintTool.dpToPx(9.4f,getContext());
            int y_padding=ConstraintTool.dpToPx(8,getContext());
            // Vertices are in icon-local coordinates: top, right, bottom and left, inset 9.4dp
            // horizontally and 8dp vertically. Each path is later shifted by path_x.
            Point p1=new Point(new_w/2,y_padding);
            Point p2=new Point(new_w-x_padding,new_h/2);
            Point p3=new Point(new_w/2,new_h-y_padding);
            Point p4=new Point(x_padding,new_h/2);

            Path path=new Path();
            path.moveTo(p1.x,p1.y);
            path.lineTo(p2.x,p2.y);
            path.lineTo(p3.x,p3.y);
            path.lineTo(p4.x,p4.y);
            path.close();

            path.offset(path_x,start_y);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path,paint);

            int out_padding_1=ConstraintTool.dpToPx(1,getContext());
            Path pathOut1=new Path();
            // Open grey polyline from 5dp right and 1dp below the top vertex, to 4dp right of the
            // right vertex, back to 1dp above the bottom at the starting x. Being unclosed, it
            // strokes just two segments.
            Point p11=new Point(p1.x+out_padding_1*5,p1.y+out_padding_1);
            pathOut1.moveTo(p11.x,p11.y);
            Point p22=new Point(p2.x+out_padding_1*4,p2.y);
            pathOut1.lineTo(p22.x,p22.y);
            Point p33=new Point(p11.x,p3.y-out_padding_1);
            pathOut1.lineTo(p33.x,p33.y);


            pathOut1.offset(path_x,start_y);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.LTGRAY);
            canvas.drawPath(pathOut1,paint);


            Path path1=new Path();
            int out_1=out_padding_1*7;
            // A 6dp horizontal stroke ending 1dp left of the left vertex, at the height midway
            // between the top and left vertices.
            Point p111=new Point(p4.x-out_1,(p1.y+p4.y)/2);
            path1.moveTo(p111.x,p111.y);
            Point p222=new Point(p4.x-out_padding_1,(p1.y+p4.y)/2);
            path1.lineTo(p222.x,p222.y);
            path1.offset(path_x,start_y);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path1,paint);

            Path path2=new Path();
            // Vertical stroke through the horizontal one's midpoint, from half a dp above the top
            // vertex to half a dp below the left vertex. The two strokes cross to form a small
            // plus.
            Point p1111=new Point((p111.x+p222.x)/2,(int)(p1.y-out_padding_1/2.0));
            path2.moveTo(p1111.x, p1111.y);
            Point p2222=new Point(p1111.x,(int)(p4.y+out_padding_1/2.0));
            path2.lineTo(p2222.x, p2222.y);
            path2.offset(path_x,start_y);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path2,paint);


            int x_r=ConstraintTool.dpToPx(2,getContext());
            int y_r=ConstraintTool.dpToPx(2,getContext());
            // The frame is inset by the stroke width and uses start_x, not path_x, so the diamond
            // sits 1.5dp to its right. The paint is still the white stroke from the previous step.
            @SuppressLint("DrawAllocation") RectF rectF=new RectF(padding+start_x,padding+start_y,new_w-padding+start_x,new_h-padding);
            canvas.drawRoundRect(rectF,x_r,y_r,paint);

        }

        int current_w=getWidth();
        int current_h=getHeight();
        // Dot of radius 3dp centred horizontally and lifted by the paint's 1px width. Example at
        // density 2 with height 100: r=6, so the centre y is 93.
        if(mSelected){
            int rSelect=ConstraintTool.dpToPx(3,getContext());
            canvas.drawCircle(current_w/2,(int)(current_h-rSelect-mDotPaint.getStrokeWidth()),rSelect,mDotPaint);
        }
    }
}
