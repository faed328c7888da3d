/*
 * Bottom tool panel that attaches one audio source to the edit window and lets its playable range
 * be trimmed. setAudioUri opens the source through a HardVideoDecoder wrapped in a VideoPlayer and
 * rejects sources outside 1 s to 5 min. It then creates or reuses layer 1 in the shared
 * WindowInfo, adds a period selector to the activity's timeline, and loads waveform samples
 * asynchronously. When loading completes, initSampleData fills the chart and the panel switches
 * from its adding layout to its editing layout. Selector drags write the range back to layer 1 and
 * to the player. The delete label undoes all of this.
 */
package com.torderix.demo.EditImage.Audio;

import static com.torderix.demo.ConstraintTool.dpToPx;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.Foundation.VideoDecoderInterface;
import com.torderix.demo.Foundation.VideoPlayer;

public class AudioBottomToolView extends ConstraintLayout {

    /**
     * Assigned from outside; setAudioUri, setTime and the delete handler all dereference it, so it
     * must be set before any of them runs.
     */
    public EditImageActivity mEditImageActivity;
    /**
     * Holds the last value passed to setPlaying, even when no player exists yet.
     */
    private boolean mPlaying;

    public AnimationTextView mTitleTextView;
    /**
     * The default title, restored 3 s after each temporary message.
     */
    public String mTitleText;
    public DoneView mDoneView;

    public AddDrawView mAddDrawView;
    public TextView mDeleteAudioTextView;
    private View mTitleSplitLineView;

    private Uri mAudioUri;
    private boolean mShowHintTextView = false;
    /**
     * True selects the adding layout, with the draw view shown and the delete label pushed out of
     * view; false selects the editing layout. Load completion clears it and delete sets it again.
     */
    private boolean nAddingUIStyle = true;
    /**
     * Null before setAudioUri succeeds, after a duration rejection and after delete; setTime and
     * setPlaying guard against that.
     */
    public VideoPlayer mVideoPlayer;


    public Uri getAudioUri() {
        return mAudioUri;
    }


    public AudioBottomToolView(Context context) {
        super(context);



        // Every child gets a generated id before makeConstraint runs, because the constraint set
        // refers to views only by id.
        mAddDrawView = new AddDrawView(context);
        mAddDrawView.setId(View.generateViewId());
        addView(mAddDrawView);

        mDeleteAudioTextView = new TextView(context);
        mDeleteAudioTextView.setId(View.generateViewId());
        mDeleteAudioTextView.setText("删除音频");
        mDeleteAudioTextView.setTextColor(Color.WHITE);
        mDeleteAudioTextView.setTextSize(14);
        mDeleteAudioTextView.setGravity(Gravity.CENTER);
        addView(mDeleteAudioTextView);

        mDeleteAudioTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is stopped on both players before the audio player is released, so
                // nothing is still playing a released player.
                mEditImageActivity.setPlaying(false);
                if (mEditImageActivity.mVideoPlayer != null){
                    // Clears the video-only mode that load completion switched on for the
                    // activity's player.
                    mEditImageActivity.mVideoPlayer.setVideoOnly(false);
                }
                mVideoPlayer.setPlaying(false);
                mVideoPlayer.release();
                mVideoPlayer = null;

                // Index 1 is the audio layer and the first audio selector, the same slots
                // setAudioUri fills and initSampleData reads.
                WindowInfo.shareWindowInfo().removeLayer(1);
                mEditImageActivity.mTimelinePanelView.removePeriodSelecterView(1);

                // Returning to the adding layout lets another source be picked; the activity is
                // re-laid out as well, because the timeline lost a selector.
                nAddingUIStyle = true;
                makeConstraint();
                mEditImageActivity.makeConstraint();
            }
        });

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleText = "添加音频";

        mTitleTextView = new AnimationTextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setMsg(mTitleText,false);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);



        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);

        addView(mTitleSplitLineView);

        // The panel starts in the adding layout because nAddingUIStyle is initialised to true.
        makeConstraint();
    }

    /**
     * Called once the waveform has fully loaded: it hands the samples to the chart, then sets the
     * selector range and its maximum in seconds.
     */
    private void initSampleData(short[] tempSampleData,long audioDurationUs){
        TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;
        PeriodSelecterView periodSelecterView = timelinePanelView.firstAudioPeriodSelecterView();
        timelinePanelView.firstAudioWAVChartView().setAudioSampleData(tempSampleData);

        LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
        // The stored trim is used only when both ends are non-negative. For example, an end of
        // 2,500,000 µs becomes 2.5 s; otherwise the whole duration is selected.
        if (audioLayerInfo.mSelfStartPTS >= 0 && audioLayerInfo.mSelfEndPTS >= 0){
            periodSelecterView.setStartTime((float) (audioLayerInfo.mSelfStartPTS/Math.pow(10,6)));
            periodSelecterView.setEndTime((float) (audioLayerInfo.mSelfEndPTS/Math.pow(10,6)));
        }else {
            periodSelecterView.setStartTime(0);
            periodSelecterView.setEndTime((float) (audioDurationUs/Math.pow(10,6)));
        }

        periodSelecterView.setMaxTime((float) (audioDurationUs/Math.pow(10,6)));
    }



    /**
     * startPTS and endPTS are in microseconds, and a negative value means use 0 or the full
     * duration. They apply only when a new layer is created.
     */
    public void setAudioUri(String audioUri,long startPTS,long endPTS){

        // A null or empty string returns without touching any state.
        if (audioUri == null || audioUri.length() == 0) return;

        mAudioUri = Uri.parse(audioUri);

        int initDecoderErr = initVideoDecoder();

        if (initDecoderErr < 0){
            // Exactly two layers means an audio layer was already stored. When its source cannot
            // be opened, the message is shown, and 3 s later history saving is disabled,
            // WindowInfo_FileIO.delete is called and the activity finishes.
            if (WindowInfo.shareWindowInfo().getLayerCount() == 2){
                mEditImageActivity.mVideoCopyProgressView.setMsg("音频数据已被删除");
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WindowInfo.shareWindowInfo().mNeedSaveToHistory = false;
                        WindowInfo_FileIO.delete(mEditImageActivity);
                        mEditImageActivity.finish();
                    }
                },3000);
            }
            return;
        }

        long audioDurationUs = mVideoPlayer.getVideoDecoder().getAudioDurationUs();
        // The duration is checked in seconds: 0.8 s is rejected as too short, 299.5 s passes, and
        // 300.5 s is rejected as over 5 * 60. The player is released in both rejection branches,
        // so a rejected source leaves mVideoPlayer null.
        if ((double)audioDurationUs/Math.pow(10,6) < 1){
            mTitleTextView.setMsg("视频时长过短",false);
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mTitleTextView.setMsg(mTitleText,false);
                }
            },3000);
            mVideoPlayer.release();
            mVideoPlayer = null;
            return;
        }
        if ((double)audioDurationUs/Math.pow(10,6) > 5 * 60){
            mVideoPlayer.release();
            mVideoPlayer = null;
            mTitleTextView.setMsg("暂不支持超过5分钟的视频",false);
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mTitleTextView.setMsg(mTitleText,false);
                }
            },3000);
            return;
        }

        LayerInfo audioLayerInfo = null;
        // With fewer than two layers a new layer is built and appended. Otherwise the existing
        // layer 1 is reused as stored, and the startPTS and endPTS arguments are ignored.
        if (WindowInfo.shareWindowInfo().getLayerCount() < 2){
            audioLayerInfo = new LayerInfo();
            // The new layer is tagged with layer type 2 and starts at window time 0.
            audioLayerInfo.mLayerType = 2;
            audioLayerInfo.mUri = mAudioUri.toString();
            audioLayerInfo.mWindowStartPTS = 0;

            audioLayerInfo.mSelfStartPTS = (startPTS >= 0)?startPTS:0;
            audioLayerInfo.mSelfEndPTS = (endPTS >= 0)?endPTS:audioDurationUs;

            WindowInfo.shareWindowInfo().addLayer(audioLayerInfo);
        }else{
            audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
        }




        TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;
        timelinePanelView.addAudioPeriodSelecterView(audioLayerInfo.mWindowStartPTS,audioLayerInfo.mSelfStartPTS,audioLayerInfo.mSelfEndPTS,audioLayerInfo.mSelfEndPTS);
        mEditImageActivity.makeConstraint();

        PeriodSelecterView periodSelecterView = timelinePanelView.firstAudioPeriodSelecterView();
        // Selector times arrive in seconds and are stored on layer 1 in microseconds, so 1.25 s
        // becomes 1,250,000. Each change pauses playback before the range moves.
        periodSelecterView.setListener(new PeriodSelecterView.SelecterTimeChangedListener() {
            @Override
            public void timeChanged(float startTime, float endTime) {
                mEditImageActivity.setPlaying(false);
                LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
                audioLayerInfo.mSelfStartPTS = (long)(startTime * Math.pow(10,6));
                audioLayerInfo.mSelfEndPTS = (long)(endTime * Math.pow(10,6));

                mVideoPlayer.setStartTime(startTime);
                mVideoPlayer.setEndTime(endTime);
            }

            @Override
            public void timeDidEndChanged(float startTime, float endTime) {
                // When a drag ends, the same bookkeeping runs again and the timeline is re-laid
                // out, so its scroll position can be corrected.
                timeChanged(startTime,endTime);

                mEditImageActivity.mTimelinePanelView.makeConstraint();
                mEditImageActivity.mTimelinePanelView.resetScrollXIfNeed();
            }
        });
        mTitleTextView.setMsg("加载中",true);
        // A final copy is needed because audioLayerInfo is reassigned above and cannot be captured
        // by the anonymous listener.
        LayerInfo finalAudioLayerInfo = audioLayerInfo;
        mVideoPlayer.getVideoDecoder().getAudioFilteredSampleData(new VideoDecoderInterface.GetAudioFilteredSampleDataProgressListener() {
            @Override
            public void updateProgress(short[] audioSampleData, float progress) {
                LayerInfo videoLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);

                // When layer 0 is not of type 1, the activity's copy-progress view, if it is
                // shown, mirrors the loading progress.
                if (videoLayerInfo.mLayerType != 1)
                    if(mEditImageActivity.mShowVideoCopyProgressView && mEditImageActivity.mVideoCopyProgressView != null){
                        mEditImageActivity.mVideoCopyProgressView.setProgress(progress);
                    }

                // All finishing work waits for a progress of exactly 1; earlier callbacks only
                // update the progress view.
                if (progress == 1){
                    mTitleTextView.setMsg("编辑音频",false);


                    mVideoPlayer.seek(0);
                    mEditImageActivity.setPlaying(false);


                    // The selector range is set only now, from layer 1's stored trim, after the
                    // player has been reset to 0 and paused.
                    initSampleData(audioSampleData,audioDurationUs);
                    nAddingUIStyle = false;
                    makeConstraint();

                    if(videoLayerInfo.mLayerType != 1) {
                        if ((mEditImageActivity.mShowVideoCopyProgressView && mEditImageActivity.mVideoCopyProgressView != null)){
                            // The copy-progress view is removed, and its flag and reference are
                            // cleared together, so later callbacks skip it.
                            mEditImageActivity.mConstraintLayout. removeView(mEditImageActivity.mVideoCopyProgressView);
                            mEditImageActivity.mShowVideoCopyProgressView = false;
                            mEditImageActivity.mVideoCopyProgressView = null;
                        }

                    }

                    mEditImageActivity.makeConstraint();

                    // The audio is moved to the trimmed start, converted to seconds, so playback
                    // begins where the selection begins.
                    mVideoPlayer.onlySeekAudio(finalAudioLayerInfo.mSelfStartPTS / Math.pow(10, 6));
                    if (mEditImageActivity.mVideoPlayer != null){
                        mEditImageActivity.mVideoPlayer.setVideoOnly(true);
                    }

                    // The timeline layout runs again 100 ms later, after the activity's
                    // makeConstraint above has been applied.
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mEditImageActivity.mTimelinePanelView.makeConstraint();
                            mEditImageActivity.mTimelinePanelView.resetScrollXIfNeed();
                        }
                    },100);
                }
            }
        });
    }

    /**
     * Takes times in seconds and moves the selector. The player range is set only when a player
     * exists.
     */
    public void setTime(double startTime,double endTime){
        PeriodSelecterView periodSelecterView = mEditImageActivity.mTimelinePanelView.firstAudioPeriodSelecterView();

        periodSelecterView.setStartTime((float) startTime);
        periodSelecterView.setEndTime((float) endTime);

        if (mVideoPlayer != null) {
            mVideoPlayer.setStartTime(startTime);
            mVideoPlayer.setEndTime(endTime);
        }
    }


    /**
     * Returns 0 once mVideoPlayer is ready. It returns -1 when there is no Uri, when the source
     * has no audio track (after showing a message for 3 s), or when any exception occurs, in which
     * case mVideoPlayer is set to null.
     */
    private int initVideoDecoder(){
        if (mAudioUri == null) return -1;

        try {
            HardVideoDecoder videoDecoder = new HardVideoDecoder();
            videoDecoder.initDecoder(getContext(), mAudioUri, 1);


            if (!videoDecoder.includeAudioTrack()){
                mTitleTextView.setMsg("该视频无音频",false);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mTitleTextView.setMsg(mTitleText,false);
                    }
                },3000);
                return -1;
            }


            mVideoPlayer = new VideoPlayer();
            mVideoPlayer.init(videoDecoder,true, null);



            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        mVideoPlayer = null;
        return -1;
    }

    /**
     * The flag is recorded first, so a player created later can still be compared with it; without
     * a player, the call does nothing more.
     */
    public void setPlaying(boolean playing) {
        mPlaying = playing;

        if (mVideoPlayer == null) return;

        if (mPlaying) {
            mVideoPlayer.setPlaying(true);
        } else {
            mVideoPlayer.setPlaying(false);
        }
    }


    /**
     * Rebuilds every constraint from scratch and applies it. Both layouts share the split line,
     * title and done button; only the draw view and the delete label swap places.
     */
    private void makeConstraint() {
        // UI布局
        ConstraintSet constraintSet = new ConstraintSet();


        if (!nAddingUIStyle){
            constraintSet.connect(mDeleteAudioTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            constraintSet.connect(mDeleteAudioTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            constraintSet.connect(mDeleteAudioTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,dpToPx(0,getContext()));
            constraintSet.connect(mDeleteAudioTextView.getId(),ConstraintSet.BOTTOM,mTitleSplitLineView.getId(),ConstraintSet.TOP,0);
            constraintSet.constrainWidth(mDeleteAudioTextView.getId(),dpToPx(100,getContext()));
            constraintSet.constrainHeight(mDeleteAudioTextView.getId(),dpToPx(50,getContext()));

            constraintSet.connect(mAddDrawView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            constraintSet.connect(mAddDrawView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            // Tying TOP to the parent's BOTTOM places the view just below the panel's lower edge,
            // out of the visible area, while the delete label takes the slot above the split line.
            constraintSet.connect(mAddDrawView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,dpToPx(0,getContext()));
            constraintSet.constrainWidth(mAddDrawView.getId(),dpToPx(50,getContext()));
            constraintSet.constrainHeight(mAddDrawView.getId(),dpToPx(50,getContext()));
        }else{

            constraintSet.connect(mAddDrawView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            constraintSet.connect(mAddDrawView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            constraintSet.connect(mAddDrawView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,dpToPx(0,getContext()));
            constraintSet.connect(mAddDrawView.getId(),ConstraintSet.BOTTOM,mTitleSplitLineView.getId(),ConstraintSet.TOP,0);
            constraintSet.constrainWidth(mAddDrawView.getId(),dpToPx(50,getContext()));
            constraintSet.constrainHeight(mAddDrawView.getId(),dpToPx(50,getContext()));


            constraintSet.connect(mDeleteAudioTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            constraintSet.connect(mDeleteAudioTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            constraintSet.connect(mDeleteAudioTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,dpToPx(0,getContext()));
            constraintSet.constrainWidth(mDeleteAudioTextView.getId(),dpToPx(100,getContext()));
            constraintSet.constrainHeight(mDeleteAudioTextView.getId(),dpToPx(50,getContext()));
        }


        constraintSet.connect(mTitleSplitLineView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mTitleSplitLineView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        // The split line sits 65 dp above the bottom. The 40 dp title and done button hang below
        // it, and the upper slot fills the space above it.
        constraintSet.connect(mTitleSplitLineView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,dpToPx(65,getContext()));
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), dpToPx(1,getContext()));


        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,dpToPx(10,getContext()));
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,dpToPx(10,getContext()));
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.TOP,mTitleSplitLineView.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainHeight(mTitleTextView.getId(),dpToPx(40,getContext()));

        constraintSet.connect(mDoneView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,dpToPx(10,getContext()));
        constraintSet.connect(mDoneView.getId(),ConstraintSet.TOP,mTitleSplitLineView.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainWidth(mDoneView.getId(),dpToPx(40,getContext()));
        constraintSet.constrainHeight(mDoneView.getId(),dpToPx(40,getContext()));

        constraintSet.applyTo(this);
    }
}
