/*
 * Builds the main-colour-copy bottom bar, gives it the activity, and wires its done button. The
 * button clears the first video thumbnail's key-frame PTS and pops back to edit page 0.
 */
package com.torderix.demo.EditImage.MainColorCopy;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class MainColorCopyViewsManager
{
	public EditImageActivity activity = null;
	public MainColorCopyBottomToolView bottomToolView = null;
	
	public MainColorCopyViewsManager(EditImageActivity activity)
	{
		this.activity = activity;
		
		this.bottomToolView = new MainColorCopyBottomToolView(this.activity);
		// The tool bar receives the activity through both its constructor and this field.
		this.bottomToolView.activity = this.activity;
		this.bottomToolView.setId(View.generateViewId());
		
		this.bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
				activity.setPageType(EditImageActivity.EditPageTypeHomePage,EditImageActivity.PageShowType.pop,true,null);
			}
		});
	}
}
