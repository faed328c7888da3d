/*
 * Banner view holding a public Bitmap field, initalBitmap, which setInitalBitmap writes. It also
 * exposes setters taking an AIPaintingActivity and an AIPaintingToolView, and is built only
 * through its protected no-argument constructor.
 */
package com.torderix.demo.AIPaintingPage.InitalImageBanner;

import android.graphics.Bitmap;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.AIPaintingToolView;
import com.torderix.demo.Foundation.SliderView;

public class InitalImageBannerView extends ConstraintLayout {

    public Bitmap initalBitmap;

    public void setInitalBitmap(Bitmap bitmap) {
        initalBitmap = bitmap;
        throw null;
    }

    public void setAIPaintingActivity(AIPaintingActivity activity_) {
    }

    public void setAIPaintingToolView(AIPaintingToolView toolView_) {
    }


    protected InitalImageBannerView() {
        super(null);

    }

    /**
     * A View.OnClickListener whose onClick returns at once, ignoring the view.
     */
    public static class NoOpClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Implements SliderView.OnValueChangedListener, receiving float slider values through valueChanged
     * and through valueChangedEnd.
     */
    public static class SliderValueListener implements SliderView.OnValueChangedListener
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
}
