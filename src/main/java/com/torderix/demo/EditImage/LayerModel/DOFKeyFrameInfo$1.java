/*
 * Sorts DOFInfoItem objects by ascending timestamp, using the difference of the two timestamps
 * cast to int. Comparing 300 with 300 returns 0, so the two count as equal.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

// Referenced classes of package com.torderix.demo.EditImage.LayerModel:
//            DOFKeyFrameInfo, DOFInfoItem

public class DOFKeyFrameInfo$1
    implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        obj = (DOFInfoItem)obj;
        obj1 = (DOFInfoItem)obj1;
        return (int)(((DOFInfoItem) (obj)).timestamp - ((DOFInfoItem) (obj1)).timestamp);
    }

    public DOFKeyFrameInfo$1(DOFKeyFrameInfo info)
    {
    }
}
