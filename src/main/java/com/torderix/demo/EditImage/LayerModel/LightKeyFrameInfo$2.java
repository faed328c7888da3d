/*
 * Orders LightItem objects by ascending time, returning first time minus second, matching the
 * order interpolate scans.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class LightKeyFrameInfo$2 implements Comparator {
    public LightKeyFrameInfo$2(LightKeyFrameInfo info) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        LightItem obj1 = (LightItem) o1;
        LightItem obj2 = (LightItem) o2;
        return (int) (obj1.time - obj2.time);
    }
}
