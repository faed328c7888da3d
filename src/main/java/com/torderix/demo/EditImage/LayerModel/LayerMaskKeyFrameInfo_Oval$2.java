/*
 * Orders LayerMaskKeyFrameItem_Oval objects by ascending time, comparing the long times
 * directly; the constructor argument is unused.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class LayerMaskKeyFrameInfo_Oval$2 implements Comparator
{
  public LayerMaskKeyFrameInfo_Oval$2(LayerMaskKeyFrameInfo_Oval oval)
  {
  }

  @Override
  public int compare(java.lang.Object o1, java.lang.Object o2)
  {
    return Long.compare(((LayerMaskKeyFrameItem_Oval)o1).time, ((LayerMaskKeyFrameItem_Oval)o2).time);
  }
}
