/*
 * Holds one list item's request parameters, server progress fields and saved audio file name, plus
 * two cached text heights used for layout. The whole list of these models is what FileIO writes to
 * and reads back from list.txt. copy() duplicates the request and parameter fields, and
 * getOtherInfo builds a one-line summary. The two height methods estimate the wrapped line count
 * from measured text width and cache the result in fields that start at -1.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.torderix.demo.ConstraintTool;

import java.text.DecimalFormat;

/**
 * 列表项的数据模型
 */
public class GrideModel
{
    // （服务器端）请求ID
    public long m_request_id = 0;

    // 状态
    public int m_state = 0;

    // 错误描述
    public String m_errMsg = null;
    // 队列长度
    public int m_queue_size = -1;
    // 排在我前面的数目
    public int m_number_of_front_me = -1;


    // 待转化的文字
    public String m_text = "测试文本";


    /**
     * Carried over by copy(); no other method here reads it.
     */
    public String m_prompt = "";

    // 音色
    public String m_voice = "3333.csv";

    // 声音的速度
    public int m_speed = 5;

    // 笑声强度
    public int m_laugh_strength = 1;

    // 停顿强度
    public int m_break_strength = 3;

    // 口语化程度
    public float m_temperature = 0.3f;

    // 采样的 top_p 值
    public float m_top_p = 0.7f;

    // 采样的 top_k 值
    public float m_top_k = 20;

    // refine 的最大解码长度
    public float m_refine_max_new_token = 384;

    // infer 的最大解码长度
    public float m_infer_max_new_token = 2048;

    // 种子
    public long m_text_seed = 42;

    // 是否跳过优化文本
    public int m_skip_refine = 0;

    // 自定义声音文件
    public String m_custom_voice = "";

    // 保存的音频文件
    public String m_audio_file_name = "";

    /**
     * Not set by copy(), so a copy starts with false.
     */
    public boolean m_saving;

    // 语音显示文本的高度
    public int mVoiceTextgHeight = -1;
    // 显示其它信息文本的高度
    public int mOtherInfoTextHeigh = -1;

    /**
     * The cached heights stay at -1 in the new object, so they are measured again for the copy.
     */
    public GrideModel copy(){
        GrideModel theModel = new GrideModel();
        theModel.m_request_id = m_request_id;
        theModel.m_state = m_state;
        theModel.m_errMsg = m_errMsg;
        theModel.m_queue_size = m_queue_size;
        theModel.m_number_of_front_me = m_number_of_front_me;

        theModel.m_text = m_text;
        theModel.m_prompt = m_prompt;
        theModel.m_voice = m_voice;
        theModel.m_speed = m_speed;
        theModel.m_laugh_strength = m_laugh_strength;
        theModel.m_break_strength = m_break_strength;
        theModel.m_temperature = m_temperature;
        theModel.m_top_p = m_top_p;
        theModel.m_top_k = m_top_k;
        theModel.m_refine_max_new_token = m_refine_max_new_token;
        theModel.m_infer_max_new_token = m_infer_max_new_token;
        theModel.m_text_seed = m_text_seed;
        theModel.m_skip_refine = m_skip_refine;
        theModel.m_custom_voice = m_custom_voice;
        theModel.m_audio_file_name = m_audio_file_name;

        return theModel;
    }

    /**
     * A fixed 140 passed through dpToPx, the same for every model.
     */
    public int getAudioWaveHeight(Context context){
        return ConstraintTool.dpToPx(140, context);
    }

    /**
     * Summary of voice parameters. With the defaults it reads "音色:3333.csv, 笑声强度:1, 停顿强度:3, 音速:5,
     * 口语化程度:0.30000, 随机种子:42, 已自动优化文本".
     */
    public String getOtherInfo(){
        String otherInfo = "";
        otherInfo = otherInfo + "音色:" + m_voice;
        otherInfo = otherInfo + ", 笑声强度:" + m_laugh_strength;
        otherInfo = otherInfo + ", 停顿强度:" + m_break_strength;
        otherInfo = otherInfo + ", 音速:" + m_speed;
        // Five fixed decimals, so 0.3 prints as 0.30000.
        DecimalFormat decimalFormat = new DecimalFormat("0.00000");
        otherInfo = otherInfo + ", 口语化程度:" + decimalFormat.format(m_temperature);
        otherInfo = otherInfo + ", 随机种子:" + m_text_seed;
        // A value of 0 means refinement was not skipped, so the text is reported as optimized; any
        // other value reports the opposite.
        otherInfo = otherInfo + ((m_skip_refine == 0) ? ", 已自动优化文本" : ", 未自动优化文本");
        return otherInfo;
    }

    /**
     * Estimates the wrapped height of m_text for a cell width and caches it on the first call.
     * Later calls return the cached value even if cellWidth changes.
     */
    public int getVoiceTextHeight(int cellWidth, Context context){
        if(mVoiceTextgHeight <= 0){
            Paint p = new Paint();
            p.setTextSize(14);
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            int lineHeight = ConstraintTool.dpToPx(Math.abs(fm.top - fm.bottom), context);
            float msgWidth = ConstraintTool.dpToPx(p.measureText(m_text), context);
            // Counts the whole lines the text overflows; for example, width 2500 in a 1000 cell
            // gives 2, so 3 lines are counted below.
            int lines = (int)(msgWidth / cellWidth);
            // Each line gets 20 percent extra, so lineHeight 50 with 3 lines gives 180.
            mVoiceTextgHeight = (int)(lineHeight * 1.2 * (lines + 1));
        }//if
        return mVoiceTextgHeight;
    }

    /**
     * Same estimate for the getOtherInfo summary, cached in its own field.
     */
    public int getOtherInfoTextHeight(int cellWidth, Context context){
        if(mOtherInfoTextHeigh <= 0){
            Paint p = new Paint();
            p.setTextSize(14);
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            int lineHeight = ConstraintTool.dpToPx(Math.abs(fm.top - fm.bottom), context);
            String otherInfo = getOtherInfo();
            float msgWidth = ConstraintTool.dpToPx(p.measureText(otherInfo), context);
            Log.v("FP", "cellWidth = " + cellWidth + ", textWidth = " +msgWidth);
            int lines = (int)(msgWidth / cellWidth);
            mOtherInfoTextHeigh = (int)(lineHeight * 1.2 * (lines + 1));
        }//if
        return mOtherInfoTextHeigh;
    }
}
