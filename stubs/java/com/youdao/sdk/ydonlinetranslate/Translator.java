/*
 * Stand-in for the Youdao online translator (a remote translation service that cannot be reached
 * here). It has no dictionary: a lookup answers, off the caller's thread, with the input text
 * unchanged as its only translation, and an empty input is refused like the real service does.
 */
package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;

public class Translator {
    public static Translator getInstance(TranslateParameters parameters) {
        return new Translator();
    }

    public void lookup(String input, String requestId, TranslateListener listener) {
        new Thread(() -> {
            if (input == null || input.trim().isEmpty()) {
                listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, requestId);
                return;
            }
            Translate t = new Translate();
            t.translations.add(input);
            listener.onResult(t, input, requestId);
        }).start();
    }
}
