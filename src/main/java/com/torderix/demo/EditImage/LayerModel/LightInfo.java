/*
 * Settings for one light, with defaults set in the constructor: an enabled light of type 0 at
 * direction (0,0), unit intensity, range 3, and color mode, blend mode and shadow mode all 1.
 * copy() creates a fresh instance and assigns each field from this one.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

public class LightInfo {
    public int lightType;         // 0:点光源 1:定向光 2:聚光灯源
    public PointF direction;             //光源方向.xy,z为位移
    public boolean enabled;              //是否启用
    public float intensity;        //强度
    public float diffuseStrength;  //漫反射强度
    public float specularStrength; //镜面高光强度
    public float softness;         //镜面高光光晕柔和度
    public float radius;           //点光大小
    public float range;            //点光范围<1,5>
    public int colorMode;         // 0:灯光色 1:影响层颜色
    public int blendMode;         // 0:基本 1:叠加
    /**
     * ambient, contrast and saturation are among the float settings that LightKeyFrameInfo blends
     * between keyframes; the int and boolean fields are not blended.
     */
    public float ambient;          // 0到1：默认0.5
    public float contrast;         // 0到1：默认0.3
    public float saturation;       // 0到1:默认0.1
    public int shadowMode;        // 0:增强 1: 不变 2:减暗

    public LightInfo(){

        lightType = 0;     // 0:点光源 1:定向光 2:聚光灯源
        direction = new PointF(0.0f, 0.0f);
        enabled = true;

        intensity = 1.0f;
        diffuseStrength = 1.0f;
        specularStrength = 1.0f;
        softness = 0.5f;
        radius = 1.0f;
        range = 3.0f;

        colorMode = 1;
        blendMode = 1;
        ambient = 0.5f;
        contrast = 0.3f;
        saturation = 0.1f;
        shadowMode = 1;
    }

    /**
     * Fields are assigned one by one, so a field added to the class must also be added here, or
     * the copy keeps its constructor default.
     */
    public LightInfo copy(){
        LightInfo info = new LightInfo();
        info.lightType = lightType;
        info.direction = new PointF(direction.x, direction.y);
        info.enabled = enabled;
        info.intensity = intensity;
        info.diffuseStrength = diffuseStrength;
        info.specularStrength = specularStrength;
        info.softness = softness;
        info.radius = radius;
        info.range = range;

        info.colorMode = colorMode;
        info.blendMode = blendMode;
        info.ambient = ambient;
        info.contrast = contrast;
        info.saturation = saturation;
        info.shadowMode = shadowMode;
        return  info;
    }
}
