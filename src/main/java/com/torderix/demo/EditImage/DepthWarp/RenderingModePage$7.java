/*
 * Pre-draw listener; onPreDraw never returns, since throw null raises a NullPointerException.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.view.ViewTreeObserver;

public class RenderingModePage$7 implements ViewTreeObserver.OnPreDrawListener {
	@Override
	public boolean onPreDraw() {
		throw null;
	}

}
