/*
 * A View.OnClickListener whose onClick returns at once, ignoring the view.
 */
package com.torderix.demo.AIPaintingPage.InitalImageBanner;

import android.view.View;

public class InitalImageBannerView$4 implements View.OnClickListener
{
    @Override
    public void onClick(View view) {
    }
}
