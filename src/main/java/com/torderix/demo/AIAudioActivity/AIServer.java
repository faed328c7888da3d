/*
 * Holds the generation and connection state for the audio screen and opens the server connection
 * on a background thread. connectAIServer shows a connecting message, waits until XXX.alive() is
 * false, then calls XXX.connectAIServer with the delegate and refreshes the activity layout. A
 * negative result marks the server disconnected and shows a failure message, unless an error
 * message was flagged during the attempt.
 */
package com.torderix.demo.AIAudioActivity;

import android.graphics.Color;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.Foundation.XXX;

public class AIServer {
    public AIAudioActivity mAIAudioActivity = null;

    public boolean mIsGenerating=false;
    public long m_Generating_request_id=0;
    public int mNumberOfRequestIdZero=0;
    public boolean mServerIsConnected=false;
    public boolean m_has_server_errmsg=false;
    public boolean m_connecting=false;
    public AIAppDelegate mAiAppDelegate=null;

    public AIServer(AIAudioActivity activity)
    {
        mAIAudioActivity=activity;
        mAiAppDelegate = new AIAppDelegate(mAIAudioActivity);
    }
    public void connectAIServer()
    {
        // While one attempt is running, further calls return at once, so only one connection
        // thread exists at a time.
        if(m_connecting)
        {
            return;
        }
        m_connecting=true;
        mAIAudioActivity.mServerInfoTextView.setMsg("正在连接服务器", false);
        mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.GREEN);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                while(XXX.alive()){
                    try {
                        // Polls every 500 ms until XXX.alive() turns false, and only then tries to
                        // connect.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared just before the attempt, so only an error flagged during this call
                // suppresses the generic failure text.
                m_has_server_errmsg=false;
                int retcode = XXX.connectAIServer(mAiAppDelegate,3);
                m_connecting=false;
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted whatever the result, so the layout is refreshed after every
                        // attempt.
                        mAIAudioActivity.makeConstraint();
                    }
                }, 0);
                if(retcode<0)
                {
                    mServerIsConnected=false;
                    if(m_has_server_errmsg){
                        return;
                    }
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mAIAudioActivity.mServerInfoTextView.setMsg("连接服务器失败、请重启APP试试", false, true);
                            mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.RED);
                        }
                    }, 0);
                }
            }
        }).start();
    }
}
