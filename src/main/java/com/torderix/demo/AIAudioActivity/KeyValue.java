/*
 * Mutable pair of two public strings, stored exactly as passed.
 */
package com.torderix.demo.AIAudioActivity;

public class KeyValue {
    public String mKey;
    public String mValue;

    public KeyValue(String key, String value) {
        mKey = key;
        mValue = value;
    }
};
