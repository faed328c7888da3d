/*
 * Holds the input bitmap and resulting bitmap of one cleaning step.
 */
package com.torderix.demo.EditImage.Cleaner;

import android.graphics.Bitmap;

public class CleaerStep {
    public Bitmap inputBitmap;
    public Bitmap outputBitmap;
}
