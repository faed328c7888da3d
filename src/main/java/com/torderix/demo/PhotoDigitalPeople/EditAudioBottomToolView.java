/*
 * A ConstraintLayout that holds a CommonTimelinePanelView and a loading flag; setIsLoading stores
 * the flag before its remaining statements run.
 */
package com.torderix.demo.PhotoDigitalPeople;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.Foundation.CommonTimelinePanelView;

public class EditAudioBottomToolView extends androidx.constraintlayout.widget.ConstraintLayout {
    public CommonTimelinePanelView timelinePanel;
    public boolean loading;

    public void setIsLoading(boolean _loading){
        loading = _loading;
        new ConstraintSet();
        throw null;
    }

    protected EditAudioBottomToolView() {
        super(null);
    }
}
