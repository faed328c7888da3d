/*
 * Mutable holder of a rectangle's four edges plus translation, scale and rotation, defaulting to
 * no transform.
 */
package com.torderix.demo.EditImage.Tracker;

public class FPTrackerRect {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public float translateX = 0;
    public float translateY = 0;
    public float scaleX = 1.f;
    public float scaleY = 1.f;
    public float rotation = 0;
}
