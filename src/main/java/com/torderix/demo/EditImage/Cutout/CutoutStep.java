/*
 * Pairs the bitmap from before a cutout change with the bitmap from after it.
 */
package com.torderix.demo.EditImage.Cutout;

import android.graphics.Bitmap;

public class CutoutStep {
    public Bitmap beforeBitmap = null;
    public Bitmap afterBitmap = null;
}
