/*
 * Time-change listener whose end-of-change callback forwards to timeChanged, which is empty, so
 * neither callback has any effect.
 */
package com.torderix.demo.PhotoDigitalPeople;

import com.torderix.demo.Foundation.PeriodSelecterView;

public class EditAudioBottomToolView$2 implements PeriodSelecterView.SelecterTimeChangedListener{

    @Override
    public void timeChanged(float timeSecond, float indexWillChange) {

    }

    @Override
    public void timeDidEndChanged(float timeSecond, float indexChanged) {
        timeChanged(timeSecond, indexChanged);
    }
}
