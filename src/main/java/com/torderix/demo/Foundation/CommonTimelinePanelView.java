/*
 * Draws a horizontally scrollable timeline of audio and video clip rows, each a
 * PeriodSelecterView, and turns the scroll position into a playback time for an
 * OnCurrentTimeChangeListener. Each row is kept in mPeriodSelecterViewList with its window start.
 * makeConstraint re-derives all pixel positions from those starts, the clip times and mDurationK
 * (pixels per second), and recomputes mMinStartPTS/mMaxEndPTS. Scroll, pinch and touch-up
 * callbacks read and write the same fields on the main thread. The touch-up path also polls
 * scrollX from a worker thread until a fling stops, then clamps and reports the final time.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.VideoThumbnailView;
import com.torderix.demo.R;

import java.util.ArrayList;

public class CommonTimelinePanelView extends ConstraintLayout {
    /**
     * Pairs a row view with the window time where its clip's zero point sits; mEndWindowPTS is
     * stored but the layout only reads mStartWindowPTS and the view's own start/end/max times.
     */
    public static class PeriodSelecterViewItem {
        public PeriodSelecterView mPeriodSelecterView; //音频或视频段落
        public long mStartWindowPTS;    //起始时间
        public long mEndWindowPTS;    //结束时间
    }

    /**
     * onCurrentTimeChange fires continuously while scrolling or relayouting;
     * onCurrentTimeDidEndChange fires once a scroll settles, after clamping, or on
     * forceListenerUpdate. Both receive progress times mDurationPTS / 10^6.
     */
    public interface OnCurrentTimeChangeListener {
        void onCurrentTimeChange(double currentTime);
        void onCurrentTimeDidEndChange(double currentTime);
    }

    /**
     * Grows in addPeriodSelecterView and resetScrollXIfNeed to cover startWindowPTS + maxTime *
     * 10^6 of every row, and is rebuilt from scratch in removePeriodSelecterView; it sets the full
     * scrollable width.
     */
    public long mDurationPTS; //总时长
    /**
     * Both bounds are recomputed on every makeConstraint as the earliest trimmed start and latest
     * trimmed end over all rows; they stay -1 when the list is empty.
     */
    public long mMinStartPTS; //最早起始时间
    public long mMaxEndPTS; //最晚结束时间
    public CommonMaskRectHorizontalScrollView mHorizontalScrollView;
    public View mCurrentTimeLineView;
    public ImageView mReplaceImageView;
    /**
     * Applied as visibility only on the next makeConstraint; setHiddenReplaceTextView changes the
     * image alpha straight away.
     */
    public boolean mHiddenReplaceTextView = false;
    public int mReplaceRid = R.mipmap.mini_delete;
    public ConstraintLayout mHorizontalContentView;
    public TimeScaleView mTimeScaleView;
    public Space mSpace;
    /**
     * When false, the last row's bottom margin drops from 10dp to 0 if that row is audio.
     */
    public boolean mShowAudioPeriodSelecterView = true;

    /**
     * Video rows are inserted at index 0, so after adding a video the first item is video; scroll
     * clamping, replace-icon placement and audio alignment all key off item 0.
     */
    public ArrayList<PeriodSelecterViewItem> mPeriodSelecterViewList = new ArrayList<>();

    /**
     * Shared tail of the add methods: registers the view, wires tap-to-edit, records the item,
     * widens mDurationPTS if needed, then relayouts and clamps the scroll.
     */
    private void addPeriodSelecterView(PeriodSelecterView periodSelecterView, long startWindowPTS, long endWindowPTS){
        int roomid = View.generateViewId();
        periodSelecterView.setId(roomid);
        this.mHorizontalContentView.addView(periodSelecterView);
        periodSelecterView.setEditable(false);

        // Tapping toggles this row's edit state; turning one row on turns every other row off, so
        // at most one row is editable from taps.
        periodSelecterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PeriodSelecterView periodView = (PeriodSelecterView)view;
                if(periodView.getEditable()){
                    periodView.setEditable(false);
                }else{
                    periodView.setEditable(true);
                    for (int i = 0; i < mPeriodSelecterViewList.size(); i++) {
                        PeriodSelecterView pview =  mPeriodSelecterViewList.get(i).mPeriodSelecterView;
                        if(pview != periodView){
                            pview.setEditable(false);
                        }
                    }
                }
            }
        });

        // Returning true consumes the long press, so a tap's onClick does not also fire after it.
        periodSelecterView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.v("FP","setOnLongClickListener");
                return true;
            }
        });

        PeriodSelecterViewItem item = new PeriodSelecterViewItem();
        item.mPeriodSelecterView = periodSelecterView;
        item.mStartWindowPTS = startWindowPTS;
        item.mEndWindowPTS = endWindowPTS;

        if (periodSelecterView.getCenterContentView() instanceof VideoThumbnailView) {
            this.mPeriodSelecterViewList.add(0, item);
        } else {
            this.mPeriodSelecterViewList.add(item);
        }
        // Example: startWindowPTS 1,000,000 and getMaxTime() 12 give 13,000,000; the duration only
        // grows here, never shrinks.
        if (item.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6) > this.mDurationPTS){
            this.mDurationPTS = (long) (item.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6));
        }

        // Layout must run before resetScrollXIfNeed, because the clamp reads
        // mMinStartPTS/mMaxEndPTS, which only makeConstraint updates.
        this.makeConstraint();
        resetScrollXIfNeed();
    }

    /**
     * Times arrive as PTS and are divided by 10^6 for the view; the window end is startWindowPTS +
     * clip length, e.g. start 0, clip 2,000,000 to 7,000,000 gives 5,000,000.
     */
    public void addAudioPeriodSelecterView(long startWindowPTS, long audioStart, long audioClipEnd, long audioDuration){
        PeriodSelecterView periodSelecterView = new PeriodSelecterView(this.getContext());
        periodSelecterView.setStartTime((float) (audioStart / Math.pow(10,6)));
        periodSelecterView.setEndTime((float) (audioClipEnd / Math.pow(10,6)));
        periodSelecterView.setMaxTime((float) (audioDuration / Math.pow(10,6)));
        periodSelecterView.setCenterContentView(new AudioWAVChartView(this.getContext()));
        addPeriodSelecterView(periodSelecterView, startWindowPTS, audioClipEnd - audioStart + startWindowPTS);
    }

    /**
     * Same conversion as the audio variant, but with a thumbnail strip as content; the resulting
     * row goes to the front of the list.
     */
    public void addVideoPeriodSelecterView(long startWindowPTS, long videoStart, long videoClipEnd, long videoDuration){
        PeriodSelecterView videoSelecterView = new PeriodSelecterView(this.getContext());
        videoSelecterView.setStartTime((float) (videoStart / Math.pow(10,6)));
        videoSelecterView.setEndTime((float) (videoClipEnd / Math.pow(10,6)));
        videoSelecterView.setMaxTime((float) (videoDuration / Math.pow(10,6)));
        videoSelecterView.setCenterContentView(new VideoThumbnailView(this.getContext()));
        addPeriodSelecterView(videoSelecterView, startWindowPTS, videoClipEnd - videoStart + startWindowPTS);
    }

    /**
     * Returns the earliest audio row in list order, or null if none; both audio lookups depend on
     * instanceof of the centre content.
     */
    public PeriodSelecterView firstAudioPeriodSelecterView(){
        for (int i = 0; i < mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterView periodSelecterView =  mPeriodSelecterViewList.get(i).mPeriodSelecterView;
            if (periodSelecterView.getCenterContentView() instanceof AudioWAVChartView) {
                return periodSelecterView;
            }
        }
        return null;
    }

    public AudioWAVChartView firstAudioWAVChartView(){
        for (int i = 0; i < mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterView periodSelecterView =  mPeriodSelecterViewList.get(i).mPeriodSelecterView;
            PeriodContentView periodContentView = periodSelecterView.getCenterContentView();
            if (periodContentView instanceof AudioWAVChartView) {
                return (AudioWAVChartView) periodContentView;
            }
        }
        return null;
    }

    /**
     * Returns null on an empty list; otherwise item 0, which is the most recently added video when
     * any video exists.
     */
    public PeriodSelecterView firstPeriodSelecterView(){
        if(mPeriodSelecterViewList.size() == 0){
            return null;
        }
        return mPeriodSelecterViewList.get(0).mPeriodSelecterView;
    }

    public VideoThumbnailView firstVideoThumbnailView(){
        for (int i = 0; i < mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterView periodSelecterView =  mPeriodSelecterViewList.get(i).mPeriodSelecterView;
            PeriodContentView periodContentView = periodSelecterView.getCenterContentView();
            if (periodContentView instanceof VideoThumbnailView) {
                return (VideoThumbnailView) periodContentView;
            }
        }
        return null;
    }

    /**
     * Lets a caller push the current time as a settled value without any scroll.
     */
    public void forceListenerUpdate() {
        if(mListener != null){
            double progress = this.getProgress();
            mListener.onCurrentTimeDidEndChange(progress * (mDurationPTS / Math.pow(10,6)));
        }
    }

    public int getAudioPeriodSelecterViewCount() {
        int count = 0;
        for (int i = 0; i < mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterView periodSelecterView =  mPeriodSelecterViewList.get(i).mPeriodSelecterView;
            if (periodSelecterView.getCenterContentView() instanceof AudioWAVChartView) {
               count++;
            }
        }
        return count;
    }

    public long getDurationPTS() {
        return mDurationPTS;
    }

    public long getMaxEndPTS() {  return mMaxEndPTS;    }

    public long getMinStartPTS() {
        return mMinStartPTS;
    }

    /**
     * Full content width divided by a 30dp tile width; e.g. 10 s at mDurationK 90 px with 30dp =
     * 90 px gives 10.
     */
    public int getNumberOfThumbnail(){
        return (int) (mDurationPTS/Math.pow(10,6) * mDurationK / ConstraintTool.dpToPx(30,getContext()));
    }

    public int getPeriodSelecterViewCount() {
        return mPeriodSelecterViewList.size();
    }

    public ArrayList<PeriodSelecterViewItem> getPeriodSelecterViewList() {
        return mPeriodSelecterViewList;
    }

    /**
     * Example: mDurationPTS 10,000,000 and mDurationK 90 give totalWidth 900; scrollX 450 gives
     * 0.5. With mDurationPTS 0 the width is 0.
     */
    public float getProgress(){
        int totalWidth = (int) (mDurationPTS / Math.pow(10,6) * mDurationK);
        return (float)(mHorizontalScrollView.getScrollX()) / (float)totalWidth;
    }

    /**
     * Shows elapsed time from the earliest trimmed start over the total trimmed span.
     */
    public String getProgressTimeString(){
        double triminStartPTS = mMinStartPTS / Math.pow(10,6);
        double triminEndPTS = (mMaxEndPTS - mMinStartPTS) / Math.pow(10,6);
        double proportion = getProgress();
        // Example: duration 10 s, progress 0.5, mMinStartPTS 2,000,000 and mMaxEndPTS 8,000,000
        // give 5 - 2 = 3 elapsed over a 6 s span; both are truncated to whole seconds before
        // formatting.
        long elapsedSeconds = (long) (proportion * (mDurationPTS / Math.pow(10,6) ) - triminStartPTS );
        return  AllSmallTool.second2String(elapsedSeconds) + "/" + AllSmallTool.second2String((long) triminEndPTS);
    }

    public int getVideoPeriodSelecterViewCount() {
        int count = 0;
        for (int i = 0; i < mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterView periodSelecterView =  mPeriodSelecterViewList.get(i).mPeriodSelecterView;
            if (periodSelecterView.getCenterContentView() instanceof VideoThumbnailView) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the fixed children once: the scroll view holding a content layout (replace icon, time
     * scale, spacer, and later the rows), plus the white current-time line laid over it. Listeners
     * are attached before the first makeConstraint.
     */
    public CommonTimelinePanelView(Context context) {
        super(context);

        mHorizontalScrollView = new CommonMaskRectHorizontalScrollView(context);
        mHorizontalScrollView.setId(View.generateViewId());
        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);

        // Children of the scroll view cannot take focus.
        mHorizontalScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mHorizontalScrollView.mTimelinePanelView = this;
        this.addView(mHorizontalScrollView);

        // Clamps each scroll to the trimmed range of item 0 only; other rows never limit the
        // scroll here.
        mHorizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(mPeriodSelecterViewList == null || mPeriodSelecterViewList.size() == 0){
                    return;
                }
                PeriodSelecterViewItem item = mPeriodSelecterViewList.get(0);
                long itemStartTime = (long) (item.mStartWindowPTS + item.mPeriodSelecterView.getStartTime() * Math.pow(10,6));
                long itemEndTime = (long) (item.mStartWindowPTS + item.mPeriodSelecterView.getEndTime() * Math.pow(10,6));
                // Example: item 0 with window start 0, start time 2 and end time 8 in a 10 s
                // duration gives the range 0.2 to 0.8.
                float startProgress = (float) (itemStartTime) / mDurationPTS;
                float endProgress = (float) (itemEndTime) / mDurationPTS;

                // setProgress nulls the listener while it scrolls, so the nested scroll callback
                // it triggers clamps silently, and only this outer call reports the clamped time.
                if(getProgress() < startProgress){
                    setProgress(startProgress);
                }
                if(getProgress() > endProgress){
                    setProgress(endProgress);
                }

                if(mListener != null){
                    double progress = getProgress();
                    mListener.onCurrentTimeChange(progress * (mDurationPTS / Math.pow(10,6)));
                }
            }
        });

        // Handles pinch zoom only; single-finger events are left to the scroll view's own
        // scrolling.
        mHorizontalScrollView.mOnTouchEventListener = new CommonMaskRectHorizontalScrollView.TouchEventListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                //多指（>=2）则进行缩放，每次缩放后重新布局
                if (event.getPointerCount() > 1) {
                    // The start points carry over between moves, so each move scales by the ratio
                    // since the previous move rather than since the gesture began.
                    mEndPoint0 = new PointF(event.getX(0), event.getY(0));
                    mEndPoint1 = new PointF(event.getX(1), event.getY(1));
                    //如果开始点中的任意一个为null，即为初始状态
                    if (mStartPoint0 == null || mStartPoint1 == null) {
                        //设置初始距离
                        mStartPoint0 = mEndPoint0;
                        mStartPoint1 = mEndPoint1;
                        mD1 = (float) Math.sqrt((mStartPoint0.x - mStartPoint1.x) * (mStartPoint0.x - mStartPoint1.x)
                                + (mStartPoint0.y - mStartPoint1.y) * (mStartPoint0.y - mStartPoint1.y));
                    }
                    // getAction() carries pointer index bits for secondary pointers, so
                    // pointer-down and pointer-up land in default and reset the pinch state.
                    switch (event.getAction()) {
                        default:
                            resetData();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //两根手指移动，开始缩放
                            mD2 = (float) Math.sqrt((mEndPoint0.x - mEndPoint1.x) * (mEndPoint0.x - mEndPoint1.x)
                                    + (mEndPoint0.y - mEndPoint1.y) * (mEndPoint0.y - mEndPoint1.y));
                            //算出两点距离，并赋予scale，最后重绘
                            float scale = mD2 / mD1;
                            // Example: distances 100 then 150 give scale 1.5, so mDurationK 90
                            // becomes 135; it never goes below 20dp in pixels.
                            mDurationK = mDurationK * scale;
                            if(mDurationK < ConstraintTool.dpToPx(20, getContext())){
                                mDurationK = ConstraintTool.dpToPx(20, getContext());
                            }
                            // Relayout resizes every row, the time scale and the spacer for the
                            // new scale, and reports onCurrentTimeChange at the same scroll
                            // offset.
                            makeConstraint();
                            mStartPoint0 = mEndPoint0;
                            mStartPoint1 = mEndPoint1;
                            mD1 = mD2;
                            break;
                        // ACTION_UP deliberately falls through to ACTION_CANCEL so both end by
                        // clearing the pinch points.
                        case MotionEvent.ACTION_UP:
                            invalidate();
                        case MotionEvent.ACTION_CANCEL:
                            resetData();
                            break;
                    }
                }
            }
        };

        // After the finger lifts, a fling may keep scrolling, so the settled time is reported only
        // once scrollX stops moving.
        mHorizontalScrollView.mTouchUpListener = new CommonMaskRectHorizontalScrollView.TouchUpListener() {
            @Override
            public void touchUp() {
                mLastOffsetX = mHorizontalScrollView.getScrollX();
                // The worker samples scrollX every 100 ms and loops while two samples differ;
                // mLastOffsetX is the shared last sample.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        do {
                            mLastOffsetX = mHorizontalScrollView.getScrollX();

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (Math.abs(mLastOffsetX -mHorizontalScrollView.getScrollX()) > 0.000001);
                            // Listener call and clamping run back on the main thread, since they
                            // touch views.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mListener != null){
                                        double progress = getProgress();
                                        mListener.onCurrentTimeDidEndChange(progress * (mDurationPTS / Math.pow(10,6)));
                                    }
                                    resetScrollXIfNeed();
                                }
                            },10);

                    }
                }).start();
            }
        };

        mCurrentTimeLineView = new View(context);
        mCurrentTimeLineView.setId(View.generateViewId());
        mCurrentTimeLineView.setBackgroundColor(0xffffffff);
        addView(mCurrentTimeLineView);

        // Holds every row plus the time scale, replace icon and spacer, and is the only child of
        // the scroll view.
        this.mHorizontalContentView = new ConstraintLayout(context);
        this.mHorizontalContentView.setId(View.generateViewId());
        mHorizontalScrollView.addView(this.mHorizontalContentView);

        // Tapping empty timeline space leaves every row non-editable.
        mHorizontalContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < mPeriodSelecterViewList.size(); i++) {
                    PeriodSelecterView pview =  mPeriodSelecterViewList.get(i).mPeriodSelecterView;
                    pview.setEditable(false);
                }
            }
        });

        // Initial bitmap uses the default mReplaceRid; setReplaceRid loads another into the same
        // view.
        this.mReplaceImageView = new ImageView(context);
        this.mReplaceImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(),mReplaceRid,this.mReplaceImageView);
        this.mHorizontalContentView.addView(this.mReplaceImageView);

        this.mTimeScaleView = new TimeScaleView(context);
        this.mTimeScaleView.setId(View.generateViewId());
        this.mHorizontalContentView.addView(this.mTimeScaleView);


        this.mSpace = new Space(context);
        this.mSpace.setId(View.generateViewId());
        this.mHorizontalContentView.addView(this.mSpace);

        makeConstraint();
    }

    /**
     * Alpha 0 hides the image but keeps its layout space until makeConstraint switches visibility
     * to GONE.
     */
    public void setHiddenReplaceTextView(boolean hidden){
        this.mHiddenReplaceTextView = hidden;
        if(hidden){
            this.mReplaceImageView.setImageAlpha(0);
        }else {
            this.mReplaceImageView.setImageAlpha(255);
        }
    }

    public void setReplaceRid(int replaceRid){
        this.mReplaceRid = replaceRid;
        AllSmallTool.asyncSetImageBitmap(this.getResources(), replaceRid,this.mReplaceImageView);
    }

    /**
     * The listener is detached during relayout so changing row visibility does not report a time
     * change.
     */
    public void setShowAudioPeriodSelecterView(boolean showAudioPeriodSelecterView) {
        mShowAudioPeriodSelecterView = showAudioPeriodSelecterView;
        OnCurrentTimeChangeListener listener = this.mListener;
        this.mListener = null;
        makeConstraint();
        this.mListener = listener;
    }

    /**
     * Pixels per second of timeline. A field initializer runs after super(context), so
     * getContext() is already set; pinch zoom changes it with a 20dp floor.
     */
    public double mDurationK = ConstraintTool.dpToPx(30,getContext());
    /**
     * Rebuilds all layout from current state: first the panel's two direct children, then every
     * row, the time scale, replace icon and spacer inside the content view. It also recomputes
     * mMinStartPTS/mMaxEndPTS and reports the current time to the listener, so callers that must
     * stay silent detach the listener first.
     */
    public void makeConstraint(){
        //容纳PeriodSelecterView ConstraintContentView
        ConstraintSet set1 = new ConstraintSet();
        // Scroll view: left, right, top and bottom tied to the panel with no margin, plus
        // WRAP_CONTENT.
        set1.connect(mHorizontalScrollView.getId(), ConstraintLayout.LayoutParams.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.LEFT,0);
        set1.connect(mHorizontalScrollView.getId(), ConstraintLayout.LayoutParams.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.RIGHT,0);
        set1.constrainWidth(mHorizontalScrollView.getId(),ConstraintLayout.LayoutParams.WRAP_CONTENT);
        set1.connect(mHorizontalScrollView.getId(),ConstraintLayout.LayoutParams.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.TOP, 0);
        set1.connect(mHorizontalScrollView.getId(),ConstraintLayout.LayoutParams.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.BOTTOM, 0);

        // Current-time line: 2dp, top offset 25dp, bottom offset 5dp, plus the panel id.
        set1.centerHorizontally(this.mCurrentTimeLineView.getId(), ConstraintLayout.LayoutParams.PARENT_ID);
        set1.constrainWidth(this.mCurrentTimeLineView.getId(), ConstraintTool.dpToPx(2 , getContext()));
        set1.connect(this.mCurrentTimeLineView.getId(), ConstraintLayout.LayoutParams.TOP,  ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.TOP,  ConstraintTool.dpToPx(25 , getContext()));
        set1.connect(this.mCurrentTimeLineView.getId(), ConstraintLayout.LayoutParams.BOTTOM,  ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.BOTTOM,  ConstraintTool.dpToPx(5 , getContext()));


        set1.applyTo(this);
        setConstraintSet(null);
        int windowW = ConstraintTool.getWindowWidth(this.getContext() );

        // The content view uses FrameLayout params because it is the child of the scroll view:
        // wrap width so it can be wider than the screen, full height.
        FrameLayout.LayoutParams contentlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
        this.mHorizontalContentView.setLayoutParams(contentlp);

        ConstraintSet set2 = new ConstraintSet();
        // Resetting to -1 marks the bounds unset; the first row fills them, later rows widen them.
        this.mMinStartPTS = -1;
        this.mMaxEndPTS = -1;

        for (int i = 0; i < this.mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterViewItem item = this.mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView =  item.mPeriodSelecterView;
            boolean isAudioWAVChartView = periodSelecterView.getCenterContentView() instanceof AudioWAVChartView;
            float leftToPercent = (float) (item.mStartWindowPTS  / Math.pow(10,6));
            float rightToPercent = (float) item.mPeriodSelecterView.getMaxTime();


            if(this.mMinStartPTS >= 0){
                // A row's trimmed start is window start + start time * 10^6; e.g. window 1,000,000
                // and start time 2 give 3,000,000.
                if(item.mStartWindowPTS + periodSelecterView.getStartTime() * Math.pow(10,6) < this.mMinStartPTS){
                    this.mMinStartPTS = (long) (item.mStartWindowPTS + periodSelecterView.getStartTime() * Math.pow(10,6));
                }
            }else {
                this.mMinStartPTS = (long) (item.mStartWindowPTS + periodSelecterView.getStartTime() * Math.pow(10,6));
            }

            if(this.mMaxEndPTS >= 0){
                if(item.mStartWindowPTS + periodSelecterView.getEndTime() * Math.pow(10,6) > this.mMaxEndPTS){
                    this.mMaxEndPTS = (long) (item.mStartWindowPTS + periodSelecterView.getEndTime() * Math.pow(10,6));
                }
            }else {
                this.mMaxEndPTS = (long) (item.mStartWindowPTS + periodSelecterView.getEndTime() * Math.pow(10,6));
            }

            // Every x position is shifted by half the window width, so at scrollX = t * mDurationK
            // time t is half a window width in from the viewport's left edge; the drag-handle
            // width is taken off so the handle sits outside the clip.
            int leftOffset = windowW  / 2 - mPeriodSelecterViewList.get(i).mPeriodSelecterView.getDdragWidth();
            // Example: windowW 1080, drag width 20, start 2 s, mDurationK 90 give 180 + 540 - 20 =
            // 700 px.
            set2.connect(periodSelecterView.getId(), ConstraintLayout.LayoutParams.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.LEFT, (int) (leftToPercent * mDurationK + leftOffset));
            // Width covers the whole clip (max time), not just the trimmed part, plus a handle on
            // each side; max time 10 at mDurationK 90 gives 900 + 40 = 940 px.
            set2.constrainWidth(periodSelecterView.getId(),  mPeriodSelecterViewList.get(i).mPeriodSelecterView.getDdragWidth() * 2 +(int) (rightToPercent * mDurationK));

            int topPadding;
            // Rows stack vertically in list order: the first 30dp below the top, each later row
            // 5dp below the previous one.
            if (i == 0){
                topPadding = ConstraintTool.dpToPx(30,getContext());
                set2.connect(periodSelecterView.getId(), ConstraintLayout.LayoutParams.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.TOP, topPadding);
            }else{
                ViewGroup  preView = this.mPeriodSelecterViewList.get(i - 1).mPeriodSelecterView;
                topPadding = ConstraintTool.dpToPx(5,getContext());
                set2.connect(periodSelecterView.getId(), ConstraintLayout.LayoutParams.TOP, preView.getId(), ConstraintLayout.LayoutParams.BOTTOM, topPadding);
            }

            // The last row is also tied to the bottom, 10dp, or 0dp when it is an audio row that
            // is hidden.
            if(i == (this.mPeriodSelecterViewList.size() - 1)){
                if (!mShowAudioPeriodSelecterView && isAudioWAVChartView) {
                    set2.connect(periodSelecterView.getId(), ConstraintLayout.LayoutParams.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
                } else {
                    set2.connect(periodSelecterView.getId(), ConstraintLayout.LayoutParams.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.BOTTOM, ConstraintTool.dpToPx(10,getContext()));
                }
            }else {
                ViewGroup  nextView = this.mPeriodSelecterViewList.get(i + 1).mPeriodSelecterView;
                if (mShowAudioPeriodSelecterView) {
                    set2.connect(periodSelecterView.getId(), ConstraintLayout.LayoutParams.BOTTOM, nextView.getId(), ConstraintLayout.LayoutParams.TOP, ConstraintTool.dpToPx(5,getContext()));
                } else {
                    set2.connect(periodSelecterView.getId(), ConstraintLayout.LayoutParams.BOTTOM, nextView.getId(), ConstraintLayout.LayoutParams.TOP, ConstraintTool.dpToPx(5,getContext()));
                }
            }

            // Audio rows get 0 when audio rows are hidden; every other row gets 1.
            if(isAudioWAVChartView && !mShowAudioPeriodSelecterView){
                set2.setVerticalWeight(periodSelecterView.getId(), 0);
            } else {
                set2.setVerticalWeight(periodSelecterView.getId(), 1);
            }
        }

        // The time scale covers only the trimmed span of all rows, not mDurationPTS.
        this.mTimeScaleView.setDurationUs(mMaxEndPTS - mMinStartPTS);

        double min = (double) mMinStartPTS / Math.pow(10,6);
        double max = (double) (mMaxEndPTS - mMinStartPTS) / Math.pow(10,6);
        // Same half-window shift as the rows, minus the scale's side margins so its tick area
        // lines up with row times.
        int minOffsetX = (int)(windowW / 2 - this.mTimeScaleView.getLeftRightMargins());
        int offsetX = (int) (min * mDurationK);
        set2.connect(this.mTimeScaleView.getId(), ConstraintLayout.LayoutParams.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.LEFT, offsetX + minOffsetX);
        // Example: span 6 s at mDurationK 90 with 10 px margins gives 540 + 20 = 560 px wide.
        set2.constrainWidth(this.mTimeScaleView.getId(), (int)(max * mDurationK + 2 * this.mTimeScaleView.getLeftRightMargins()));
        set2.connect(this.mTimeScaleView.getId(), ConstraintLayout.LayoutParams.TOP,  ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.TOP,  0);
        set2.constrainHeight(this.mTimeScaleView.getId(), ConstraintTool.dpToPx(20, getContext()));


        // The replace icon needs a first row to reference, so it is placed only when at least one
        // row exists: 20 px left of the time scale and 16dp square.
        if(this.mPeriodSelecterViewList != null && this.mPeriodSelecterViewList.size() > 0){
            PeriodSelecterViewItem firstItem = this.mPeriodSelecterViewList.get(0);
            set2.connect(this.mReplaceImageView.getId(), ConstraintLayout.LayoutParams.RIGHT, this.mTimeScaleView.getId(), ConstraintLayout.LayoutParams.LEFT, 20);
            set2.constrainWidth(this.mReplaceImageView.getId(), ConstraintTool.dpToPx(16, getContext()));
            set2.centerVertically(this.mReplaceImageView.getId(), firstItem.mPeriodSelecterView.getId());
            set2.constrainHeight(this.mReplaceImageView.getId(), ConstraintTool.dpToPx(16, getContext()));
        }

        // Spacer copies the time scale's offset and width, and also takes a minOffsetX right
        // margin, adding room after the span.
        set2.connect(this.mSpace.getId(), ConstraintLayout.LayoutParams.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.LEFT, offsetX + minOffsetX);
        set2.connect(this.mSpace.getId(), ConstraintLayout.LayoutParams.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.RIGHT, minOffsetX);

        set2.constrainWidth(this.mSpace.getId(), (int) (max * mDurationK + 2 * this.mTimeScaleView.getLeftRightMargins()));
        set2.connect(this.mSpace.getId(), ConstraintLayout.LayoutParams.TOP,  ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.TOP,  0);
        set2.constrainHeight(this.mSpace.getId(), ConstraintTool.dpToPx(20, getContext()));

        set2.applyTo(this.mHorizontalContentView);

        // Reports the time at the current scroll offset, which now maps to a new time when
        // mDurationK changed.
        if (this.mListener != null) {
            double progress = getProgress();
            this.mListener.onCurrentTimeChange(progress * (mDurationPTS / Math.pow(10,6)));
        }
        if (this.mHiddenReplaceTextView) {
            this.mReplaceImageView.setVisibility(GONE);
        } else {
            this.mReplaceImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Pinch state: the two finger positions and their distances from the last move; -1 and null
     * mean no pinch in progress.
     */
    public float mD1 = -1,mD2 = -1;
    public PointF mStartPoint0 = null,mStartPoint1 = null,mEndPoint0 = null,mEndPoint1 = null;
    /**
     * Clearing the start points makes the next two-finger event re-take its baseline distance.
     */
    public void resetData(){
        mStartPoint0 = null;
        mStartPoint1 = null;
        mD1 = -1;
        mEndPoint0 = null;
        mEndPoint1 = null;
        mD2 = -1;
    }

    public int mLastOffsetX = 0;

    /**
     * First moves every audio row so its trimmed start lines up with item 0's trimmed start, and
     * writes that start into layer 1 of WindowInfo. Then, if the current time lies outside the
     * span from mMinStartPTS to mMaxEndPTS, scrolls to the nearer bound and reports the settled
     * time.
     */
    public void resetScrollXIfNeed(){
        boolean moved = false;
        for (int i = 0; i < this.mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterViewItem item = this.mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView =  item.mPeriodSelecterView;
            if (periodSelecterView.getCenterContentView() instanceof AudioWAVChartView) {
                // Example: item 0 window 0, start time 2 s; audio start time 5 s gives -3,000,000,
                // so the audio's trimmed start also falls at 2 s. When item 0 is itself audio the
                // value comes out unchanged.
                long oldStart = item.mStartWindowPTS;
                item.mStartWindowPTS = (long) (mPeriodSelecterViewList.get(0).mStartWindowPTS + mPeriodSelecterViewList.get(0).mPeriodSelecterView.getStartTime() * Math.pow(10,6) - Math.pow(10,6) * periodSelecterView.getStartTime());
                if (oldStart != item.mStartWindowPTS) {
                    moved = true;
                }
                if (item.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6) > this.mDurationPTS){
                    this.mDurationPTS = (long) (item.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6));
                }

                // Only set when layer 1 exists; otherwise the new start stays on the item alone.
                LayerInfo audioLayer = WindowInfo.shareWindowInfo().getLayerInfo(1);
                if (audioLayer != null) {
                    audioLayer.mWindowStartPTS = item.mStartWindowPTS;
                }
            }
        }

        // When a row moved above, layout is rebuilt silently so the bounds compared here are
        // current.
        if (moved) {
            OnCurrentTimeChangeListener listener = this.mListener;
            this.mListener = null;
            makeConstraint();
            this.mListener = listener;
        }
        double progress = this.getProgress();
        if(mDurationPTS / Math.pow(10,6) * progress < mMinStartPTS / Math.pow(10,6)){
            // scrollX = mMinStartPTS / 10^6 * mDurationK; e.g. 2 s at 90 px per second scrolls to
            // 180.
            int scrollX = (int) (mMinStartPTS / Math.pow(10,6) * mDurationK);
            mHorizontalScrollView.scrollTo(scrollX,0);
            if(mListener != null){
                mListener.onCurrentTimeDidEndChange(mDurationPTS / Math.pow(10,6) * this.getProgress());
            }
        }else if(mDurationPTS / Math.pow(10,6) * this.getProgress() > mMaxEndPTS / Math.pow(10,6)){
            int scrollX = (int) (mMaxEndPTS / Math.pow(10,6) * mDurationK);
            mHorizontalScrollView.scrollTo(scrollX,0);
            if(mListener != null){
                mListener.onCurrentTimeDidEndChange(mDurationPTS / Math.pow(10,6) * this.getProgress());
            }
        }
    }

    /**
     * Indexes outside the list are ignored for removal, yet mDurationPTS is still rebuilt; on an
     * empty list it becomes 0.
     */
    public void removePeriodSelecterView(int index){
        if(index >= 0 && index < this.mPeriodSelecterViewList.size()){
            mHorizontalContentView.removeView(this.mPeriodSelecterViewList.get(index).mPeriodSelecterView);
            this.mPeriodSelecterViewList.remove(index);
            makeConstraint();
        }

        // Rebuilt as the latest window start + max time * 10^6 over remaining rows, so removing
        // the longest row can shrink it.
        mDurationPTS = 0;
        for (int i = 0; i < this.mPeriodSelecterViewList.size(); i++) {
            PeriodSelecterViewItem item = this.mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView =  item.mPeriodSelecterView;
            if (item.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6) >mDurationPTS){
                mDurationPTS = (long) (item.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6));
            }
        }
    }

    public void setOnCurrentTimeChangeListener(OnCurrentTimeChangeListener l) {
        this.mListener = l;
    }

    /**
     * Takes progress as a fraction of mDurationPTS; e.g. 0.5 with a 900 px total width scrolls to
     * 450. The listener is detached so scrolling this way reports nothing.
     */
    public void setProgress(float progress){
        int totalWidth = (int) (mDurationPTS / Math.pow(10,6) * mDurationK);
        int scrollX = (int)(totalWidth * progress);
        OnCurrentTimeChangeListener listener = this.mListener;
        this.mListener = null;
        mHorizontalScrollView.scrollTo(scrollX,0);
        this.mListener = listener;
    }

    /**
     * Single listener slot; several methods null it briefly to keep calls silent, then put it
     * back.
     */
    public OnCurrentTimeChangeListener mListener;
}
