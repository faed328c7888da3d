/*
 * Banner view holding a public Bitmap field, initalBitmap, which setInitalBitmap writes. It also
 * exposes setters taking an AIPaintingActivity and an AIPaintingToolView, and is built only
 * through its protected no-argument constructor.
 */
package com.torderix.demo.AIPaintingPage.InitalImageBanner;

import android.graphics.Bitmap;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.AIPaintingToolView;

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
}
