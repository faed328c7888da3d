/* Stand-in for the Youdao translate SDK (a remote translation service, not served here): a language by name. */
package com.youdao.sdk.app;

public class Language {
    private final String name;

    public Language(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
