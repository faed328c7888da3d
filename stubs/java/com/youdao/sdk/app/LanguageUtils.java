/* Stand-in for the Youdao translate SDK (a remote translation service, not served here). */
package com.youdao.sdk.app;

public class LanguageUtils {
    public static Language getLangByName(String name) {
        return new Language();
    }
}
