/* Stand-in for the Youdao translate SDK (a remote translation service, not served here). */
package com.youdao.sdk.ydtranslate;

public enum TranslateErrorCode {
    INPUT_PARAM_ILLEGAL
}
