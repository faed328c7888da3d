package com.torderix.demo.Foundation;

import android.graphics.Color;

/**
 * Shared drawing colors; the fields are public and non-final, so assigning one changes it for
 * every view that reads it later.
 */
public class ColorMagager {
    public static int GREEN  = Color.GREEN;
    public static int RED    = 0xfffc2b56;
    public static int LKGREEN =  GREEN;
    public static int LKYellow =  Color.YELLOW;
    public static int Yellow = 0xffff9600;
}
