/*
 * Slider value listener that, on every change and at the end of a change, looks up the current
 * layer's wave key-frame info and does nothing further with it.
 */
package com.torderix.demo.EditImage.Wave;

import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class PerspectivePage$1 implements SliderView.OnValueChangedListener {

    @Override
    public void valueChanged(float value) {
        WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
    }

    @Override
    public void valueChangedEnd(float value) {
        WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
    }
}
