/*
 * Click listener whose onClick ignores the view and never returns normally.
 */
package com.torderix.demo.PhotoDigitalPeople;

import android.view.View;

public class EditAudioBottomToolView$4 implements View.OnClickListener{

    @Override
    public void onClick(View view) {
        throw null;
    }
}
