/*
 * Orders LayerMaskKeyFrameItem_Rect objects by time, returning the first time minus the second, so
 * earlier items sort first, the ascending order interpolate scans.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class LayerMaskKeyFrameInfo_Rect$1 implements Comparator {
    public LayerMaskKeyFrameInfo_Rect$1(LayerMaskKeyFrameInfo_Rect info) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        LayerMaskKeyFrameItem_Rect obj1 = (LayerMaskKeyFrameItem_Rect) o1;
        LayerMaskKeyFrameItem_Rect obj2 = (LayerMaskKeyFrameItem_Rect) o2;
        return (int) (obj1.time - obj2.time);
    }
}
