/*
 * Plain mutable record of text, voice, seed and numeric sampling fields. Every field is public and
 * starts at Java's default.
 */
package com.torderix.demo.AIAudioActivity;

public class OtherInfo {
    public String custom_voice;
    public float infer_max_new_token;
    public String prompt;
    public float refine_max_new_token;
    public int skip_refine;
    public float temperature;
    public long text_seed;
    public float top_k;
    public float top_p;
    public int speed;
    public String voice;
};
