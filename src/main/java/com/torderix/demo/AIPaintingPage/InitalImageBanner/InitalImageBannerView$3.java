/*
 * Implements View.OnClickListener through a single onClick receiving the clicked view.
 */
package com.torderix.demo.AIPaintingPage.InitalImageBanner;

import android.view.View;

public class InitalImageBannerView$3 implements View.OnClickListener
{
    @Override
    public void onClick(View view) {
        throw null;
    }
}
