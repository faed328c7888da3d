/*
 * Animates a light from a time-sorted list of LightItem keyframes. interpolate brackets the
 * requested time between the last earlier keyframe and the first keyframe at or after it. It
 * derives a 0..1 fraction, optionally reshaped by the earlier keyframe's curve, and blends
 * direction and the float settings linearly. Type, enable flag and modes are taken from the
 * earlier keyframe. The setters write one discrete setting into every keyframe, so it stays the
 * same across the timeline.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class LightKeyFrameInfo {
    /**
     * Must be sorted by ascending time for the early-exit scan in interpolate to find the right
     * pair.
     */
    public ArrayList<LightItem> keyFrames = new ArrayList<LightItem>(); // Keyframe array (list)

    public boolean hasKeyFrames(){
        return (keyFrames != null && keyFrames.size() > 0 );
    }

    /**
     * Returns null when there are no keyframes.
     */
    public LightItem interpolate(long time){
        LightItem result = null;

        if( ! hasKeyFrames() )
            return null;

        LightItem A = null;
        LightItem B = null;
        // A ends as the last keyframe before time and B as the first at or after it; when all are
        // earlier, B is the last keyframe and A is that same object.
        for (int i = 0; keyFrames != null && i < keyFrames.size(); i++) {
            B = keyFrames.get(i);
            if (time > B.time) {
                A = B;
            } else {
                break;
            }
        }

        // Unlike the blended case, these paths return the stored LightItem itself, so changes a
        // caller makes to it change the keyframe list.
        if( A == null && B == null )
            return null;
        else if( A == null && B != null )
            return B;
        else if( A != null && B == null)
            return A;

        long deltaTime = (time - A.time);
        long intervalTime = (B.time - A.time);
        float percentTime = 0;

        // intervalTime is zero when A and B are the same item, that is when time lies past the
        // last keyframe.
        if( intervalTime==0 )
            return A;
        else{

            // 控制时间 缓入缓出
            percentTime = (float)deltaTime/intervalTime;  // 普通速度
            // The earlier keyframe's curve shapes the segment: with its curveType nonzero, the
            // linear fraction is replaced by the y of its curve point, unless that point is null.
            if( A.getCurveStyle()!=0 ) {
                PointF K4 = A.getCurvePoint(percentTime);
                percentTime = K4 == null ? percentTime : K4.y;
            }

            // Interpolate object property
            result = new LightItem();
            result.time = time;

            // Working on copies leaves the stored infos of A and B unchanged while values are read
            // and written.
            LightInfo resultInfo = result.getInfoCopy();
            LightInfo infoA = A.getInfoCopy();
            LightInfo infoB = B.getInfoCopy();

            // x y indepent
            PointF dirA = infoA.direction;
            PointF dirB = infoB.direction;
            // x and y blend separately; direction (0,0) to (1,-1) at fraction 0.5 gives
            // (0.5,-0.5).
            float x = (dirB.x - dirA.x) * percentTime + dirA.x;
            float y = (dirB.y - dirA.y) * percentTime + dirA.y;
            resultInfo.direction = new PointF(x,y);

            resultInfo.intensity = (infoB.intensity - infoA.intensity) * percentTime + infoA.intensity;          //强度
            resultInfo.diffuseStrength = (infoB.diffuseStrength - infoA.diffuseStrength) * percentTime + infoA.diffuseStrength;  //漫反射强度
            resultInfo.specularStrength = (infoB.specularStrength - infoA.specularStrength) * percentTime + infoA.specularStrength; //镜面高光强度
            resultInfo.softness = (infoB.softness - infoA.softness) * percentTime + infoA.softness;            //镜面高光光晕柔和度
            resultInfo.radius = (infoB.radius - infoA.radius) * percentTime + infoA.radius;               //点光大小
            resultInfo.range = (infoB.range - infoA.range) * percentTime + infoA.range;                //点光范围<1,5>
            resultInfo.ambient = (infoB.ambient - infoA.ambient) * percentTime + infoA.ambient;
            resultInfo.contrast = (infoB.contrast - infoA.contrast) * percentTime + infoA.contrast;
            resultInfo.saturation = (infoB.saturation - infoA.saturation) * percentTime + infoA.saturation;


            // Discrete settings are not blended and follow A, even at time equal to B's time; the
            // setters below keep them equal across keyframes.
            resultInfo.lightType = infoA.lightType;        // 0:点光源 1:定向光 2:聚光灯源
            resultInfo.enabled = infoA.enabled;             //是否启用
            resultInfo.colorMode = infoA.colorMode;       // 0:灯光色 1:影响层颜色
            resultInfo.blendMode = infoA.blendMode;       // 0:基本 1:叠加
            resultInfo.shadowMode = infoA.shadowMode;      // 0:增强 1: 不变 2:减暗


            result.info = resultInfo.copy();
        }

        return result;

    }

    /**
     * Returns a new list, which is empty when there are no keyframes.
     */
    public ArrayList<Long> getKeyFrameTimes(){
        ArrayList<Long> keyFrameTimes = new ArrayList<Long>();
        if( keyFrames != null && keyFrames.size() > 0 ){
            for(int i=0 ;i< keyFrames.size(); i++){
                LightItem keyFrame = keyFrames.get(i);
                keyFrameTimes.add(keyFrame.time);
            }
        }
        return keyFrameTimes;
    }

    /**
     * Writes the mode into every keyframe's info; nothing happens on an empty list.
     */
    public void setBlendMode(int mode) {
        if( keyFrames != null && keyFrames.size() > 0 ){
            for(int i=0 ;i< keyFrames.size(); i++){
                LightItem keyFrame = keyFrames.get(i);
                keyFrame.info.blendMode = mode;
            }
        }
    }

    public void setColorMode(int mode) {
        if( keyFrames != null && keyFrames.size() > 0 ){
            for(int i=0 ;i< keyFrames.size(); i++){
                LightItem keyFrame = keyFrames.get(i);
                keyFrame.info.colorMode = mode;
            }
        }
    }

    /**
     * Like setBlendMode, applies the flag to all keyframes, so the interpolated value does not
     * change partway through the timeline.
     */
    public void setEnabled(boolean enable) {

        if( keyFrames != null && keyFrames.size() > 0 ){
            for(int i=0 ;i< keyFrames.size(); i++){
                LightItem keyFrame = keyFrames.get(i);
                keyFrame.info.enabled = enable;
            }
        }
    }

    public void setLightType(int type) {

        if( keyFrames != null && keyFrames.size() > 0 ){
            for(int i=0 ;i< keyFrames.size(); i++){
                LightItem keyFrame = keyFrames.get(i);
                keyFrame.info.lightType = type;
            }
        }
    }



    public void setShadowMode(int mode) {

        if( keyFrames != null && keyFrames.size() > 0 ){
            for(int i=0 ;i< keyFrames.size(); i++){
                LightItem keyFrame = keyFrames.get(i);
                keyFrame.info.shadowMode = mode;
            }
        }
    }

    /**
     * Orders LightItem objects by time as first minus second, so sorting with it puts earlier
     * keyframes first.
     */
    public static class TimeDifferenceComparator implements Comparator {
        public TimeDifferenceComparator(LightKeyFrameInfo info) {
        }

        @Override
        public int compare(Object o1, Object o2) {
            LightItem obj1 = (LightItem) o1;
            LightItem obj2 = (LightItem) o2;
            return (int) (obj1.time - obj2.time);
        }
    }

    /**
     * Orders LightItem objects by ascending time, returning first time minus second, matching the
     * order interpolate scans.
     */
    public static class TimeDifferenceComparatorCopy implements Comparator {
        public TimeDifferenceComparatorCopy(LightKeyFrameInfo info) {
        }

        @Override
        public int compare(Object o1, Object o2) {
            LightItem obj1 = (LightItem) o1;
            LightItem obj2 = (LightItem) o2;
            return (int) (obj1.time - obj2.time);
        }
    }
}
