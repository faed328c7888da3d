/*
 * Holds one key frame's shape data: a list of directions and a list of anchor-point lines. Every
 * setter and getter copies point by point, so callers never share a list or PointF with the stored
 * state. To change the data, read a copy, edit it and set it back. copy() builds a new instance
 * through the setters, which deep-copies both lists.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import com.torderix.sdk.FPDirection;

import java.util.ArrayList;

public class AnimateInfo {
    private ArrayList<FPDirection> mDirections;

    private ArrayList<ArrayList<PointF>> mAnchorPointLines;

    public double mVelocity = 5.5;

    public AnimateInfo(){}

    /**
     * A null argument leaves an empty list rather than null. Each FPDirection is rebuilt field by
     * field with new start and end points.
     */
    public void setDirections(ArrayList<FPDirection> directions){
        this.mDirections = new ArrayList<> ();
        for (int i = 0; (directions != null) && (i < directions.size()); i++){
            FPDirection fpDirection = new FPDirection();
            fpDirection.mIsStartDirection = directions.get(i).mIsStartDirection;
            fpDirection.mIsEndDirection = directions.get(i).mIsEndDirection;
            fpDirection.mGroupId = directions.get(i).mGroupId;
            fpDirection.mStartPoint = new PointF(directions.get(i).mStartPoint.x, directions.get(i).mStartPoint.y);
            fpDirection.mEndPoint = new PointF (directions.get(i).mEndPoint.x, directions.get(i).mEndPoint.y);
            this.mDirections.add (fpDirection);
        }
    }

    /**
     * Returns an empty list when nothing was ever set, because the field starts as null.
     */
    public ArrayList<FPDirection> getDirections(){
        ArrayList<FPDirection> directions = new ArrayList<> ();
        for(int i = 0; mDirections != null && (i < mDirections.size()); i++){
            FPDirection fpDirection = new FPDirection ();
            fpDirection.mIsStartDirection = this.mDirections.get(i).mIsStartDirection;
            fpDirection.mIsEndDirection = this.mDirections.get(i).mIsEndDirection;
            fpDirection.mGroupId = this.mDirections.get(i).mGroupId;
            fpDirection.mStartPoint = new PointF(this.mDirections.get(i).mStartPoint.x, this.mDirections.get(i).mStartPoint.y);
            fpDirection.mEndPoint = new PointF (this.mDirections.get(i).mEndPoint.x, this.mDirections.get(i).mEndPoint.y);
            directions.add (fpDirection);
        }

        return directions;
    }

    /**
     * A null outer list gives an empty list. A null inner line is stored as an empty line, so the
     * group count and the indices of later groups are kept.
     */
    public void setAnchorPointLines(ArrayList<ArrayList<PointF>> anchorPointLines){
        this.mAnchorPointLines = new ArrayList<> ();
        for (int i = 0; (anchorPointLines != null) && (i < anchorPointLines.size()); i++){

            ArrayList<PointF> anchorPointLine = new ArrayList<>();
            for (int j = 0; (anchorPointLines.get(i) != null) && (j < anchorPointLines.get(i).size()); j++){
                anchorPointLine.add(new PointF(anchorPointLines.get(i).get(j).x, anchorPointLines.get(i).get(j).y));
            }

            this.mAnchorPointLines.add(anchorPointLine);
        }
    }

    /**
     * Makes the same deep copy as the setter; with no lines set, the result is an empty list.
     */
    public ArrayList<ArrayList<PointF>> getAnchorPointLines() {
        ArrayList<ArrayList<PointF>> anchorPointLines = new ArrayList<> ();
        for(int i = 0; (mAnchorPointLines != null) && (i < mAnchorPointLines.size()); i ++){

            ArrayList<PointF> anchorPointLine = new ArrayList<> ();
            for(int j = 0; (mAnchorPointLines.get(i) != null) && (j < mAnchorPointLines.get(i).size()); j ++){
                anchorPointLine.add(new PointF(mAnchorPointLines.get(i).get(j).x, mAnchorPointLines.get(i).get(j).y));
            }

            anchorPointLines.add(anchorPointLine);
        }

        return anchorPointLines;
    }

    /**
     * Passing the fields through the setters is what copies them, so the new instance shares no
     * list or point with this one.
     */
    public AnimateInfo copy(){
        AnimateInfo animateInfo = new AnimateInfo();
        animateInfo.setDirections (this.mDirections);
        animateInfo.setAnchorPointLines (this.mAnchorPointLines);

        return animateInfo;
    }
}
