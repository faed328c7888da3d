/* Stand-in for the Youdao translate SDK (a remote translation service, not served here): lookup settings. */
package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.app.Language;

public class TranslateParameters {
    public String source;
    public Language from;
    public Language to;

    public static class Builder {
        private final TranslateParameters p = new TranslateParameters();

        public Builder source(String source) { p.source = source; return this; }

        public Builder from(Language from) { p.from = from; return this; }

        public Builder to(Language to) { p.to = to; return this; }

        public TranslateParameters build() { return p; }
    }
}
