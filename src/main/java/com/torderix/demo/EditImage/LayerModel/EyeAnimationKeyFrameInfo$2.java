/*
 * Orders EyeAnimationInfoItem objects by ascending timestamp, returning the long difference
 * narrowed to int.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class EyeAnimationKeyFrameInfo$2 implements Comparator
{
  @Override
  public int compare(Object obj1, Object obj2)
  {
        return (int)(((EyeAnimationInfoItem) obj1).timestamp - ((EyeAnimationInfoItem) obj2).timestamp);
  }
}
