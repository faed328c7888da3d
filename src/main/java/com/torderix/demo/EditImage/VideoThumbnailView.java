/*
 * The strip tracks a current PTS and classifies key frames against it. A key frame within the
 * tolerance mErrorRange becomes the current one; otherwise the nearest earlier and later entries
 * are recorded, and each recompute is reported to mCurrentKeyFrameIndexChangedListener. Callers
 * never set the tolerance: onDraw derives it from the marker size, view width and total duration,
 * and a draw that finds it at 0 reruns the classification. Thumbnails are center-cropped into
 * equal slots, one per bitmap, or a single bitmap repeated across as many slots as fit. Touches
 * are neither intercepted nor consumed.
 */
package com.torderix.demo.EditImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.PeriodContentView;
import com.torderix.demo.R;

import java.util.ArrayList;

/**
 * Timeline strip that draws video thumbnails and, when key frame display is on and a timestamp
 * list and a positive total duration are set, key frame markers placed by their PTS as a
 * fraction of the width.
 */
public class VideoThumbnailView extends PeriodContentView
{
    private ArrayList<Bitmap> mBitmapList;//缩略图

    private Bitmap mWhiteKeyFrameBitmap = null;//白色关键帧
    private Bitmap mRedKeyFrameBitmap = null;//红色关键帧
    private long mCurrentPTS;//当前时间戳
    /**
     * Held by reference: setKeyFramePTS clamps entries in place, so the caller's list is changed
     * too.
     */
    private ArrayList<Long> mKeyFramePTSs = null;//关键帧时间戳

    private long mTotalPTS = 0;//总时长
    /**
     * The three indices are all -1 when nothing applies. Either the current index is set alone, or
     * the previous and next indices are set.
     */
    private int mPreKeyFrameIndex = -1;//当前时间戳之前的关键帧索引
    private int mCurrentKeyFrameIndex = -1;//当前时间戳的关键帧索引
    private int mNextKeyFrameIndex = -1;//当前时间戳之后的关键帧索引

    /**
     * Half-width, in PTS units, of the window in which a key frame counts as current; it is
     * recomputed on every draw.
     */
    private long mErrorRange = 0;//误差时间
    private boolean mShowKeyFrame = true;//显示关键帧

    private Paint mPaint = new Paint();

    public VideoThumbnailView(Context context)
    {
        super(context);

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(0.5f, context));

        //加载关键帧白色
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.white_key_frame, new AllSmallTool.AsyncGetBitmapListener()
        {
            @Override
            public void completeBitmap(Bitmap bitmap)
            {
                // Markers are drawn only once both bitmaps have arrived, and each arrival triggers
                // a redraw.
                mWhiteKeyFrameBitmap = bitmap;
                invalidate();
            }
        });

        //加载关键帧红色
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.red_key_frame, new AllSmallTool.AsyncGetBitmapListener()
        {
            @Override
            public void completeBitmap(Bitmap bitmap)
            {
                mRedKeyFrameBitmap = bitmap;
                invalidate();
            }
        });
    }

    //是否显示关键帧
    public void setShowKeyFrame(boolean showKeyFrame)
    {
        mShowKeyFrame = showKeyFrame;
        invalidate();
    }

    //设置当前帧时间戳
    public void setCurrentPTS(long currentPTS)
    {
        // Reclassifies key frames immediately, which also notifies the listener and invalidates.
        mCurrentPTS = currentPTS;

        updateCurrentKeyFrameIndex();
    }
    //获取当前帧时间戳
    public long getCurrentPTS()
    {
        return mCurrentPTS;
    }

    private void updateCurrentKeyFrameIndex()
    {
        mPreKeyFrameIndex = -1;
        mCurrentKeyFrameIndex = -1;
        mNextKeyFrameIndex = -1;

        if (mKeyFramePTSs != null && mKeyFramePTSs.size() > 0 && mTotalPTS > 0)
        {
            for (int i = 0; i < mKeyFramePTSs.size(); i++)
            {
                long pts = mKeyFramePTSs.get(i);
                // The strict "<" means that with a tolerance of 0 no key frame can be current.
                // Example: width 1080px, total 10000, marker half-width 27px gives a range of 250,
                // so a key frame at 4800 is current for PTS 4551..5049.
                if (Math.abs(pts - mCurrentPTS) < mErrorRange)
                {
                    mCurrentKeyFrameIndex = i;
                    mPreKeyFrameIndex = -1;
                    mNextKeyFrameIndex = -1;
                    break;
                }
            }
        }

        if (mCurrentKeyFrameIndex == -1)
        {
            if (mKeyFramePTSs != null && mKeyFramePTSs.size() > 0 && mTotalPTS > 0)
            {
                for (int i = 0; i < mKeyFramePTSs.size(); i++)
                {
                    long pts = mKeyFramePTSs.get(i);
                    // Assumes ascending order: the previous index keeps the last earlier entry,
                    // and the first later entry ends the scan. E.g. [1000, 3000, 5000] with PTS
                    // 4000 gives previous 1 and next 2.
                    if (pts < mCurrentPTS)
                    {
                        mPreKeyFrameIndex = i;
                    }
                    else if (pts > mCurrentPTS)
                    {
                        mNextKeyFrameIndex = i;
                        break;
                    }
                }
            }
        }

        // Fires on every recompute, even when the indices did not change.
        if (mCurrentKeyFrameIndexChangedListener != null)
        {
            mCurrentKeyFrameIndexChangedListener.currentKeyFrameIndexChanged(mCurrentKeyFrameIndex, mPreKeyFrameIndex, mNextKeyFrameIndex);
        }
        invalidate();
    }
    //获取当前关键帧的索引
    public int getCurrentKeyFrameIndex()
    {
        return mCurrentKeyFrameIndex;
    }

    //设置总长度
    public void setTotalPTS(long totalPTS)
    {
        // Existing key frames are neither reclamped nor reclassified here. setKeyFramePTS clamps
        // against the total held at its call time, so the total should be set first.
        mTotalPTS = totalPTS;

        invalidate();
    }
    //设置关键帧时间戳列表
    public void setKeyFramePTS(ArrayList<Long> keyFramePTSs)
    {
        mKeyFramePTSs = keyFramePTSs;

        //过滤错误数据
        int i = 0;
        // A null list skips the loop. Negative entries become 0 and entries past the total become
        // the total, so with a total of 0 every entry becomes 0.
        while (mKeyFramePTSs != null && i < mKeyFramePTSs.size())
        {
            if (mKeyFramePTSs.get(i) < 0)
            {
                mKeyFramePTSs.set(i, 0L);
            }
            if (mKeyFramePTSs.get(i) > mTotalPTS)
            {
                mKeyFramePTSs.set(i, mTotalPTS);
            }

            i++;
        }

        updateCurrentKeyFrameIndex();

        invalidate();
    }
    //设置缩略图像
    public void setBitmapList(ArrayList<Bitmap> list)
    {
        mBitmapList = list;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (mClipRect == null)
        {
            return;
        }

        if (mBitmapList != null && mBitmapList.size() > 0)
        {
            if (mBitmapList.size() > 1)
            {
                // Slot width is rounded to the nearest pixel; e.g. width 1000 with 3 bitmaps gives
                // 333.83, which becomes 333.
                int width = (int) ((float) getWidth() / mBitmapList.size() + 0.5f);
                int height = getHeight();

                for (int i = 0; i < mBitmapList.size(); i++)
                {
                    Bitmap bitmap = mBitmapList.get(i);
                    float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                    float rectRatio = (float) width / height;

                    Rect src;
                    Rect dst = new Rect(i * width, 0, (i + 1) * width, height);
                    // A bitmap wider than its slot keeps its full height and is trimmed equally at
                    // left and right. E.g. 1920x1080 into a 100x150 slot: ratio 0.667, crop width
                    // 720, src x 600..1320. The else branch trims top and bottom instead.
                    if (bitmapRatio > rectRatio)
                    {
                        int sh = bitmap.getHeight();
                        int sl = (int) ((bitmap.getWidth() - (float)bitmap.getHeight() * rectRatio) / 2);
                        int st = 0;
                        int sr = bitmap.getWidth() - sl;
                        int sb = sh;
                        src = new Rect(sl, st, sr, sb);
                    }
                    else
                    {
                        int sw = bitmap.getWidth();
                        int sl = 0;
                        int st = (int) ((bitmap.getHeight() - (float)bitmap.getWidth() / rectRatio) / 2);
                        int sr = sw;
                        int sb = bitmap.getHeight() - st;
                        src = new Rect(sl, st, sr, sb);
                    }
                    canvas.drawBitmap(bitmap, src, dst, mPaint);
                }
            }
            else
            {
                //单张缩略图，铺满整个view
                int count = (int) ((float)getWidth() / getHeight());
                int width = (int) ((float) getWidth() / count + 0.5f);
                int height = getHeight();

                for (int i = 0; i < count; i++)
                {
                    Bitmap bitmap = mBitmapList.get(0);
                    float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                    float rectRatio = (float) width / height;

                    Rect src;
                    Rect dst = new Rect(i * width, 0, (i + 1) * width, height);
                    if (bitmapRatio > rectRatio)
                    {
                        int sh = bitmap.getHeight();
                        int sl = (int) ((bitmap.getWidth() - (float)bitmap.getHeight() * rectRatio) / 2);
                        int st = 0;
                        int sr = bitmap.getWidth() - sl;
                        int sb = sh;
                        src = new Rect(sl, st, sr, sb);
                    }
                    else
                    {
                        int sw = bitmap.getWidth();
                        int sl = 0;
                        int st = (int) ((bitmap.getHeight() - (float)bitmap.getWidth() / rectRatio) / 2);
                        int sr = sw;
                        int sb = bitmap.getHeight() - st;
                        src = new Rect(sl, st, sr, sb);
                    }
                    canvas.drawBitmap(bitmap, src, dst, mPaint);
                }
            }
        }

        //检查误差范围
        boolean needUpdateCurrentKeyFrame = mErrorRange == 0;
        // Starting tolerance of 5dp converted to PTS units; e.g. 15px over 1080px with a total of
        // 10000 gives 138.
        mErrorRange = (long) ((double) ConstraintTool.dpToPx(5, getContext()) / getWidth() * mTotalPTS);

        //画关键帧
        if (mShowKeyFrame
                && mKeyFramePTSs != null
                && mKeyFramePTSs.size() > 0
                && mTotalPTS > 0
                && mWhiteKeyFrameBitmap != null
                && mRedKeyFrameBitmap != null)
        {
            int width = getWidth();
            int height = getHeight();
            for (int i = 0; i < mKeyFramePTSs.size(); i++)
            {
                long pts = mKeyFramePTSs.get(i);
                // x is the PTS's fraction of the width. Each marker is a 2·kw by 2·kh box centered
                // at x and mid-height, so markers at 0 or at the total stick out half past the
                // edge.
                int x = (int) (width * ((double) pts / mTotalPTS));
                int y = height / 2;

                int kw, kh;
                if (mCurrentKeyFrameIndex == i)
                {
                    kw = ConstraintTool.dpToPx(11, getContext());
                    kh =  ConstraintTool.dpToPx(15, getContext());
                }
                else
                {
                    kw = ConstraintTool.dpToPx(9, getContext());
                    kh =  ConstraintTool.dpToPx(13, getContext());
                }
                // Overwritten for each marker, so after the loop the tolerance equals the last
                // marker's half-width in PTS units. It is larger when that marker is the current
                // one.
                mErrorRange = (long)((double)kw / width * mTotalPTS);

                Rect dst = new Rect(x - kw, y - kh, x + kw, y + kh);
                if (mCurrentKeyFrameIndex == i)
                {
                    Rect src = new Rect(0, 0, mRedKeyFrameBitmap.getWidth(), mRedKeyFrameBitmap.getHeight());
                    canvas.drawBitmap(mRedKeyFrameBitmap, src, dst, mPaint);
                }
                else
                {
                    Rect src = new Rect(0, 0, mWhiteKeyFrameBitmap.getWidth(), mWhiteKeyFrameBitmap.getHeight());
                    canvas.drawBitmap(mWhiteKeyFrameBitmap, src, dst, mPaint);
                }
            }
        }

        // Only after a draw that began with zero tolerance are the indices recomputed with the new
        // range and another draw requested.
        if (needUpdateCurrentKeyFrame)
        {
            updateCurrentKeyFrameIndex();
            invalidate();
        }
    }

    /**
     * Receives the current, previous and next key frame indices, each -1 when absent.
     */
    public interface CurrentKeyFrameIndexChangedListener
    {
        void currentKeyFrameIndexChanged(int currentKeyFrameIndex, int preKeyFrameIndex, int nextKeyFrameIndex);
    }
    /**
     * Public and nullable; callers assign it directly.
     */
    public CurrentKeyFrameIndexChangedListener mCurrentKeyFrameIndexChangedListener;

    /**
     * Returning false here and in onTouchEvent means touches are neither intercepted nor consumed,
     * so they go back to the parent.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionEvent)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }
}
