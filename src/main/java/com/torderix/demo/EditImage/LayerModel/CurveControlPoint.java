/*
 * Plain mutable pair of floats, t and value, with no behaviour.
 */
package com.torderix.demo.EditImage.LayerModel;

public class CurveControlPoint
{
    public float t;
    public float value;
}
