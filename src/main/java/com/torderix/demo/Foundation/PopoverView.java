/*
 * Draws a speech-bubble popover: an inner view paints a rounded box with a small triangular arrow
 * whose tip sits at a given point, and this constraint layout pins a caller-supplied content view
 * inside that box. The inner view's layoutBox turns the arrow point, arrow direction, content size
 * and view size into corner coordinates kept in its package-private mX/mY fields. Its onDraw, the
 * outer makeConstraint and the hit test all read those fields, so the hit test sees whatever the
 * last layoutBox call left. The outer makeConstraint is rerun from the setters, from onMeasure,
 * from a pre-draw listener and from delayed posts, so the content follows size changes. Only the
 * Up and Down directions produce geometry.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;

public class PopoverView extends ConstraintLayout
{
    /**
     * Paints the bubble and records its corner coordinates in layoutBox so the outer view can
     * constrain the content to them.
     */
    public static class PopoverContentBackgroundView extends View
    {
        /**
         * The setters accept Left and Right, but layoutBox, onDraw, the hit test and the outer
         * makeConstraint branch only on Up and Down. With Left or Right nothing is drawn, no point
         * counts as a hit and the content view gets no connections.
         */
        public enum PopoverArrowDirection
        {
            Left,
            Right,
            Up,
            Down,
        };

        private Context mContext;
        /**
         * Defaults to Up, so a popover that only has its arrow point and content size set shows
         * the arrow tip above the box.
         */
        private PopoverArrowDirection mArrowDirection = PopoverArrowDirection.Up;
        private int mBackgroundColor = Color.WHITE;
        /**
         * Field initializers run after the View constructor returns, so getContext() already gives
         * the context here; onDraw uses this px radius for both corner axes.
         */
        private int mRoundRectR = ConstraintTool.dpToPx(8, getContext());
        /**
         * Arrow tip in this view's own pixels; because the outer view pins this one to all its
         * edges with zero margins, these are also the outer view's coordinates.
         */
        private Point mArrowPoint;
        private Size mContentSize;      // 气泡内容视图的size

        public PopoverContentBackgroundView(Context context)
        {
            super(context);
            mContext = context;
        }

        @Override
        public void setBackgroundColor(int color)
        {
            mBackgroundColor = color;
            invalidate();
        }

        public void setRoundRectR(int r)
        {
            mRoundRectR = r;
            invalidate();
        }

        public void setArrowPoint(Point pt)
        {
            mArrowPoint = pt;
            invalidate();
        }

        public void setArrowDirection(PopoverArrowDirection direction)
        {
            mArrowDirection = direction;
            invalidate();
        }

        public void setContentSize(Size size)
        {
            mContentSize = size;
            invalidate();
        }

        /**
         * Hit test against the coordinates from the last layoutBox; before it first runs every field
         * is zero, and it throws if the arrow point was never set.
         */
        public boolean pointIsInContentSize(int x, int y)
        {
            // For Up the box lies below the arrow: first test the rectangle from left edge mX5 to
            // right edge mX2 and from base line mY1 down to bottom mY3, with its corners counted
            // as square.
            if (mArrowDirection == PopoverArrowDirection.Up)
            {
                if ((x >= mX5 && x <= mX2) &&
                    (y >= mY1 && y <= mY3))
                {
                    return true;
                }

                // Then test the arrow's bounding rectangle, from the tip's y down to the base and
                // between the base ends mX6 and mX1; points beside the triangle's slanted sides
                // but inside that rectangle also count as hits.
                if ((x >= mX6 && x <= mX1) &&
                    (y >= mArrowPoint.y && y <= mY1))
                {
                    return true;
                }
            }
            else if (mArrowDirection == PopoverArrowDirection.Down)
            {
                // For Down the roles flip: mX2 is the left edge, mX5 the right, mY3 the top, and
                // mY1 is the bottom line shared with the arrow base.
                if ((x >= mX2 && x <= mX5) &&
                    (y >= mY3 && y <= mY1))
                {
                    return true;
                }

                // The arrow rectangle runs from the base y mY1 down to the tip, between mX1 on the
                // left and mX6 on the right.
                if ((x >= mX1 && x <= mX6) &&
                        (y >= mY1 && y <= mArrowPoint.y))
                {
                    return true;
                }
            }

            // Left, Right, or a point outside both rectangles counts as a miss.
            return false;
        }

        /**
         * Set by layoutBox (from onDraw and from the outer view's makeConstraint), which the
         * content's constraints and the hit test read.
         */
        int mX1,mX2,mX3,mX4,mX5,mX6; // 箭头和外框的横坐标
        int mY1,mY2,mY3,mY4,mY5,mY6; // 箭头和外框的纵坐标

        /**
         * Works out the arrow and box coordinates for a view of width x height. onDraw and the
         * outer view's makeConstraint both call it, so the content is placed in the box as soon as
         * the view has a size, not one draw later.
         */
        void layoutBox(int width, int height)
        {
            // Both mArrowPoint and mContentSize must be set before the first Up or Down call, or
            // this throws NullPointerException.
            if (mArrowDirection == PopoverArrowDirection.Up)
            {
                // Arrow base width and the minimum gap to the view's edges, both 10 dp converted
                // to px.
                final int ArrowLen = ConstraintTool.dpToPx(10, mContext);
                final int EdgeSpacing = ConstraintTool.dpToPx(10, mContext);

                {
                    // Worked Up example: arrow tip (200, 100), ArrowLen and EdgeSpacing both 30
                    // px, content 300x200, view 1080x1920. Here mX1 = 215, the right end of the
                    // arrow base.
                    mX1 = mArrowPoint.x + ArrowLen / 2;
                    // The base line sits ArrowLen/√2 below the tip, truncated toward zero: 100 +
                    // 21.2 gives (int)121.2 = 121.
                    mY2 = mY1 = (int) (mArrowPoint.y + ArrowLen / Math.sqrt(2));

                    // Right edge: the box is centred on the tip, then clamped. If it would pass
                    // width - EdgeSpacing it is pulled back to that line. If it is left of
                    // contentWidth + EdgeSpacing it is pushed there, so the left edge can stay at
                    // EdgeSpacing. In the example, tip x 200 gives 350, while tip x 100 gives 250,
                    // which is raised to 330.
                    mX2 = (mArrowPoint.x + mContentSize.getWidth() / 2 > width - EdgeSpacing ? width - EdgeSpacing :
                            (mArrowPoint.x + mContentSize.getWidth() / 2 < mContentSize.getWidth() + EdgeSpacing ? mContentSize.getWidth() + EdgeSpacing :
                                    mArrowPoint.x + mContentSize.getWidth() / 2));
                    mX3 = mX2;

                    // Bottom: the content height below the base line, 121 + 200 = 321, capped at
                    // height - EdgeSpacing, so tall content on a short view shortens the box
                    // instead of moving it.
                    mY3 = (mY2 + mContentSize.getHeight() > height - EdgeSpacing ? height - EdgeSpacing : mY2 + mContentSize.getHeight());
                    mY4 = mY3;

                    // Left edge: the right edge minus the content width, floored at EdgeSpacing;
                    // 350 - 300 = 50. When the view is narrower than the content plus two
                    // spacings, the box ends up narrower than the content.
                    mX4 = (mX3 - mContentSize.getWidth() < EdgeSpacing ? EdgeSpacing : mX3 - mContentSize.getWidth());
                    mX5 = mX4;
                    mY5 = mY1;

                    // mX6 and mX1 are the base ends, ArrowLen/2 on either side of the tip; integer
                    // division, so 30 gives 15 on each side and mX6 = 185.
                    mX6 = mArrowPoint.x - ArrowLen / 2;
                    mY6 = mY1;
                }
            }
            else if (mArrowDirection == PopoverArrowDirection.Down)
            {
                final int ArrowLen = ConstraintTool.dpToPx(10, mContext);
                final int EdgeSpacing = ConstraintTool.dpToPx(10, mContext);

                {
                    // Mirror of Up, with the box above the tip. For tip (200, 1000) and ArrowLen
                    // 30, mX1 = 185 and the base y is (int)978.8 = 978.
                    mX1 = mArrowPoint.x - ArrowLen / 2;
                    mY2 = mY1 = (int) (mArrowPoint.y - ArrowLen / Math.sqrt(2));

                    // Left edge: the box is centred on the tip, then clamped so the left edge is
                    // at least EdgeSpacing and the right edge at most width - EdgeSpacing. Tip x
                    // 200 with content 300 wide and spacing 30 gives 50.
                    mX2 = (mArrowPoint.x - mContentSize.getWidth() / 2 < EdgeSpacing ? EdgeSpacing :
                            (mArrowPoint.x - mContentSize.getWidth() / 2 + mContentSize.getWidth() > width - EdgeSpacing ? width - EdgeSpacing - mContentSize.getWidth() :
                                    mArrowPoint.x - mContentSize.getWidth() / 2));
                    mX3 = mX2;

                    // Top: the content height above the base, floored at EdgeSpacing; 978 - 200 =
                    // 778.
                    mY3 = (mY2 - mContentSize.getHeight() < EdgeSpacing ? EdgeSpacing : mY2 - mContentSize.getHeight());
                    mY4 = mY3;

                    // Right edge, capped at width - EdgeSpacing; 50 + 300 = 350.
                    mX4 = (mX3 + mContentSize.getWidth() > width - EdgeSpacing ? width - EdgeSpacing : mX3 + mContentSize.getWidth());
                    mX5 = mX4;
                    mY5 = mY1;

                    mX6 = mArrowPoint.x + ArrowLen / 2;
                    mY6 = mY1;
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // A new Paint is built on every draw. FILL_AND_STROKE with round joins and caps grows
            // each shape by half the stroke width and rounds the arrow's corners.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(mBackgroundColor);

            // Recomputed from the drawn size, which matches the outer view's size because this
            // view fills it with zero margins.
            layoutBox(getWidth(), getHeight());

            if (mArrowDirection == PopoverArrowDirection.Up)
            {
                Path path = new Path();
                path.moveTo(mArrowPoint.x, mArrowPoint.y); // 此点为多边形的起点
                path.lineTo(mX1, mY1);
                path.lineTo(mX6, mY6);
                path.close(); // 使这些点构成封闭的多边形

                // The wide 5 dp stroke spreads the triangle's outline across the base line into
                // the box, so the two shapes overlap.
                paint.setStrokeWidth(ConstraintTool.dpToPx(5, mContext));
                canvas.drawPath(path, paint);

                paint.setStrokeWidth(ConstraintTool.dpToPx(1, mContext));
                // The box runs from (mX5, mY1) to (mX3, mY3) and is drawn after the arrow in the
                // same colour.
                canvas.drawRoundRect(mX5, mY5, mX3, mY3, mRoundRectR, mRoundRectR, paint);
            }
            else if (mArrowDirection == PopoverArrowDirection.Down)
            {
                Path path = new Path();
                path.moveTo(mArrowPoint.x, mArrowPoint.y); // 此点为多边形的起点
                path.lineTo(mX1, mY1);
                path.lineTo(mX6, mY6);
                path.close(); // 使这些点构成封闭的多边形

                paint.setStrokeWidth(ConstraintTool.dpToPx(5, mContext));
                canvas.drawPath(path, paint);

                paint.setStrokeWidth(ConstraintTool.dpToPx(1, mContext));
                // For Down, mX3/mY3 is the top-left corner and mX5/mY5 the bottom-right.
                canvas.drawRoundRect(mX3, mY3, mX5, mY5, mRoundRectR, mRoundRectR, paint);
            }
        }
    }

    /**
     * Fills this layout and draws the bubble; makeConstraint reads its mX/mY fields directly.
     */
    private PopoverContentBackgroundView mBackgroundView;
    private View mContentView = null; // 保存气泡的视图
    private int mContentViewEdgeSpacing = 0; // 气泡内容视图和气泡外框视图在四个边的间隔
    /**
     * Kept so that the same instance can be removed on detach and added again on attach.
     */
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    public PopoverView(Context context)
    {
        super(context);

        // The bubble view is added first, so the content view, added later, is drawn over it.
        mBackgroundView = new PopoverContentBackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);



        setClickable(true); // 消费点击事件，不让其传到下面的视图

        // The content view is still null here, so this call only pins the bubble to all four
        // edges.
        makeConstraint();

        // Re-applies constraints before every draw, because the coordinates they use follow this
        // view's size.
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                makeConstraint();
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration when the listener is already on this
        // observer.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    // The popover is removed from its parent when it closes, while the window stays; the
    // listener leaves the window's observer with it.
    @Override
    protected void onDetachedFromWindow()
    {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    public void setContentViewEdgeSpacing(int spacing)
    {
        mContentViewEdgeSpacing = spacing;
        makeConstraint();
    }

    /**
     * 添加设置显示的视图
     */
    public void setContentView(View view)
    {
        mContentView = view;
        // Each call gives a fresh id; a second call adds another child, and the earlier view stays
        // in the layout.
        mContentView.setId(View.generateViewId());
        addView(mContentView);
        makeConstraint();
    }

    public View getContentView()
    {
        return mContentView;
    }

    /**
     * The box follows this view's size, so the content is placed in it once the size is measured
     * and measured again, before the first layout, instead of frames after the first draw.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        makeConstraint();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rebuilds the constraints from scratch each time. The bubble fills this view, and once the
     * content view, arrow point and content size are all set, the content is inset into the box
     * computed for the measured size. Right and bottom margins are distances from this view's far
     * edges, so they are the measured size minus the box edge, plus the spacing. For example,
     * width 1080, box right edge 350 and spacing 8 give a right margin of 738.
     */
    private void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();
        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // The content is placed once the arrow point and content size are both set, whatever the
        // order of the setters.
        if (mContentView != null && mBackgroundView.mArrowPoint != null && mBackgroundView.mContentSize != null)
        {
            // Uses the measured size, which is zero before the first measure. The reruns from
            // onMeasure, pre-draw and the delayed posts place the content again once a size
            // exists.
            mBackgroundView.layoutBox(getMeasuredWidth(), getMeasuredHeight());
            if (mBackgroundView.mArrowDirection == PopoverContentBackgroundView.PopoverArrowDirection.Up)
            {
                set.connect(mContentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, mBackgroundView.mX5 + mContentViewEdgeSpacing);
                set.connect(mContentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mBackgroundView.mY1 + mContentViewEdgeSpacing);
                set.connect(mContentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, getMeasuredWidth() - mBackgroundView.mX2 + mContentViewEdgeSpacing);
                set.connect(mContentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getMeasuredHeight() - mBackgroundView.mY3 + mContentViewEdgeSpacing);
            }
            else if (mBackgroundView.mArrowDirection == PopoverContentBackgroundView.PopoverArrowDirection.Down)
            {
                // Down: box left mX3, top mY3, right mX4, and bottom mY5, which is the base line.
                set.connect(mContentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, mBackgroundView.mX3 + mContentViewEdgeSpacing);
                set.connect(mContentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mBackgroundView.mY3 + mContentViewEdgeSpacing);
                set.connect(mContentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, getMeasuredWidth() - mBackgroundView.mX4 + mContentViewEdgeSpacing);
                set.connect(mContentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getMeasuredHeight() - mBackgroundView.mY5 + mContentViewEdgeSpacing);
            }
        }

        set.applyTo(this);
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // Colours the bubble instead of this layout; this override never sets the layout's own
        // background.
        mBackgroundView.setBackgroundColor(color);
    }

    public void setArrowPoint(Point pt)
    {
        mBackgroundView.setArrowPoint(pt);
        // Applied at once, using whatever size has been measured so far.
        makeConstraint();

        // Runs again 100 ms later, once the view has been laid out at its size.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                makeConstraint();
            }
        }, 100);
    }

    public void setArrowDirection(PopoverContentBackgroundView.PopoverArrowDirection direction)
    {
        // Unlike setArrowPoint, this makes no immediate makeConstraint call; the content moves on
        // the next measure or pre-draw pass, or in the delayed run.
        mBackgroundView.setArrowDirection(direction);

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                makeConstraint();
            }
        }, 100);
    }

    public void setContentSize(Size size)
    {
        // As with setArrowDirection, the content is placed again by the delayed run or the next
        // measure or pre-draw pass, not at once.
        mBackgroundView.setContentSize(size);

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                makeConstraint();
            }
        }, 100);
    }

    public boolean pointIsInContentSize(int x, int y)
    {
        // x and y are in this view's coordinates, which match the bubble view's because the bubble
        // fills this layout.
        return mBackgroundView.pointIsInContentSize(x, y);
    }
}
