package com.torderix.demo.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

/** Media files a user would pick from the album, made on the fly. */
final class TestMedia {
    private TestMedia() {
    }

    /** A JPEG photo with a few shapes, in the app's cache folder. */
    static File photo(Context c, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.rgb(30, 120, 200));
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        canvas.drawCircle(w / 3f, h / 2f, h / 4f, p);
        File f = new File(c.getCacheDir(), "picked-" + w + "x" + h + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
