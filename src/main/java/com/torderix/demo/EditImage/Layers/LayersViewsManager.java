/*
 * Holds one layers bottom tool panel, created with the manager and given a generated view ID.
 */
package com.torderix.demo.EditImage.Layers;

import android.content.Context;
import android.view.View;

public class LayersViewsManager {
    public LayersBottomToolView mBottomToolView=null;

    public LayersViewsManager(Context ctx){
        mBottomToolView=new LayersBottomToolView(ctx);
        mBottomToolView.setId(View.generateViewId());
    }
}
