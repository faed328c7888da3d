/*
 * Compares DepthWarpKeyFrameItem objects by timestamp, earliest first, comparing the long
 * timestamps. Comparing 1000 with 250 gives a positive result, which places the 250 item first.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

// Referenced classes of package com.torderix.demo.EditImage.LayerModel:
//            DepthWarpKeyFrameInfo, DepthWarpKeyFrameItem

public class DepthWarpKeyFrameInfo$1
    implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        obj = (DepthWarpKeyFrameItem)obj;
        obj1 = (DepthWarpKeyFrameItem)obj1;
        return Long.compare(((DepthWarpKeyFrameItem) (obj)).timestamp, ((DepthWarpKeyFrameItem) (obj1)).timestamp);
    }

    public DepthWarpKeyFrameInfo$1(DepthWarpKeyFrameInfo info)
    {
    }
}
