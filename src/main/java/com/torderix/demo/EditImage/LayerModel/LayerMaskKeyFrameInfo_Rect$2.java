/*
 * Orders LayerMaskKeyFrameItem_Rect objects by time as first minus second, so a sort with it puts
 * earlier keyframes first, as interpolate expects.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class LayerMaskKeyFrameInfo_Rect$2 implements Comparator {
    public LayerMaskKeyFrameInfo_Rect$2(LayerMaskKeyFrameInfo_Rect info) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        LayerMaskKeyFrameItem_Rect obj1 = (LayerMaskKeyFrameItem_Rect) o1;
        LayerMaskKeyFrameItem_Rect obj2 = (LayerMaskKeyFrameItem_Rect) o2;
        return (int) (obj1.time - obj2.time);
    }
}
