/* Stand-in for the Youdao translate SDK (a remote translation service, not served here): a language. */
package com.youdao.sdk.app;

public class Language {
}
