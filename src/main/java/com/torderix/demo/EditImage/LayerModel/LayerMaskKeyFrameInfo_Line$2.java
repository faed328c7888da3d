/*
 * Orders LayerMaskKeyFrameItem_Line objects by ascending time, comparing the long times
 * directly; the constructor argument is unused.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class LayerMaskKeyFrameInfo_Line$2 implements Comparator
{
  public LayerMaskKeyFrameInfo_Line$2(LayerMaskKeyFrameInfo_Line line)
  {
  }

  @Override
  public int compare(java.lang.Object o1, java.lang.Object o2)
  {
    return Long.compare(((LayerMaskKeyFrameItem_Line)o1).time, ((LayerMaskKeyFrameItem_Line)o2).time);
  }
}
