/*
 * Creates a HomePreviewBottomToolView and gives it a generated view id, which a ConstraintSet
 * needs to refer to it.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.view.View;

public class HomePreviewViewsManager {
    public  HomePreviewBottomToolView mBottomToolView = null;
    public HomePreviewViewsManager(Context context)
    {
        mBottomToolView = new HomePreviewBottomToolView(context);
        mBottomToolView.setId(View.generateViewId());
    }
}
