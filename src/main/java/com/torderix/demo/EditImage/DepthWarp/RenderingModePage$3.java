/*
 * Click listener; onClick always throws, since throw null raises a NullPointerException.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.view.View;

public class RenderingModePage$3 implements View.OnClickListener {
	@Override
	public void onClick(final View v) {
		throw null;
	}

}
