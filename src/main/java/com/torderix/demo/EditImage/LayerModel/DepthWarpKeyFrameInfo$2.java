/*
 * Applies the same rule to DepthWarpKeyFrameItem: the timestamps are subtracted and narrowed to
 * int. Comparing 250 with 1000 gives -750, so the first item sorts earlier.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

// Referenced classes of package com.torderix.demo.EditImage.LayerModel:
//            DepthWarpKeyFrameInfo, DepthWarpKeyFrameItem

public class DepthWarpKeyFrameInfo$2
    implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        obj = (DepthWarpKeyFrameItem)obj;
        obj1 = (DepthWarpKeyFrameItem)obj1;
        return (int)(((DepthWarpKeyFrameItem) (obj)).timestamp - ((DepthWarpKeyFrameItem) (obj1)).timestamp);
    }

    public DepthWarpKeyFrameInfo$2(DepthWarpKeyFrameInfo info)
    {
    }
}
