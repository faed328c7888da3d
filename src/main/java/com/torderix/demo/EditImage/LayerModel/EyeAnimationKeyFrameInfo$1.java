/*
 * Orders EyeAnimationInfoItem objects by ascending timestamp, comparing the long timestamps
 * directly; the constructor argument is unused.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.Comparator;

public class EyeAnimationKeyFrameInfo$1 implements Comparator
{
  public EyeAnimationKeyFrameInfo$1(EyeAnimationKeyFrameInfo info)
  {
  }

  @Override
  public int compare(java.lang.Object o1, java.lang.Object o2)
  {
    return Long.compare(((EyeAnimationInfoItem)o1).timestamp, ((EyeAnimationInfoItem)o2).timestamp);
  }
}
