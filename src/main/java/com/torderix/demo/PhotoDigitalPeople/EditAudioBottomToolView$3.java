/*
 * Audio-sample progress listener that ignores sampleData and acts only when percent equals exactly
 * 1, skipping every partial value.
 */
package com.torderix.demo.PhotoDigitalPeople;

import com.torderix.demo.Foundation.VideoDecoderInterface;

public class EditAudioBottomToolView$3 implements VideoDecoderInterface.GetAudioFilteredSampleDataProgressListener{
    public EditAudioBottomToolView toolView;

    @Override
    public void updateProgress(short[] sampleData, final float percent) {
        if(percent==1){
            throw null;
        }
    }
}
