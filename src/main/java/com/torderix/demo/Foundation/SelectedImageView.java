/*
 * Wraps one fit-centered ImageView in a frame and switches it between two stored bitmaps according
 * to a selected flag. Each setter stores its bitmap but only shows it when it matches the current
 * state, so the setters and setSelected can be called in any order.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

// 一个自定义View使用 2个 bitmap，根据selected显示不同图片
public class SelectedImageView extends FrameLayout
{
	private ImageView mImageView = null;
	
	private boolean mSelected = false;
	private Bitmap mBitmap = null;
	private Bitmap mSelectedBitmap = null;
	
	public SelectedImageView(Context context)
	{
		super(context);
		
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.addView(mImageView);
	}
	
	public void setBitmap(Bitmap itemBitmap)
	{
		mBitmap = itemBitmap;
		if(!mSelected)
		{
			mImageView.setImageBitmap(mBitmap);
		}
	}
	
	public void setSelectedBitmap(Bitmap itemBitmap)
	{
		mSelectedBitmap = itemBitmap;
		if(mSelected)
		{
			mImageView.setImageBitmap(mSelectedBitmap);
		}
	}
	
	/**
	 * Overrides View.setSelected without calling super, so the framework's own selected state is
	 * not changed here.
	 */
	@Override
	public void setSelected(boolean selected)
	{
		mSelected = selected;
		if(mSelected)
		{
			mImageView.setImageBitmap(mSelectedBitmap);
		}
		else
		{
			mImageView.setImageBitmap(mBitmap);
		}
	}
	
	public boolean getSelected()
	{
		return mSelected;
	}
}
