/*
 * Holds the settings for one control image: preprocessor, model and control method names in
 * Chinese and English, a weight, and a start and end step. Defaults are empty names, weight 1.0
 * and steps from 0.0 to 1.0.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner;

public class ControlNetInfo {
    public String m_preprocessor_name_cn = "";  //预处理器名称,中文
    public String m_preprocessor_name_en = "";  //预处理器名称,英文
    public String m_model_name_cn = "";   //模型名称,中文
    public String m_model_name_en = "";   //模型名称,英文
    public float m_weight = 1.0f;
    public float m_starting_control_step = 0.0f;
    public float m_ending_control_step = 1.0f;
    public String m_control_method_cn = "";
    public String m_control_method_en = "";

    /**
     * Copies every field one by one. The strings can be shared because Java strings are immutable,
     * so the result changes independently of this object.
     */
    public ControlNetInfo copy(){
        ControlNetInfo x = new ControlNetInfo();
        x.m_preprocessor_name_cn = this.m_preprocessor_name_cn;
        x.m_preprocessor_name_en = this.m_preprocessor_name_en;
        x.m_model_name_cn = this.m_model_name_cn;
        x.m_model_name_en = this.m_model_name_en;
        x.m_weight = this.m_weight;
        x.m_starting_control_step = this.m_starting_control_step;
        x.m_ending_control_step = this.m_ending_control_step;
        x.m_control_method_cn = this.m_control_method_cn;
        x.m_control_method_en = this.m_control_method_en;
        return x;
    }
}
