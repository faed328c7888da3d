/*
 * A View.OnClickListener whose single onClick method receives the clicked view.
 */
package com.torderix.demo.AIPaintingPage.InitalImageBanner;

import android.view.View;

public class InitalImageBannerView$1 implements View.OnClickListener
{
    @Override
    public void onClick(View view) {
        throw null;
    }
}
