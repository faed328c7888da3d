/*
 * A click listener whose `onClick` ignores the clicked view and does nothing.
 */
package com.torderix.demo.AIPaintingPage;

import android.view.View;

public class CommunityView$1 implements View.OnClickListener {
    @Override
    public void onClick(View view) {}
}
