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
    /** Dark grey of the divider/background behind a tab strip (the current pages write 0xFF555555). */
    public static int TabBackgroundColor = 0xFF555555;
    /** Page background (the sibling pickers write Color.DKGRAY = 0xFF444444). */
    public static int BackgroundColor = Color.DKGRAY;
    /** Title text. */
    public static int TitleColor = Color.WHITE;
    /** Small hint text under a title. */
    public static int MinTitleColor = Color.LTGRAY;
}
