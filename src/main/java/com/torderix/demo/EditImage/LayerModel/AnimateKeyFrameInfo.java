/*
 * Keeps a layer's key frames sorted by mPTS and produces the shape at any time by interpolating
 * between neighbouring frames. addKeyFrame inserts a frame and re-sorts. getDirections and
 * getAnchorPointLines find the frames around a pts and blend them linearly. The add and delete
 * methods change every frame at once, so all frames keep matching counts and indices. Each
 * AnimateKeyFrameItem hands out copies of its AnimateInfo, so every edit here reads a copy,
 * changes it and writes it back with setAnimateInfo.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import com.torderix.sdk.FPDirection;

import java.util.ArrayList;
import java.util.Comparator;

public class AnimateKeyFrameInfo {
    /**
     * Public and mutable. The lookups assume the list stays sorted ascending by mPTS, as
     * addKeyFrame leaves it, and the index-based methods use that sorted order.
     */
    public ArrayList<AnimateKeyFrameItem> mAnimateKeyFrameInfos = new ArrayList<> ();

    public boolean existKeyFrame(){
        return (mAnimateKeyFrameInfos != null && mAnimateKeyFrameInfos.size() > 0);
    }

    public void clearKeyFrame(){
        // Replaces the list instead of clearing it, so a list read earlier from the public field
        // keeps its items.
        this.mAnimateKeyFrameInfos = new ArrayList<> ();
    }

    public ArrayList<FPDirection> getDirections(long pts){
        AnimateKeyFrameItem beforeKeyFrame = null;
        AnimateKeyFrameItem nextKeyFrame = null;
        // Stops at the first frame whose mPTS is at or after pts, leaving beforeKeyFrame on the
        // last frame strictly earlier. If pts is past every frame, the loop ends with both
        // references on the last frame.
        for(int i = 0; this.mAnimateKeyFrameInfos != null && (i < this.mAnimateKeyFrameInfos.size()); i ++){
            nextKeyFrame = this.mAnimateKeyFrameInfos.get(i);
            if (pts <= nextKeyFrame.mPTS){
                break;
            }
            beforeKeyFrame = nextKeyFrame;
        }

        if (beforeKeyFrame == null && nextKeyFrame == null){
            return null;
        }
        else if (beforeKeyFrame == null && nextKeyFrame != null){
            // A pts at or before the first frame gets the first frame's directions unchanged.
            return nextKeyFrame.getAnimateInfo().getDirections();
        }
        else if (beforeKeyFrame != null && nextKeyFrame == null){
            return beforeKeyFrame.getAnimateInfo().getDirections();
        }

        ArrayList<FPDirection> beforeDirections = beforeKeyFrame.getAnimateInfo().getDirections();
        int directionCount = beforeDirections.size ();
        // An earlier frame with no directions yields null, not an empty list.
        if (directionCount == 0){
            return null;
        }
        long beforeToKeyFrameInterval = pts - beforeKeyFrame.mPTS;
        long beforeToNextKeyFrameInterval = nextKeyFrame.mPTS - beforeKeyFrame.mPTS;
        // When pts is past the end, both references point to the same last frame, so the interval
        // is zero and that frame's directions come back unchanged.
        if ((double)beforeToNextKeyFrameInterval == 0){
            return beforeDirections;
        }

        // Frames at 1000 and 2000 with pts 1250 give progress 0.25, so a start x moving from 0.2
        // to 0.6 comes out as 0.3. A pts equal to the next frame's mPTS gives 1.0 and that frame's
        // values.
        double progress = (double)beforeToKeyFrameInterval / beforeToNextKeyFrameInterval;

        ArrayList<FPDirection> nextDirections = nextKeyFrame.getAnimateInfo ().getDirections();
        ArrayList<FPDirection> currentDirections = new ArrayList<> ();
        // The earlier frame sets the count, the flags and the group id. The next frame is read at
        // the same positions, so both frames must hold their directions in the same order and
        // number.
        for (int i = 0; i < directionCount; i ++){
            FPDirection beforeDirection = beforeDirections.get(i);
            FPDirection nextDirection = nextDirections.get(i);

            FPDirection fpDirection = new FPDirection ();
            fpDirection.mIsStartDirection = beforeDirection.mIsStartDirection;
            fpDirection.mIsEndDirection = beforeDirection.mIsEndDirection;
            fpDirection.mGroupId = beforeDirection.mGroupId;
            fpDirection.mStartPoint = new PointF((float)(beforeDirection.mStartPoint.x + (nextDirection.mStartPoint.x - beforeDirection.mStartPoint.x) * progress), (float)(beforeDirection.mStartPoint.y + (nextDirection.mStartPoint.y - beforeDirection.mStartPoint.y) * progress));
            fpDirection.mEndPoint = new PointF((float)(beforeDirection.mEndPoint.x + (nextDirection.mEndPoint.x - beforeDirection.mEndPoint.x) * progress), (float)(beforeDirection.mEndPoint.y + (nextDirection.mEndPoint.y - beforeDirection.mEndPoint.y) * progress));
            currentDirections.add (fpDirection);
        }

        return currentDirections;
    }

    public ArrayList<ArrayList<PointF>> getAnchorPointLines(long pts){
        AnimateKeyFrameItem beforeKeyFrame = null;
        AnimateKeyFrameItem nextKeyFrame = null;
        for (int i = 0; this.mAnimateKeyFrameInfos != null && (i < this.mAnimateKeyFrameInfos.size()); i ++){
            nextKeyFrame = this.mAnimateKeyFrameInfos.get(i);
            if (pts <= nextKeyFrame.mPTS){
                break;
            }
            beforeKeyFrame = nextKeyFrame;
        }

        if (beforeKeyFrame == null && nextKeyFrame == null){
            return null;
        }
        else if (beforeKeyFrame == null && nextKeyFrame != null){
            return nextKeyFrame.getAnimateInfo().getAnchorPointLines();
        }
        else if (beforeKeyFrame != null && nextKeyFrame == null){
            return beforeKeyFrame.getAnimateInfo().getAnchorPointLines();
        }

        int groupCount = 0;
        ArrayList<ArrayList<PointF>> beforeAnchorPointLines = beforeKeyFrame.getAnimateInfo().getAnchorPointLines();
        groupCount = beforeAnchorPointLines.size();
        // Returns null, not an empty list, when the earlier frame has no lines.
        if (groupCount == 0){
            return null;
        }
        long beforeToKeyFrameInterval = pts - beforeKeyFrame.mPTS;
        long beforeToNextKeyFrameInterval = nextKeyFrame.mPTS - beforeKeyFrame.mPTS;
        // Uses the same lookup and end cases as getDirections: a pts past the last frame reaches
        // here with a zero interval and gets that frame's lines.
        if (beforeToNextKeyFrameInterval == 0){
            return beforeAnchorPointLines;
        }

        double progress = (double)beforeToKeyFrameInterval / beforeToNextKeyFrameInterval;

        ArrayList<ArrayList<PointF>> nextAnchorPointLineGroups = nextKeyFrame.getAnimateInfo().getAnchorPointLines ();
        ArrayList<ArrayList<PointF>> currentAnchorPointLines = new ArrayList<> ();
        // Groups and points are paired by index and cut to the shorter side, so a frame with fewer
        // lines or points shortens the result instead of failing.
        for (int i = 0; i < groupCount && (i < nextAnchorPointLineGroups.size() && i < beforeAnchorPointLines.size()); i ++){
            ArrayList<PointF> beforeAnchorPointLine = beforeAnchorPointLines.get(i);
            ArrayList<PointF> nextAnchorPointLine = nextAnchorPointLineGroups.get(i);

            ArrayList<PointF> currentAnchorPointLine = new ArrayList<>();
            for (int j = 0; j < beforeAnchorPointLine.size() && (j < nextAnchorPointLine.size()); j++){
                PointF beforeAnchorPoint = beforeAnchorPointLine.get(j);
                PointF nextAnchorPoint = nextAnchorPointLine.get(j);

                currentAnchorPointLine.add(new PointF((float)(beforeAnchorPoint.x + (nextAnchorPoint.x - beforeAnchorPoint.x) * progress), (float)(beforeAnchorPoint.y + (nextAnchorPoint.y - beforeAnchorPoint.y) * progress)));
            }

            currentAnchorPointLines.add(currentAnchorPointLine);
        }

        return currentAnchorPointLines;
    }

    /**
     * Inserts a new point into one line of every key frame, at position pointIndex, between the
     * points at pointIndex-1 and pointIndex. The split ratio comes from the line as it stands at
     * pts, so the new point keeps the same relative place in each frame even where the line's
     * shape differs.
     */
    public void addAnchorPoint(long pts, int groupIndex, int pointIndex, PointF pt){
        if (this.mAnimateKeyFrameInfos == null){
            return;
        }
        // Index 0 has no earlier point to split from, so it is refused.
        if (pointIndex <= 0){
            return;
        }

        ArrayList<ArrayList<PointF>> currentAnchorPointLines= getAnchorPointLines (pts);
        ArrayList<PointF> currentAnchorPointLine = currentAnchorPointLines.get (groupIndex);

        PointF prePt = currentAnchorPointLine.get(pointIndex - 1);
        PointF nextPt = currentAnchorPointLine.get(pointIndex);
        float distance0 = (float)Math.sqrt((prePt.x - pt.x) * (prePt.x - pt.x) + (prePt.y - pt.y) * (prePt.y - pt.y));
        float distance1 = (float)Math.sqrt((nextPt.x - pt.x) * (nextPt.x - pt.x) + (nextPt.y - pt.y) * (nextPt.y - pt.y));

        // The ratio is the distance to the earlier point over the sum of both distances, and pt
        // need not lie on the segment. For ends (0,0) and (10,0) and pt (3,4), the distances are 5
        // and about 8.06, giving about 0.383. In a frame whose segment runs from (0,0) to (20,0),
        // this inserts (7.66, 0).
        float progress = distance0 / (distance0 + distance1);

        for (int i = 0; i < this.mAnimateKeyFrameInfos.size(); i ++){
            AnimateInfo animateInfo = this.mAnimateKeyFrameInfos.get(i).getAnimateInfo ();

            ArrayList<ArrayList<PointF>> tempCurrentAnchorPointLines= animateInfo.getAnchorPointLines ();
            // Frames that lack this group are skipped and keep their old point count.
            if (tempCurrentAnchorPointLines == null || groupIndex >= tempCurrentAnchorPointLines.size ()){
                continue;
            }
            ArrayList<PointF> tempCurrentAnchorPointLine = tempCurrentAnchorPointLines.get (groupIndex);
            if (tempCurrentAnchorPointLine == null){
                continue;
            }

            PointF beforeAnchorPoint = tempCurrentAnchorPointLine.get(pointIndex - 1);
            PointF nextAnchorPoint = tempCurrentAnchorPointLine.get(pointIndex);
            PointF currentPoint = new PointF ((float)(beforeAnchorPoint.x + (nextAnchorPoint.x - beforeAnchorPoint.x) * progress), (float)(beforeAnchorPoint.y + (nextAnchorPoint.y - beforeAnchorPoint.y) * progress));
            // Inserting at pointIndex moves the old point there, and every point after it, up by
            // one.
            tempCurrentAnchorPointLine.add (pointIndex, currentPoint);
            // Both write-backs are needed: the getters return copies, so the edit would otherwise
            // be lost.
            animateInfo.setAnchorPointLines (tempCurrentAnchorPointLines);
            this.mAnimateKeyFrameInfos.get(i).setAnimateInfo(animateInfo);
        }
    }

    /**
     * Appends the line to every frame, and each frame gets its own copy of the points through
     * setAnchorPointLines. With no key frames, the line is not stored anywhere.
     */
    public void addAnchorPointLine(ArrayList<PointF> line){
        if (line == null){
            return;
        }

        for (int i = 0; this.mAnimateKeyFrameInfos != null && i < this.mAnimateKeyFrameInfos.size (); i++) {
            AnimateInfo animateInfo = this.mAnimateKeyFrameInfos.get(i).getAnimateInfo ();
            ArrayList<ArrayList<PointF>> currentAnchorPointLines = animateInfo.getAnchorPointLines();
            if (currentAnchorPointLines == null){
                currentAnchorPointLines = new ArrayList<> ();
            }

            currentAnchorPointLines.add(line);
            animateInfo.setAnchorPointLines(currentAnchorPointLines);
            this.mAnimateKeyFrameInfos.get(i).setAnimateInfo(animateInfo);
        }
    }

    /**
     * Appends the direction to every existing frame, each getting its own copy through
     * setDirections. With no key frames, the direction is not kept.
     */
    public void addDirection(FPDirection fpDirection){
        if (fpDirection == null){
            return;
        }

        for (int i = 0; this.mAnimateKeyFrameInfos != null && i < this.mAnimateKeyFrameInfos.size (); i++) {
            AnimateInfo animateInfo = this.mAnimateKeyFrameInfos.get(i).getAnimateInfo ();

            ArrayList<FPDirection> currentDirections = animateInfo.getDirections();
            if (currentDirections == null){
                currentDirections = new ArrayList<> ();
            }
            currentDirections.add(fpDirection);

            animateInfo.setDirections(currentDirections);
            this.mAnimateKeyFrameInfos.get(i).setAnimateInfo(animateInfo);
        }
    }

    public void deleteAnchorPointLines(ArrayList<Integer> deleteAnchorPointIndexs){
        for (int i = 0; this.mAnimateKeyFrameInfos != null && i < this.mAnimateKeyFrameInfos.size(); i ++){
            AnimateInfo animateInfo = this.mAnimateKeyFrameInfos.get(i).getAnimateInfo();

            ArrayList<ArrayList<PointF>> allAnchorPointLIne = animateInfo.getAnchorPointLines ();
            // Indices are turned into line objects first, against the frame's original order, so
            // removing one line does not shift the others. Out-of-range indices are skipped, and a
            // repeated index removes its line once.
            ArrayList<ArrayList<PointF>> realRemoveAnchorPoints = new ArrayList<> ();
            for (int j = 0; j < deleteAnchorPointIndexs.size(); j ++){
                if (deleteAnchorPointIndexs.get (j) < 0 || deleteAnchorPointIndexs.get (j) >= allAnchorPointLIne.size ()){
                    continue;
                }
                realRemoveAnchorPoints.add (allAnchorPointLIne.get(deleteAnchorPointIndexs.get (j)));
            }
            // Lines are removed by identity, so other lines with equal points are kept.
            for (int k = allAnchorPointLIne.size () - 1; k >= 0; k --){
                for (ArrayList<PointF> removeLine : realRemoveAnchorPoints){
                    if (allAnchorPointLIne.get (k) == removeLine){
                        allAnchorPointLIne.remove (k);
                        break;
                    }
                }
            }
            animateInfo.setAnchorPointLines (allAnchorPointLIne);
            this.mAnimateKeyFrameInfos.get(i).setAnimateInfo(animateInfo);
        }
    }

    public void deleteDirection(ArrayList<Integer> deleteDirectionIndexs){
        for (int i = 0; this.mAnimateKeyFrameInfos != null && i < this.mAnimateKeyFrameInfos.size(); i ++){
            AnimateInfo animateInfo = this.mAnimateKeyFrameInfos.get(i).getAnimateInfo();

            ArrayList<FPDirection> allAnchorPointLIne = animateInfo.getDirections ();
            ArrayList<FPDirection> realRemoveDirections = new ArrayList<> ();
            // Indices are turned into objects before any removal, so later indices still refer to
            // the original positions. Each index must be valid in every frame, since get would
            // throw otherwise.
            for (int j = 0; j < deleteDirectionIndexs.size(); j ++){
                realRemoveDirections.add (allAnchorPointLIne.get(deleteDirectionIndexs.get (j)));
            }
            allAnchorPointLIne.removeAll (realRemoveDirections);
            animateInfo.setDirections (allAnchorPointLIne);
            this.mAnimateKeyFrameInfos.get(i).setAnimateInfo(animateInfo);
        }
    }

    /**
     * The inputs are deep-copied into a new frame, so the caller keeps its lists. A null list is
     * stored as empty.
     */
    public void addKeyFrame(ArrayList<FPDirection> directions, ArrayList<ArrayList<PointF>> anchorPointLines, long pts){
        if (this.mAnimateKeyFrameInfos == null){
            this.mAnimateKeyFrameInfos = new ArrayList<> ();
        }

        AnimateKeyFrameItem animateKeyFrameItem = new AnimateKeyFrameItem();
        animateKeyFrameItem.mPTS = pts;

        AnimateInfo animateInfo = new AnimateInfo ();
        animateInfo.setDirections(directions);
        animateInfo.setAnchorPointLines(anchorPointLines);
        animateKeyFrameItem.setAnimateInfo(animateInfo);

        this.mAnimateKeyFrameInfos.add(animateKeyFrameItem);
        // List.sort is stable, so a frame added with the same mPTS as an existing one ends up
        // after it. Inserting a frame shifts the indices of all later frames up by one.
        this.mAnimateKeyFrameInfos.sort(new Comparator<AnimateKeyFrameItem> () {
            @Override
            public int compare(AnimateKeyFrameItem o1, AnimateKeyFrameItem o2) {
                // PTS values are compared as longs, so large gaps keep the right sign.
                return Long.compare(o1.mPTS, o2.mPTS);
            }
        });
    }

    /**
     * keyFrameIndex is in mPTS order, the order getKeyFramePTSs returns, and an out-of-range index
     * is ignored. The given lines replace the frame's lines outright.
     */
    public void updateKeyFrameAnchorPointLines(ArrayList<ArrayList<PointF>> anchorPointLines, int keyFrameIndex){
        if (this.mAnimateKeyFrameInfos == null){
            return;
        }
        if (keyFrameIndex < 0 || this.mAnimateKeyFrameInfos.size () <= keyFrameIndex){
            return;
        }

        AnimateKeyFrameItem animateKeyFrameItem = this.mAnimateKeyFrameInfos.get(keyFrameIndex);
        AnimateInfo animateInfo = animateKeyFrameItem.getAnimateInfo();
        animateInfo.setAnchorPointLines(anchorPointLines);
        animateKeyFrameItem.setAnimateInfo(animateInfo);
    }

    /**
     * Follows the same index and range rule as updateKeyFrameAnchorPointLines; the given
     * directions replace the frame's directions.
     */
    public void updateKeyFrameDirections(ArrayList<FPDirection> directions, int keyFrameIndex){
        if (this.mAnimateKeyFrameInfos == null){
            return;
        }
        if (keyFrameIndex < 0 || this.mAnimateKeyFrameInfos.size () <= keyFrameIndex){
            return;
        }

        AnimateKeyFrameItem animateKeyFrameItem = this.mAnimateKeyFrameInfos.get(keyFrameIndex);
        AnimateInfo animateInfo = animateKeyFrameItem.getAnimateInfo();
        animateInfo.setDirections(directions);
        animateKeyFrameItem.setAnimateInfo(animateInfo);
    }

    public void deleteKeyFrame(int index){
        if (this.mAnimateKeyFrameInfos == null){
            return;
        }
        if (index < 0 || this.mAnimateKeyFrameInfos.size () <= index){
            return;
        }
        // Frames after the removed one move down by one index.
        this.mAnimateKeyFrameInfos.remove(index);
    }

    /**
     * Returns the times in list order, which is ascending, so position i matches keyFrameIndex i
     * in the update and delete methods.
     */
    public ArrayList<Long> getKeyFramePTSs(){
        ArrayList<Long> keyFramePTSs = new ArrayList<> ();
        if (this.mAnimateKeyFrameInfos != null && this.mAnimateKeyFrameInfos.size() > 0){
            for (int i = 0; i < this.mAnimateKeyFrameInfos.size(); i ++){
                keyFramePTSs.add (this.mAnimateKeyFrameInfos.get(i).mPTS);
            }
        }

        return keyFramePTSs;
    }
}
