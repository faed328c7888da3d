package com.torderix.demo.EditImage.LayerModel;

/**
 * One 2.5-D camera-move state of a depth-warp key frame. Scale and zoom are factors (1 = none),
 * the others are added amounts (0 = none); DepthWarpKeyFrameInfo blends them and
 * DepthWarpKeyFrameInfo_List multiplies/adds several tracks together.
 */
public class DepthWarpInfo {
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float rotation = 0.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    public float zoomX = 1.0f;
    public float zoomY = 1.0f;
    public float depthOffset = 0.0f;
    public float shiftX = 0.0f;
    public float shiftY = 0.0f;

    public DepthWarpInfo copy() {
        DepthWarpInfo info = new DepthWarpInfo();
        info.scaleX = scaleX;
        info.scaleY = scaleY;
        info.rotation = rotation;
        info.offsetX = offsetX;
        info.offsetY = offsetY;
        info.zoomX = zoomX;
        info.zoomY = zoomY;
        info.depthOffset = depthOffset;
        info.shiftX = shiftX;
        info.shiftY = shiftY;
        return info;
    }
}
