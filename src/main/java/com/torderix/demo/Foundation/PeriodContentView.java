/*
 * A View that stores a clip rectangle or path and redraws on each change; onDraw applies only the
 * path, which clips whatever a subclass draws after calling super.onDraw.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class PeriodContentView
	extends View
{
	protected RectF mClipRect ;
	protected Path mClipPath ;

	public PeriodContentView ( Context context )
	{
		super ( context ) ;
	}

	public void setClipRect ( RectF clipRect )
	{
		mClipRect = clipRect ;
		invalidate () ;
	}

	public void setClipPath ( Path clipPath )
	{
		mClipPath = clipPath ;
		invalidate () ;
	}

	@Override
	public void onDraw ( Canvas canvas )
	{
		super.onDraw ( canvas ) ;
		if ( mClipPath != null )
		{
			canvas.clipPath ( mClipPath ) ;
		}
	}
}
