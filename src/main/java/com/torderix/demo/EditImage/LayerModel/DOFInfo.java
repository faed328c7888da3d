/*
 * Three float parameters with defaults 0, 1 and 0.3.
 */
package com.torderix.demo.EditImage.LayerModel;

public class DOFInfo {
    public float focusNear = 0.0f;
    public float focusFar = 1.0f;
    public float aperture = 0.3f;
}
