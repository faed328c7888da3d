/*
 * Implements SliderView.OnValueChangedListener, receiving float slider values through valueChanged
 * and through valueChangedEnd.
 */
package com.torderix.demo.AIPaintingPage.InitalImageBanner;

import com.torderix.demo.Foundation.SliderView;

public class InitalImageBannerView$5 implements SliderView.OnValueChangedListener
{
    @Override
    public void valueChanged(float value) {
        throw null;
    }

    @Override
    public void valueChangedEnd(float value) {
        throw null;
    }
}
