/*
 * A View.OnClickListener with one onClick method taking the clicked view.
 */
package com.torderix.demo.AIPaintingPage.InitalImageBanner;

import android.view.View;

public class InitalImageBannerView$2 implements View.OnClickListener
{
    @Override
    public void onClick(View view) {
        throw null;
    }
}
