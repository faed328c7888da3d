/*
 * Click listener with the same body as the previous one: onClick never returns normally.
 */
package com.torderix.demo.PhotoDigitalPeople;

import android.view.View;

public class EditAudioBottomToolView$5 implements View.OnClickListener{

    @Override
    public void onClick(View __bt) {
        throw null;
    }
}
