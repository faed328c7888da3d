/*
 * Builds a horizontally scrolling multi-track timeline where the scroll offset stands for playback
 * time. A fixed white line stays centered over the panel while a content layout slides under it at
 * mDurationK pixels per second, padded by about half the window width on each side. Tracks are
 * PeriodSelecterView instances wrapping either a VideoThumbnailView or an AudioWAVChartView.
 * Adding one inserts it into mPeriodSelecterViewList (video tracks at the front), grows
 * mDurationPTS and calls makeConstraint, which lays tracks out as a vertical chain, realigns audio
 * tracks to the first track and recomputes the trimmed range mMinStartPTS..mMaxEndPTS. Scrolling
 * reports the current time in seconds to the listener, and after a touch ends a polling thread
 * waits for the fling to stop before resetScrollXIfNeed clamps the position into that range.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Audio.MaskRectHorizontalScrollView;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.VideoThumbnailView;

import java.util.ArrayList;

/**
 * Holds the scroll view and the center time line as direct children and does all layout in code
 * through ConstraintSet; PTS values are divided by 10^6 to get the seconds that mDurationK turns
 * into pixels.
 */
public class TimelinePanelView extends ConstraintLayout{

    //region 私有变量
    private OnCurrentTimeChangeListener mListener;
    /**
     * Its scrollX is the timeline position: scrollX divided by mDurationK is the current time in
     * seconds.
     */
    private MaskRectHorizontalScrollView mHorizontalScrollView;                                     //容器
    private ConstraintLayout mHorizontalContentView;                                                //内容容器
    private View mCurrentTimeLineView;                                                              //当前时间指示线
    /**
     * Set by makeConstraint to the smallest mStartWindowPTS plus trimmed start over every track,
     * not only video ones; -1 while the list is empty.
     */
    private long mMinStartPTS;                                                                      //最早的背景轨道开始时间
    /**
     * Set by makeConstraint to the largest mStartWindowPTS plus trimmed end over every track; -1
     * while the list is empty.
     */
    private long mMaxEndPTS;                                                                        //最晚的背景轨道结束时间

    /**
     * Ruler laid out 20dp high at the top of the content, spanning mMinStartPTS to mMaxEndPTS.
     */
    private TimeScaleView mTimeScaleView;
    /**
     * Invisible view with the ruler's span plus a right margin, which stretches the WRAP_CONTENT
     * content past the ruler's end.
     */
    private Space mSpace;
    /**
     * Video tracks are inserted at index 0 and others appended, so index 0 is the newest video
     * track whenever one exists; several methods treat index 0 as the reference track.
     */
    private ArrayList<PeriodSelecterViewItem> mPeriodSelecterViewList = new ArrayList<PeriodSelecterViewItem>();
    /**
     * Largest mStartWindowPTS plus getMaxTime()*10^6 over the tracks, i.e. the end of the furthest
     * untrimmed media; it only grows when adding and is rebuilt from scratch on removal.
     */
    private long mDurationPTS;                                                                       //视频总时常
    /**
     * Pixels per second, and so the zoom level; every position calculation reads it. The
     * initializer can call getContext() because field initializers run after super(context)
     * returns.
     */
    public double mDurationK = ConstraintTool.dpToPx(30,getContext());                                //每秒对应的像素宽度（30dp）
    //endregion

    //region 公共方法
    public long getDurationPTS() {return mDurationPTS;}
    public long getMinStartPTS(){return mMinStartPTS;}
    public long getMaxEndPTS(){return mMaxEndPTS;}
    public void setOnCurrentTimeChangeListener(OnCurrentTimeChangeListener listener){mListener = listener;}
    /**
     * With the default scale the two dpToPx(30) factors cancel, so a 12.5 s duration gives 12
     * frames after truncation; doubling mDurationK doubles the count.
     */
    public int getNumberOfThumbnail(){return (int)(getDurationPTS() / Math.pow(10,6) * mDurationK / ConstraintTool.dpToPx(30,getContext()));}     //预览帧个数（30就是预览帧的大小）
    public ArrayList<PeriodSelecterViewItem> getPeriodSelecterViewList(){return mPeriodSelecterViewList;}
    public int getPeriodSelecterViewCount(){return mPeriodSelecterViewList.size();}
    /**
     * Classifies tracks by the runtime type of getCenterContentView(); a track holding neither
     * type is counted by neither this method nor the audio one.
     */
    public int getVideoPeriodSelecterViewCount(){
        int count = 0;
        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
            PeriodSelecterViewItem item = mPeriodSelecterViewList.get(i);
            if (item.mPeriodSelecterView.getCenterContentView() instanceof VideoThumbnailView){
                count+=1;
            }
        }
        return count;
    }
    public int getAudioPeriodSelecterViewCount(){
        int count = 0;
        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
            PeriodSelecterViewItem item = mPeriodSelecterViewList.get(i);
            if (item.mPeriodSelecterView.getCenterContentView() instanceof AudioWAVChartView){
                count+=1;
            }
        }
        return count;
    }
    //添加时间选择视图
    private void addPeriodSelecterView(PeriodSelecterView periodSelecterView,long startWindowPTS,long endWindowPTS){
        // ConstraintSet addresses views by id, so the id must exist before makeConstraint
        // constrains this view.
        periodSelecterView.setId(View.generateViewId());
        mHorizontalContentView.addView(periodSelecterView);
        periodSelecterView.setEditable(false);

        periodSelecterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PeriodSelecterView periodSelecterView = (PeriodSelecterView)v;
                // Tapping toggles edit state; turning one track on turns every other listed track
                // off, so taps leave at most one track editable.
                if (periodSelecterView.getEditable()) {
                    periodSelecterView.setEditable(false);
                } else {
                    periodSelecterView.setEditable(true);

                    for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
                        PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
                        PeriodSelecterView freePeriodSelecterView = periodSelecterViewItem.mPeriodSelecterView;

                        if (freePeriodSelecterView != periodSelecterView) {
                            freePeriodSelecterView.setEditable(false);
                        }
                    }
                }
            }
        });

        // Returning true consumes the long press, so holding a track does not also fire the click
        // toggle.
        periodSelecterView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.v("FP","setOnLongClickListener");
                return true;
            }
        });

        PeriodSelecterViewItem periodSelecterViewItem = new PeriodSelecterViewItem();
        periodSelecterViewItem.mPeriodSelecterView = periodSelecterView;
        periodSelecterViewItem.mStartWindowPTS = startWindowPTS;
        periodSelecterViewItem.mEndWindowPTS = endWindowPTS;

        // Putting video first keeps a video track at index 0, which audio alignment and scroll
        // clamping use as the reference.
        if (periodSelecterView.getCenterContentView() instanceof VideoThumbnailView){
            mPeriodSelecterViewList.add(0,periodSelecterViewItem);
        }else {
            mPeriodSelecterViewList.add(periodSelecterViewItem);
        }

        // Uses the full media length, not the trimmed end: window start 2,000,000 with a 10 s max
        // time gives 12,000,000.
        if (periodSelecterViewItem.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6) > mDurationPTS){
            mDurationPTS = (long) (periodSelecterViewItem.mStartWindowPTS + periodSelecterView.getMaxTime() * Math.pow(10,6));
        }

        // Layout must run before the clamp, because resetScrollXIfNeed reads the mMinStartPTS and
        // mMaxEndPTS that makeConstraint just computed.
        makeConstraint();
        resetScrollXIfNeed();
    }
    //删除时间选择视图
    public void removePeriodSelecterView(int index){
        // An out-of-range index removes nothing, but the duration below is still recomputed.
        if (index >= 0 && index < mPeriodSelecterViewList.size()){
            PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(index);
            mHorizontalContentView.removeView(periodSelecterViewItem.mPeriodSelecterView);
            mPeriodSelecterViewList.remove(index);
            makeConstraint();
        }

        // Rebuilds the duration from the remaining tracks with the same formula as
        // addPeriodSelecterView; an empty list leaves it at 0.
        mDurationPTS = 0;
        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1) {
            PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
            if (periodSelecterViewItem.mStartWindowPTS + periodSelecterViewItem.mPeriodSelecterView.getMaxTime() * Math.pow(10,6) > mDurationPTS){
                mDurationPTS = (long) (periodSelecterViewItem.mStartWindowPTS + periodSelecterViewItem.mPeriodSelecterView.getMaxTime() * Math.pow(10,6));
            }
        }
    }
    //添加视频选择视图
    public void addVideoPeriodSelecterView(long startWindowPTS, long startPTS, long endPTS, long maxPTS){
        // startPTS and endPTS trim the source and maxPTS is its full length, all converted to
        // seconds for the view; the window end is start plus trimmed length, e.g. window 0 with
        // trim 1,000,000..4,000,000 gives end 3,000,000.
        PeriodSelecterView periodSelecterView = new PeriodSelecterView(getContext());
        periodSelecterView.setStartTime((float)(startPTS/Math.pow(10,6)));
        periodSelecterView.setEndTime((float)(endPTS/Math.pow(10,6)));
        periodSelecterView.setMaxTime((float)(maxPTS/Math.pow(10,6)));

        VideoThumbnailView videoThumbnailView = new VideoThumbnailView(getContext());
        periodSelecterView.setCenterContentView(videoThumbnailView);

        addPeriodSelecterView(periodSelecterView,startWindowPTS,startWindowPTS + (endPTS - startPTS));
    }
    //添加音频选择视图
    public void addAudioPeriodSelecterView(long windowStartPTS, long startPTS, long endPTS,long maxTime){
        // Needs at least one listed track, since it reads index 0. Places the audio so its trimmed
        // start lines up with the first track's trimmed start: first window 0 with start 2 s and
        // audio startPTS 5,000,000 gives -3,000,000, so audio time 5 s falls at window time 2 s.
        long startWindwPTS = (long) ((mPeriodSelecterViewList.get(0).mStartWindowPTS + mPeriodSelecterViewList.get(0).mPeriodSelecterView.getStartTime()*Math.pow(10,6)) - startPTS);

        // Writes the same offset into layer 1 of the shared WindowInfo; makeConstraint and
        // resetScrollXIfNeed rewrite it each time they realign.
        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        LayerInfo layerInfo = windowInfo.getLayerInfo(1);
        layerInfo.mWindowStartPTS = startWindwPTS;

        PeriodSelecterView periodSelecterView = new PeriodSelecterView(getContext());
        periodSelecterView.setStartTime((float)(startPTS/Math.pow(10,6)));
        periodSelecterView.setEndTime((float)(endPTS/Math.pow(10,6)));
        periodSelecterView.setMaxTime((float)(maxTime/Math.pow(10,6)));

        AudioWAVChartView audioWAVChartView = new AudioWAVChartView(getContext());
        periodSelecterView.setCenterContentView(audioWAVChartView);

        addPeriodSelecterView(periodSelecterView,startWindwPTS,startWindwPTS + (endPTS - startPTS));
    }
    //第一条轨道
    public PeriodSelecterView firstPeriodSelecterView(){
        // Null on an empty list; otherwise the reference track at index 0.
        if (mPeriodSelecterViewList.size() == 0) {
            return null;
        }
        PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(0);
        return periodSelecterViewItem.mPeriodSelecterView;
    }
    /**
     * Scans in list order, so it returns the content of the front-most video track, or null when
     * there is none.
     */
    public VideoThumbnailView firstVideoThumbnailView(){
        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
            PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView = periodSelecterViewItem.mPeriodSelecterView;
            PeriodContentView centerContentView = periodSelecterView.getCenterContentView();
            if (centerContentView instanceof VideoThumbnailView){
                return (VideoThumbnailView)centerContentView;
            }
        }
        return null;
    }
    /**
     * Returns the first audio track in list order, which is the earliest-added audio track since
     * audio is appended.
     */
    public PeriodSelecterView firstAudioPeriodSelecterView(){
        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
            PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView = periodSelecterViewItem.mPeriodSelecterView;

            if (periodSelecterView.getCenterContentView() instanceof AudioWAVChartView){
                return periodSelecterView;
            }
        }
        return null;
    }
    public AudioWAVChartView firstAudioWAVChartView(){
        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
            PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView = periodSelecterViewItem.mPeriodSelecterView;
            PeriodContentView centerContentView = periodSelecterView.getCenterContentView();
            if (centerContentView instanceof AudioWAVChartView){
                return (AudioWAVChartView)centerContentView;
            }
        }
        return null;
    }
    //进度值0-1f
    public void setProgress(float progress){
        // Scrollable width is duration in seconds times mDurationK: 12 s at 90 px/s gives 1080, so
        // progress 0.5 scrolls to 540.
        int horizontalWidth = (int)(getDurationPTS() / Math.pow(10,6) * mDurationK);                     //可滚动的总宽度
        int progressValue = (int)(horizontalWidth * progress);

        // The listener is detached around scrollTo so the scroll callback it triggers does not
        // report the change, then put back.
        OnCurrentTimeChangeListener listener = mListener;
        mListener = null;
        mHorizontalScrollView.scrollTo(progressValue,0);
        mListener = listener;
    }
    public float getProgress(){
        int horizontalWidth = (int)(getDurationPTS() / Math.pow(10,6) * mDurationK);                     //可滚动的总宽度
        // With zero duration the divisor is 0, so the float result is NaN at scrollX 0 and
        // infinite otherwise.
        return (float)mHorizontalScrollView.getScrollX() / (float)horizontalWidth;
    }

    /**
     * Rebuilds every constraint from scratch in two passes, first the outer panel and then the
     * scrolled content; called from the constructor and after each add and remove.
     */
    public void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        // Scroll view is pinned to the panel on all four sides.
        constraintSet.connect(mHorizontalScrollView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mHorizontalScrollView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.constrainWidth(mHorizontalScrollView.getId(),ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(mHorizontalScrollView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mHorizontalScrollView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);


        // Current-time line: 2dp wide, fixed at the horizontal center, inset 25dp from the top,
        // clear of the 20dp ruler, and 5dp from the bottom.
        constraintSet.centerHorizontally(mCurrentTimeLineView.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(mCurrentTimeLineView.getId(),ConstraintTool.dpToPx(2,getContext()));
        constraintSet.connect(mCurrentTimeLineView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(25,getContext()));
        constraintSet.connect(mCurrentTimeLineView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(5,getContext()));

        constraintSet.applyTo(this);

        int windowWidth = ConstraintTool.getWindowWidth(getContext());
        // The scroll view's child takes FrameLayout params here; WRAP_CONTENT width lets the
        // content grow as wide as its constraints require.
        FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mHorizontalContentView.setLayoutParams(flp1);

        ConstraintSet constraintSet1 = new ConstraintSet();

        // -1 means not yet set for the min/max scan; with no tracks both stay -1 and the ruler
        // gets a zero duration.
        mMinStartPTS = -1;
        mMaxEndPTS = -1;

        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
            PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView = periodSelecterViewItem.mPeriodSelecterView;

            if (periodSelecterView.getCenterContentView() instanceof AudioWAVChartView){
                // Audio tracks are realigned on every layout to the first track's trimmed start,
                // so retrimming the reference track moves the audio with it; same formula as
                // addAudioPeriodSelecterView.
                periodSelecterViewItem.mStartWindowPTS = (long)(mPeriodSelecterViewList.get(0).mStartWindowPTS + mPeriodSelecterViewList.get(0).mPeriodSelecterView.getStartTime()*Math.pow(10,6) - periodSelecterView.getStartTime()*Math.pow(10,6));

                WindowInfo windowInfo = WindowInfo.shareWindowInfo();
                LayerInfo layerInfo = windowInfo.getLayerInfo(1);
                if (layerInfo != null){
                    layerInfo.mWindowStartPTS = periodSelecterViewItem.mStartWindowPTS;
                }
            }

            float startTime = (float)(periodSelecterViewItem.mStartWindowPTS / Math.pow(10,6));
            float endTime = (float)(periodSelecterViewItem.mEndWindowPTS / Math.pow(10,6));
            float maxTime = periodSelecterViewItem.mPeriodSelecterView.getMaxTime();
            // The range uses trimmed bounds across all tracks: tracks covering 2-8 s and 1-5 s of
            // window time give 1 s to 8 s.
            if (mMinStartPTS < 0 || periodSelecterViewItem.mStartWindowPTS + periodSelecterView.getStartTime()*Math.pow(10,6) < mMinStartPTS){
                mMinStartPTS = (long)(periodSelecterViewItem.mStartWindowPTS + periodSelecterView.getStartTime()*Math.pow(10,6));
            }
            if (mMaxEndPTS < 0 || periodSelecterViewItem.mStartWindowPTS + periodSelecterView.getEndTime()*Math.pow(10,6) > mMaxEndPTS){
                mMaxEndPTS = (long)(periodSelecterViewItem.mStartWindowPTS + periodSelecterView.getEndTime()*Math.pow(10,6));
            }

            int ddragW = periodSelecterView.getDdragWidth();
            // Half the window width puts window time 0 under the center line at scrollX 0;
            // subtracting the drag handle width makes the media, not the handle, start there.
            // Window 1080, handle 40, 90 px/s, start 2 s gives 540 - 40 + 180 = 680.
            int startPX = (int)(windowWidth / 2 - ddragW + mDurationK * startTime);

            constraintSet1.connect(periodSelecterView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,startPX);
            // Width covers the full media length plus a handle on each side: 10 s at 90 px/s with
            // 40 px handles gives 980.
            constraintSet1.constrainWidth(periodSelecterView.getId(),(int)(mDurationK * maxTime) + 2 * ddragW);

            // Linking each track's top and bottom to its neighbours forms a vertical chain; the
            // first track starts 30dp down, below the 20dp ruler, and the last ends 10dp above the
            // bottom.
            if (i == 0){
                constraintSet1.connect(periodSelecterView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(30,getContext()));
            } else {
                PeriodSelecterViewItem previousItem = mPeriodSelecterViewList.get(i - 1);
                PeriodSelecterView previousView = previousItem.mPeriodSelecterView;

                constraintSet1.connect(periodSelecterView.getId(), ConstraintSet.TOP, previousView.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(5,getContext()));
            }

            if (i == mPeriodSelecterViewList.size() - 1){
                constraintSet1.connect(periodSelecterView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(10,getContext()));
            } else {
                PeriodSelecterViewItem nextItem = mPeriodSelecterViewList.get(i + 1);
                PeriodSelecterView nextView = nextItem.mPeriodSelecterView;

                constraintSet1.connect(periodSelecterView.getId(),ConstraintSet.BOTTOM,nextView.getId(),ConstraintSet.TOP,ConstraintTool.dpToPx(5,getContext()));
            }

            // Chain weights act only on tracks whose height is match-constraint; there a video
            // track gets 1 share to 0.75 for any other track.
            if (periodSelecterView.getCenterContentView() instanceof VideoThumbnailView){
                constraintSet1.setVerticalWeight(periodSelecterView.getId(), 1);
            } else {
                constraintSet1.setVerticalWeight(periodSelecterView.getId(), 0.75f);
            }
        }

        // The ruler spans only the trimmed range, not the full mDurationPTS.
        mTimeScaleView.setDurationUs(mMaxEndPTS - mMinStartPTS);

        double startTime = mMinStartPTS / Math.pow(10,6);
        double endTime = (mMaxEndPTS - mMinStartPTS) / Math.pow(10,6);

        // The ruler's side margins are taken out of the half-window offset so its scale starts at
        // mMinStartPTS under the center line: window 1080, margins 20, minimum 1 s at 90 px/s
        // gives left 90 + 520 = 610.
        int margins = windowWidth /2 - mTimeScaleView.getLeftRightMargins();
        int startPX = (int)(startTime * mDurationK) + margins;
        constraintSet1.connect(mTimeScaleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,startPX);
        constraintSet1.constrainWidth(mTimeScaleView.getId(),(int)(endTime*mDurationK + 2*mTimeScaleView.getLeftRightMargins()));
        constraintSet1.connect(mTimeScaleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet1.constrainHeight(mTimeScaleView.getId(),ConstraintTool.dpToPx(20,getContext()));

        // mSpace repeats the ruler's span and adds a right margin of the same offset to the
        // parent, which widens the WRAP_CONTENT content so the end of the range can scroll under
        // the center line.
        constraintSet1.connect(mSpace.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,startPX);
        constraintSet1.connect(mSpace.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,margins);
        constraintSet1.constrainWidth(mSpace.getId(),(int)(endTime*mDurationK + 2*mTimeScaleView.getLeftRightMargins()));
        constraintSet1.connect(mSpace.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet1.constrainHeight(mSpace.getId(),ConstraintTool.dpToPx(20,getContext()));

        constraintSet1.applyTo(mHorizontalContentView);

        // Relayout can change both duration and scroll width, so the current time in seconds is
        // reported again.
        if (mListener != null){
            mListener.onCurrentTimeChange(getProgress() * (getDurationPTS() / Math.pow(10,6)));
        }
    }
    /**
     * Elapsed time is measured from mMinStartPTS and the total is the trimmed span, both truncated
     * to whole seconds: current 7.8 s with range 2-20 s formats 5 and 18.
     */
    public String getProgressTimeString(){
        double startTime = mMinStartPTS / Math.pow(10,6);
        double endTime = (mMaxEndPTS - mMinStartPTS) / Math.pow(10,6);

        String startTimeStr = AllSmallTool.second2String((long)(getProgress() * (getDurationPTS() / Math.pow(10,6)) - startTime));
        String endTimeStr = AllSmallTool.second2String((long)endTime);
        return startTimeStr + "/" + endTimeStr;
    }
    /**
     * Realigns audio tracks as makeConstraint does, then, if the current time lies outside
     * mMinStartPTS..mMaxEndPTS, scrolls to the nearer bound and reports it as a finished change;
     * inside the range nothing moves or is reported.
     */
    public void resetScrollXIfNeed(){
        for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
            PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
            PeriodSelecterView periodSelecterView = periodSelecterViewItem.mPeriodSelecterView;

            if (periodSelecterView.getCenterContentView() instanceof AudioWAVChartView){
                periodSelecterViewItem.mStartWindowPTS = (long)(mPeriodSelecterViewList.get(0).mStartWindowPTS + mPeriodSelecterViewList.get(0).mPeriodSelecterView.getStartTime()*Math.pow(10,6) - periodSelecterView.getStartTime()*Math.pow(10,6));

                WindowInfo windowInfo = WindowInfo.shareWindowInfo();
                LayerInfo layerInfo = windowInfo.getLayerInfo(1);
                if (layerInfo != null){
                    layerInfo.mWindowStartPTS = periodSelecterViewItem.mStartWindowPTS;
                }
            }
        }

        if (getProgress() * (getDurationPTS() / Math.pow(10,6)) < mMinStartPTS / Math.pow(10,6)){
            // A bound's scroll offset is its seconds times mDurationK: a 1 s minimum at 90 px/s
            // scrolls to 90.
            int scrollX = (int)(mMinStartPTS / Math.pow(10,6) * mDurationK);
            mHorizontalScrollView.scrollTo(scrollX,0);
            if (mListener != null){
                mListener.onCurrentTimeDidEndChange(getProgress() * (getDurationPTS() / Math.pow(10,6)));
            }
        } else if (getProgress() * (getDurationPTS() / Math.pow(10,6)) > mMaxEndPTS / Math.pow(10,6)){
            int scrollX = (int)(mMaxEndPTS / Math.pow(10,6) * mDurationK);
            mHorizontalScrollView.scrollTo(scrollX,0);
            if (mListener != null){
                mListener.onCurrentTimeDidEndChange(getProgress() * (getDurationPTS() / Math.pow(10,6)));
            }
        }
    }
    //endregion

    //region 接口
    public interface OnCurrentTimeChangeListener {
        /**
         * Both callbacks receive seconds: onCurrentTimeChange while scrolling and after relayout,
         * onCurrentTimeDidEndChange once a fling settles or resetScrollXIfNeed clamps the
         * position.
         */
        void onCurrentTimeChange(double currentTime);
        void onCurrentTimeDidEndChange(double currentTime);
    }
    //endregion

    //region 构造函数
    public TimelinePanelView(Context context){
        super(context);

        // The scroll view hides its bar, keeps descendants from taking focus and gets a
        // back-reference to this panel.
        mHorizontalScrollView = new MaskRectHorizontalScrollView(context);
        mHorizontalScrollView.setId(View.generateViewId());
        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        mHorizontalScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mHorizontalScrollView.mTimelinePanelView = this;
        addView(mHorizontalScrollView);

        mHorizontalScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mPeriodSelecterViewList.size() == 0) {
                    return;
                }
                PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(0);
                // Clamps scrolling to the first track's trimmed range as fractions of
                // mDurationPTS: start 2 s and end 8 s of a 12 s duration allow roughly 0.167 to
                // 0.667.
                long startTime = (long)(periodSelecterViewItem.mStartWindowPTS + periodSelecterViewItem.mPeriodSelecterView.getStartTime()*Math.pow(10,6));
                long endTime = (long)(periodSelecterViewItem.mStartWindowPTS + periodSelecterViewItem.mPeriodSelecterView.getEndTime()*Math.pow(10,6));
                float startProgress = (float)startTime / (float)getDurationPTS();
                float endProgress = (float)endTime / (float)getDurationPTS();
                // setProgress silences the listener for its own scroll, so the clamp is not
                // reported twice; the single report below carries the clamped time.
                if (getProgress() < startProgress){
                    setProgress(startProgress);
                }
                if (getProgress() > endProgress){
                    setProgress(endProgress);
                }

                if (mListener != null){
                    mListener.onCurrentTimeChange(getProgress() * (getDurationPTS() / Math.pow(10,6)));
                }
            }
        });

        // After the finger lifts, a worker thread samples scrollX every 100 ms until two samples
        // match, meaning the fling has stopped, then goes back to the main thread to report the
        // final time and clamp it.
        mHorizontalScrollView.mTouchUpListener = new MaskRectHorizontalScrollView.TouchUpListener() {
            @Override
            public void touchUp() {
                mLastOffsetX = mHorizontalScrollView.getScrollX();

                //等待惯性滚动停止后再通知
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        do {
                            // mLastOffsetX is written from this worker thread as well as from
                            // touchUp on the main thread.
                            mLastOffsetX = mHorizontalScrollView.getScrollX();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (Math.abs(mLastOffsetX - mHorizontalScrollView.getScrollX()) > (int)0.000001);

                        // The callback and the clamp touch views, so they are posted back to the
                        // main thread.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null){
                                    mListener.onCurrentTimeDidEndChange(getProgress() * (getDurationPTS() / Math.pow(10,6)));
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
        mCurrentTimeLineView.setBackgroundColor(Color.WHITE);
        addView(mCurrentTimeLineView);



        mHorizontalContentView = new ConstraintLayout(context);
        mHorizontalContentView.setId(View.generateViewId());
        mHorizontalScrollView.addView(mHorizontalContentView);
        // Tapping empty content clears edit mode on every track.
        mHorizontalContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0;i < mPeriodSelecterViewList.size();i+=1){
                    PeriodSelecterViewItem periodSelecterViewItem = mPeriodSelecterViewList.get(i);
                    PeriodSelecterView periodSelecterView = periodSelecterViewItem.mPeriodSelecterView;
                    periodSelecterView.setEditable(false);
                }
            }
        });

        // The ruler and mSpace live in the content but outside the track chain; makeConstraint
        // positions them separately.
        mTimeScaleView = new TimeScaleView(context);
        mTimeScaleView.setId(View.generateViewId());
        mHorizontalContentView.addView(mTimeScaleView);

        mSpace = new Space(context);
        mSpace.setId(View.generateViewId());
        mHorizontalContentView.addView(mSpace);

        // First layout runs with an empty list: no tracks, a zero-duration ruler and no listener
        // yet to notify.
        makeConstraint();
    }
    //endregion

    //region 私有变量
    public static class PeriodSelecterViewItem {
        public PeriodSelecterView mPeriodSelecterView;
        public long mStartWindowPTS;
        /**
         * Set to start plus trimmed length when added; layout places the view from mStartWindowPTS
         * and getMaxTime instead.
         */
        public long mEndWindowPTS;
    }
    /**
     * Last sampled scroll offset for the fling-settle loop in the touch-up handler.
     */
    private int mLastOffsetX = 0;
    //endregion
}
