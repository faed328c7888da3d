/*
 * Rebuilds the constraints of the timeline panel reached through progressListener.toolView, then
 * resets its horizontal scroll if needed.
 */
package com.torderix.demo.PhotoDigitalPeople;

public class EditAudioBottomToolView$3$1 implements Runnable {
    public EditAudioBottomToolView$3 progressListener;

    @Override
    public void run() {
        progressListener.toolView.timelinePanel.makeConstraint();
        progressListener.toolView.timelinePanel.resetScrollXIfNeed();
    }
}
