/*
 * Holds one key frame's direction arrows, anchor point lines and timestamp. The list setters and
 * getters each build fresh copies with new PointF objects. So a caller that edits a list it passed
 * in or got back does not change the stored key frame, though the public fields can still be
 * reached directly.
 */
package com.torderix.demo.EditImage;

import android.graphics.PointF;

import com.torderix.sdk.FPDirection;

import java.util.ArrayList;

public class KeyFrameInfo {

    public ArrayList<FPDirection> mDirections;
    /**
     * A null argument leaves an empty list rather than null. Each FPDirection is rebuilt field by
     * field: the start and end flags and the group id are copied, and both points become new
     * PointF objects.
     */
    public void setDirections(ArrayList<FPDirection> directions) {
        mDirections = new ArrayList<>();
        for (int index = 0; directions != null && index < directions.size(); ++index) {
            FPDirection d = new FPDirection();
            d.mIsStartDirection = directions.get(index).mIsStartDirection;
            d.mIsEndDirection = directions.get(index).mIsEndDirection;
            d.mGroupId = directions.get(index).mGroupId;
            d.mStartPoint = new PointF(directions.get(index).mStartPoint.x, directions.get(index).mStartPoint.y);
            d.mEndPoint = new PointF(directions.get(index).mEndPoint.x, directions.get(index).mEndPoint.y);
            mDirections.add(d);
        }
    }

    /**
     * Returns a new list on each call, empty when nothing has been set, copied the same way as in
     * setDirections.
     */
    public ArrayList<FPDirection> getDirections() {
        ArrayList<FPDirection> directions = new ArrayList<>();
        for (int index = 0; mDirections != null && index < mDirections.size(); ++index) {
            FPDirection d = new FPDirection();
            d.mIsStartDirection = mDirections.get(index).mIsStartDirection;
            d.mIsEndDirection = mDirections.get(index).mIsEndDirection;
            d.mGroupId = mDirections.get(index).mGroupId;
            d.mStartPoint = new PointF(mDirections.get(index).mStartPoint.x, mDirections.get(index).mStartPoint.y);
            d.mEndPoint = new PointF(mDirections.get(index).mEndPoint.x, mDirections.get(index).mEndPoint.y);
            directions.add(d);
        }
        return directions;
    }

    public ArrayList<ArrayList<PointF>> mAnchorPointLines;
    /**
     * Copies two levels, the outer list and each inner line of points. A null outer list gives an
     * empty result, and a null inner line is stored as an empty line, so the number of lines is
     * kept.
     */
    public void setAnchorPointLines(ArrayList<ArrayList<PointF>> anchorPointLines) {
        mAnchorPointLines = new ArrayList<>();
        for (int index = 0; anchorPointLines != null && index < anchorPointLines.size(); ++index) {
            ArrayList<PointF> anchorPoints = new ArrayList<>();
            for (int j = 0; anchorPointLines.get(index) != null && j < anchorPointLines.get(index).size(); ++j) {
                anchorPoints.add(new PointF(
                        anchorPointLines.get(index).get(j).x,
                        anchorPointLines.get(index).get(j).y));
            }
            mAnchorPointLines.add(anchorPoints);
        }
    }

    /**
     * Returns a deep copy shaped like the stored lines; lines that were null on input come back
     * empty.
     */
    public ArrayList<ArrayList<PointF>> getAnchorPointLines() {
        ArrayList<ArrayList<PointF>> anchorPointLines = new ArrayList<>();
        for (int index = 0; mAnchorPointLines != null && index < mAnchorPointLines.size(); ++index) {
            ArrayList<PointF> anchorPoints = new ArrayList<>();
            for (int j = 0; mAnchorPointLines.get(index) != null && j < mAnchorPointLines.get(index).size(); ++j) {
                anchorPoints.add(new PointF(
                        mAnchorPointLines.get(index).get(j).x,
                        mAnchorPointLines.get(index).get(j).y));
            }
            anchorPointLines.add(anchorPoints);
        }
        return anchorPointLines;
    }

    public long mPTS;

}
