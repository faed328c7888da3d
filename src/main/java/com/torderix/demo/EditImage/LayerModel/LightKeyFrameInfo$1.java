/*
 * Orders LightItem objects by time as first minus second, so sorting with it puts earlier
 * keyframes first.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class LightKeyFrameInfo$1 implements Comparator {
    public LightKeyFrameInfo$1(LightKeyFrameInfo info) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        LightItem obj1 = (LightItem) o1;
        LightItem obj2 = (LightItem) o2;
        return (int) (obj1.time - obj2.time);
    }
}
