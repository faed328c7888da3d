/*
 * Uses the same ordering as the other DOFInfoItem comparator: first timestamp minus second, cast
 * to int. Comparing 0 with 500 gives -500, so the first item sorts earlier.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

// Referenced classes of package com.torderix.demo.EditImage.LayerModel:
//            DOFKeyFrameInfo, DOFInfoItem

public class DOFKeyFrameInfo$2
    implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        obj = (DOFInfoItem)obj;
        obj1 = (DOFInfoItem)obj1;
        return (int)(((DOFInfoItem) (obj)).timestamp - ((DOFInfoItem) (obj1)).timestamp);
    }

    public DOFKeyFrameInfo$2(DOFKeyFrameInfo info)
    {
    }
}
