/*
 * Empty ConstraintLayout subclass whose protected constructor passes on the given context.
 */
package com.torderix.demo.EditImage.Wave;

import android.content.Context;
import android.view.ViewTreeObserver;

import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class PerspectivePage extends androidx.constraintlayout.widget.ConstraintLayout {

    protected PerspectivePage(Context context) {
        super(context);

    }

    /**
     * Slider value listener that, on every change and at the end of a change, looks up the current
     * layer's wave key-frame info and does nothing further with it.
     */
    public static class WaveInfoSliderListener implements SliderView.OnValueChangedListener {

        @Override
        public void valueChanged(float value) {
            WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
        }

        @Override
        public void valueChangedEnd(float value) {
            WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
        }
    }

    /**
     * Pre-draw listener whose onPreDraw never returns: throwing null raises a NullPointerException.
     */
    public static class PerspectivePagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            throw null;
        }
    }
}
