/*
 * Plain data holder: a group id, plus start and end points, each with a flag.
 */
package com.torderix.sdk;

import android.graphics.PointF;

public class FPDirection {
    public long mGroupId = -1;
    public boolean mIsStartDirection = false;
    public PointF mStartPoint;
    public boolean mIsEndDirection = true;
    public PointF mEndPoint;
}
