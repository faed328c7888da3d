/*
 * A ConstraintLayout that holds a CommonTimelinePanelView and a loading flag; setIsLoading stores
 * the flag before its remaining statements run.
 */
package com.torderix.demo.PhotoDigitalPeople;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.Foundation.CommonTimelinePanelView;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.Foundation.VideoDecoderInterface;

public class EditAudioBottomToolView extends androidx.constraintlayout.widget.ConstraintLayout {
    public CommonTimelinePanelView timelinePanel;
    public boolean loading;

    public void setIsLoading(boolean _loading){
        loading = _loading;
        new ConstraintSet();
        throw null;
    }

    protected EditAudioBottomToolView() {
        super(null);
    }

    /**
     * Runnable whose run body is empty, so running it does nothing.
     */
    public static class NoOpRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * Time-change listener whose end-of-change callback forwards to timeChanged, which is empty, so
     * neither callback has any effect.
     */
    public static class PeriodTimeChangedListener implements PeriodSelecterView.SelecterTimeChangedListener{

        @Override
        public void timeChanged(float timeSecond, float indexWillChange) {

        }

        @Override
        public void timeDidEndChanged(float timeSecond, float indexChanged) {
            timeChanged(timeSecond, indexChanged);
        }
    }

    /**
     * Audio-sample progress listener that ignores sampleData and acts only when percent equals exactly
     * 1, skipping every partial value.
     */
    public static class AudioSampleProgressListener implements VideoDecoderInterface.GetAudioFilteredSampleDataProgressListener{
        public EditAudioBottomToolView toolView;

        @Override
        public void updateProgress(short[] sampleData, final float percent) {
            if(percent==1){
                throw null;
            }
        }

        /**
         * Rebuilds the constraints of the timeline panel reached through progressListener.toolView, then
         * resets its horizontal scroll if needed.
         */
        public static class TimelineConstraintRunnable implements Runnable {
            public AudioSampleProgressListener progressListener;

            @Override
            public void run() {
                progressListener.toolView.timelinePanel.makeConstraint();
                progressListener.toolView.timelinePanel.resetScrollXIfNeed();
            }
        }
    }

    /**
     * Click listener whose onClick ignores the view and never returns normally.
     */
    public static class ViewClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            throw null;
        }
    }

    /**
     * Click listener with the same body as ViewClickListener: onClick never returns normally.
     */
    public static class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View __bt) {
            throw null;
        }
    }
}
