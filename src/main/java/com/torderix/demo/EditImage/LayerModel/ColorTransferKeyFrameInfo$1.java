/*
 * Orders ColorTransferInfoItem objects earliest first by comparing their long timestamps.
 * Timestamps 100 and 40 give a positive result, which places the second item
 * ahead.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

// Referenced classes of package com.torderix.demo.EditImage.LayerModel:
//            ColorTransferKeyFrameInfo, ColorTransferInfoItem

public class ColorTransferKeyFrameInfo$1
    implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        obj = (ColorTransferInfoItem)obj;
        obj1 = (ColorTransferInfoItem)obj1;
        return Long.compare(((ColorTransferInfoItem) (obj)).timestamp, ((ColorTransferInfoItem) (obj1)).timestamp);
    }

    public ColorTransferKeyFrameInfo$1(ColorTransferKeyFrameInfo info)
    {
    }
}
