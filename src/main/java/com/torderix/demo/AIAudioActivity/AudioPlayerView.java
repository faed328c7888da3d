/*
 * Lays out one audio file's waveform time line with a round play/pause button and drives an
 * AudioPlayer from them. setAudioFileName must run before the button is pressed, since clicks use
 * mAudioPlayer. Clicks go through the activity's mCurrentAudioPlayer so only one view's player
 * plays at a time. Player progress moves the chart's marker, and the stop callback switches the
 * button back to Play on the main thread. Constraints are rebuilt whenever the view's size
 * changes.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.PlayPauseView;
import com.torderix.demo.Foundation.VideoDecoderInterface;

public class AudioPlayerView extends ConstraintLayout {
    public AIAudioActivity mAIAudioActivity = null;
    public AudioPlayer mAudioPlayer;
    public AudioWAVChartView_TimeLine mAudioWAVChartView;
    public PlayPauseView mPlayPauseView;


    /**
     * Last size the constraints were built for; starting at 0 makes the first pre-draw with a real
     * size rebuild them.
     */
    public int mPreWidth = 0;
    public int mPreHeight = 0;
    public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

    /**
     * Builds a fresh ConstraintSet on each call from the ids the constructor generated, so both
     * children must already have ids. Two of the button's values are 40 dp converted to pixels for
     * this context.
     */
    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        Context context = getContext();
        set.connect(mAudioWAVChartView.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mAudioWAVChartView.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mAudioWAVChartView.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mAudioWAVChartView.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.centerHorizontally(mPlayPauseView.getId(), ConstraintSet.PARENT_ID);
        set.centerVertically(mPlayPauseView.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(mPlayPauseView.getId(), ConstraintTool.dpToPx(40,
                context));
        set.constrainHeight(mPlayPauseView.getId(), ConstraintTool.dpToPx(40,
                context));

        set.applyTo(this);
        setConstraintSet(null);
    }
    public AudioPlayerView(AIAudioActivity root) {
        super(root);

        mAIAudioActivity = root;

        mAudioWAVChartView = new AudioWAVChartView_TimeLine(mAIAudioActivity);
        mAudioWAVChartView.setId(View.generateViewId());
        addView(mAudioWAVChartView);

        mPlayPauseView = new PlayPauseView(root);
        mPlayPauseView.setId(View.generateViewId());
        mPlayPauseView.setShowCircle(true);
        addView(mPlayPauseView);
        mPlayPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A different view's player that is still playing is paused first, so starting
                // this one never overlaps it.
                if (mAIAudioActivity.mCurrentAudioPlayer != null && mAIAudioActivity.mCurrentAudioPlayer != mAudioPlayer && mAIAudioActivity.mCurrentAudioPlayer.getPlaying()) {
                    mAIAudioActivity.mCurrentAudioPlayer.setPlaying(false);
                }
                if (mPlayPauseView.getState() == PlayPauseView.State.Play) {
                    // A marker at the very end restarts from the beginning instead of stopping at
                    // once.
                    if (mAudioWAVChartView.getProgress() == 1) {
                        mAudioWAVChartView.setProgress(0);
                    }
                    // Progress times duration gives the start point: 0.25 of an 8,000,000 µs clip
                    // is 2,000,000 µs, passed to seek as 2.0 s.
                    long seekUs = (long)(mAudioWAVChartView.getProgress() * mAudioPlayer.getDecoder().getAudioDurationUs());
                    mAudioPlayer.seek((double)seekUs / Math.pow(10, 6));
                    mAudioPlayer.setPlaying(true);
                    // Registering as the current player lets other views, and touches on the
                    // chart, pause it.
                    mAIAudioActivity.mCurrentAudioPlayer = mAudioPlayer;
                    mPlayPauseView.setState(PlayPauseView.State.Pause);
                }
                else if (mPlayPauseView.getState() == PlayPauseView.State.Pause) {
                    mAudioPlayer.setPlaying(false);
                    mPlayPauseView.setState(PlayPauseView.State.Play);
                }
            }
        });

        makeConstraint();
        // Returning true lets every draw go ahead; the listener only rebuilds constraints when
        // width or height differ from the last pass.
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = getWidth();
                int h = getHeight();
                if (mPreWidth != w || mPreHeight != h) {
                    makeConstraint();
                    mPreWidth = w;
                    mPreHeight = h;
                }
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        super.onDetachedFromWindow();
    }

    public void setAudioFileName(String audioFileName) {
        // Each call builds a new decoder and player for the given file.
        HardVideoDecoder decoder = new HardVideoDecoder();
        decoder.initDecoder(audioFileName, 1);
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.init(decoder);
        mAudioPlayer.addOnProgressChangedListener(new AudioPlayer.OnProgressChangedListener() {
            @Override
            public void onCurrentPTSChanged(long currentPTS) {
                // Maps PTS to the chart's 0–1 progress: 2,000,000 of 8,000,000 µs gives 0.25.
                // setProgress clamps overshoot.
                float progress = (float)(currentPTS) / (float)(mAudioPlayer.getDecoder().getAudioDurationUs());
                Log.v("FP", "progress =" + progress);
                mAudioWAVChartView.setProgress(progress);
            }

            @Override
            public void onStop() {
                // onStop arrives on the player's background threads, and Android views may only
                // change on the main thread, so the button update is posted there.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlayPauseView.setState(PlayPauseView.State.Play);
                    }
                }, 0);
            }
        });
        decoder.getAudioFilteredSampleData(new VideoDecoderInterface.GetAudioFilteredSampleDataProgressListener() {
            @Override
            public void updateProgress(short[] sampleData, float progress) {
                // Samples reach the chart only once progress reaches 1, so the waveform is drawn
                // from the complete data set and not from partial updates.
                if (progress == 1) {
                    mAudioWAVChartView.setAudioSampleData(sampleData);
                }
            }
        });
    }
}
