/*
 * Computes the vertex positions of a set of falling pieces at a given timestamp. Each
 * SingleFallingKeyFrameInfo starts from its own initial warp and adds point operations taken from
 * looping warp keyframe sets. The outer getKeyFrameItem applies those operations to each piece's
 * points using the window aspect from WindowInfo. It then shifts any piece that has left the
 * bounded area back in by whole multiples of the area's size, and packs every piece's x, y, z into
 * one flat float array.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;

public class FallingKeyFrameInfo
{
    /**
     * One piece: a starting warp plus any number of warp keyframe sets whose operations are
     * stacked on top of it.
     */
    public static class SingleFallingKeyFrameInfo
    {
        public WarpInfo mInitWarpInfo = null;
        public ArrayList<WarpKeyFrameInfo> mWarpKeyFrameInfo_List = new ArrayList<>();

        public WarpKeyFrameItem getKeyFrameItem(long pts)
        {
            if (mInitWarpInfo == null)
            {
                return null;
            }
            WarpKeyFrameItem retItem = new WarpKeyFrameItem();
            // Working on a copy keeps the stored initial warp unchanged while operations are
            // appended below.
            WarpInfo finalWarpInfo = mInitWarpInfo.copy();

            for (int i = 0; i < mWarpKeyFrameInfo_List.size(); i++)
            {
                WarpKeyFrameInfo versionWarpKeyFrameInfo = mWarpKeyFrameInfo_List.get(i);
                // With fewer than two keyframes there is no period, so such a set contributes
                // nothing.
                if (versionWarpKeyFrameInfo.mWarpKeyFrameInfos.size() < 2)
                {
                    continue;
                }

                long beginPTS = versionWarpKeyFrameInfo.mWarpKeyFrameInfos.get(0).mPTS;
                long durationPTS = versionWarpKeyFrameInfo.mWarpKeyFrameInfos.get(1).mPTS - versionWarpKeyFrameInfo.mWarpKeyFrameInfos.get(0).mPTS;
                // Map pts into the period between the first two keyframes
                long tempPTS = pts;
                // If the first two keyframes share a PTS, durationPTS is 0 and pts is used
                // unfolded.
                while (durationPTS != 0 && tempPTS < beginPTS)
                {
                    tempPTS += durationPTS;
                }
                // Together with the loop above this folds pts into [beginPTS,
                // beginPTS+durationPTS] one period per step: with begin 1000 and duration 500, pts
                // 2300 becomes 1300 and pts 200 becomes 1200; a value equal to the end stays
                // there.
                while(durationPTS != 0 && tempPTS > beginPTS+durationPTS)
                {
                    tempPTS -= durationPTS;
                }

                WarpKeyFrameItem item = versionWarpKeyFrameInfo.getKeyFrameItem(tempPTS);
                WarpInfo versionWarpInfo = item.getWarpInfo();

                // Operation list j of this set is appended to list j of the result, so the initial
                // warp needs at least as many lists as each set's warp.
                for (int j = 0; j < versionWarpInfo.mPointOperationList_List.size(); j++)
                {
                    ArrayList<PointOperation> pointOperationArrayList = versionWarpInfo.mPointOperationList_List.get(j);
                    for (int k = 0; k < pointOperationArrayList.size(); k++)
                    {
                        PointOperation operation = pointOperationArrayList.get(k);
                        WarpInfo.appendPointOperation(finalWarpInfo.mPointOperationList_List.get(j), operation);
                    }
                }
            }

            if (finalWarpInfo != null)
            {
                retItem.setWarpInfo(finalWarpInfo);
            }

            return retItem;
        }
    }

    public int mNumberOfFalling = 40;
    public int mSize = 10;
    public int mVelocity_X = 0;
    public int mVelocity_Y = -24;
    public boolean mRotationX = true;
    public boolean mRotationZ = true;
    public ArrayList<SingleFallingKeyFrameInfo> mSingleFallingKeyFrameInfo_List = new ArrayList<>();

    public void clearKeyFrame()
    {
        mSingleFallingKeyFrameInfo_List.clear();
    }

    public boolean existKeyFrame()
    {
        if (mSingleFallingKeyFrameInfo_List != null && mSingleFallingKeyFrameInfo_List.size() > 0)
        {
            return true;
        }
        return false;
    }

    public float[] getKeyFrameItem(long pts)
    {
        // Room for mNumberOfFalling pieces of four points with three floats each, 480 floats by
        // default; slots no piece fills stay 0.
        float[] retPoints = new float[mNumberOfFalling*4*3];
        int baseindex = 0;
        for (int i = 0; i < mSingleFallingKeyFrameInfo_List.size(); i++)
        {
            SingleFallingKeyFrameInfo singleFallingKeyFrameInfo = mSingleFallingKeyFrameInfo_List.get(i);
            WarpKeyFrameItem item = singleFallingKeyFrameInfo.getKeyFrameItem(pts);
            float aspect = WindowInfo.shareWindowInfo().getWindowAspect();
            WarpInfo curr_WarpInfo = item.getWarpInfo();
            ArrayList<CCPoint3D> pPointArrayList = WarpInfo.point3DListMultiplyOperationList_List(curr_WarpInfo.mWarpPointArrayList, curr_WarpInfo.mPointOperationList_List, aspect);

            // Bounding box of the piece after its operations; the first point seeds all four
            // values.
            float fMinX = 0;
            float fMinY = 0;
            float fMaxX = 0;
            float fMaxY = 0;
            for (int j = 0; j < pPointArrayList.size(); j++)
            {
                if (j == 0)
                {
                    fMinX = pPointArrayList.get(j).x;
                    fMaxX = pPointArrayList.get(j).x;
                    fMinY = pPointArrayList.get(j).y;
                    fMaxY = pPointArrayList.get(j).y;
                }
                else
                {
                    if (pPointArrayList.get(j).x < fMinX)
                    {
                        fMinX = pPointArrayList.get(j).x;
                    }
                    if (pPointArrayList.get(j).x > fMaxX)
                    {
                        fMaxX = pPointArrayList.get(j).x;
                    }

                    if (pPointArrayList.get(j).y < fMinY)
                    {
                        fMinY = pPointArrayList.get(j).y;
                    }
                    if (pPointArrayList.get(j).y > fMaxY)
                    {
                        fMaxY = pPointArrayList.get(j).y;
                    }
                }
            }

            // Wrap a piece that left the visible area back in from the opposite side
            float offsetX = 0;
            float offsetY = 0;
            // Wrap bounds are symmetric about 0 and grow with mSize: 10 gives ±1.25 and a width of
            // 2.5.
            float fFixMaxX = 1.0f + mSize/40.0f;
            float fFixMinX = -fFixMaxX;
            float fWidth = Math.abs(fFixMaxX - fFixMinX);
            // A piece is shifted only once it lies wholly beyond one side, and the offset works
            // out to a whole number of widths: with bounds ±1.25, fMaxX -1.5 gives ratio 1.1 and
            // offset 2.5, putting the right edge at 1.0.
            if (fMaxX < fFixMinX)
            {
                float ratio = Math.abs(fFixMaxX - fMaxX) / fWidth;
                offsetX = (fFixMaxX-(ratio-(int)ratio)*fWidth) - fMaxX;
            }
            if (fMinX > fFixMaxX)
            {
                float ratio = Math.abs(fMinX - fFixMinX) / fWidth;
                offsetX = (fFixMinX+(ratio-(int)ratio)*fWidth) - fMinX;
            }


            // Same wrapping on y, with the same bounds since they depend only on mSize.
            float fFixMaxY = 1.0f + mSize/40.0f;
            float fFixMinY = -fFixMaxY;
            float fHeight = Math.abs(fFixMaxY - fFixMinY);
            if (fMaxY < fFixMinY)
            {
                float ratio = Math.abs(fFixMaxY - fMaxY) / fHeight;
                offsetY = (fFixMaxY-(ratio-(int)ratio)*fHeight) - fMaxY;
            }
            if (fMinY > fFixMaxY)
            {
                float ratio = Math.abs(fMinY - fFixMinY) / fHeight;
                offsetY = (fFixMinY+(ratio-(int)ratio)*fHeight) - fMinY;
            }

            // Points are written as consecutive x, y, z triples after the previous pieces; z is
            // not wrapped.
            for (int j = 0; j < pPointArrayList.size(); j++)
            {
                int index = j*3+baseindex;
                retPoints[index] = pPointArrayList.get(j).x + offsetX;
                retPoints[index+1] = pPointArrayList.get(j).y + offsetY;
                retPoints[index+2] = pPointArrayList.get(j).z;
            }

            // Advances by this piece's actual point count; all pieces together must fit the
            // array's room or the write runs past its end.
            baseindex += pPointArrayList.size()*3;
        }
        return retPoints;
    }
}
