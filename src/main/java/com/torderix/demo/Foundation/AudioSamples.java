/*
 * Pairs a raw audio byte buffer with a long timestamp field, mPTS.
 */
package com.torderix.demo.Foundation;

public class AudioSamples {
    public byte[] mSamples;
    public long   mPTS;
}
