/*
 * Applies the same rule to ColorTransferInfoItem: the timestamps are subtracted and the result
 * cast to int. Comparing 40 with 100 returns -60, so the first item sorts earlier.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

// Referenced classes of package com.torderix.demo.EditImage.LayerModel:
//            ColorTransferInfoItem

public class ColorTransferKeyFrameInfo$2
    implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        obj = (ColorTransferInfoItem)obj;
        obj1 = (ColorTransferInfoItem)obj1;
        return (int)(((ColorTransferInfoItem) (obj)).timestamp - ((ColorTransferInfoItem) (obj1)).timestamp);
    }
}
