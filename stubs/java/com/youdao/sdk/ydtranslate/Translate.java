/* Stand-in for the Youdao translate SDK (a remote translation service, not served here): one lookup's result. */
package com.youdao.sdk.ydtranslate;

import java.util.ArrayList;
import java.util.List;

public class Translate {
    public List<String> translations = new ArrayList<>();
}
