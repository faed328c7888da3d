package com.torderix.demo.EditImage.LayerModel;

/**
 * RGBA colour with float channels in 0..1 (the window's background colour); a plain field holder
 * so Gson can save it with the draft. A new colour is opaque black.
 */
public class CCColor {
    public float r = 0.0f;
    public float g = 0.0f;
    public float b = 0.0f;
    public float a = 1.0f;
}
