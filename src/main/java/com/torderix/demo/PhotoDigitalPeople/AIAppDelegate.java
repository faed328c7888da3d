/*
 * Receives callbacks from the XXX client and turns them into changes on a
 * PhotoDigitalPeopleActivity and its Model, posting every view update to the main thread through
 * AllSmallTool.postOnMainThread with zero delay. Server-info messages update a queue display and a
 * miss counter. A prompt ack, a per-request error or a received video each move the activity on
 * through updateStatus. Video bytes are written to a file under the app's files directory, and the
 * file's path is stored in the model. The activity field must be assigned before any callback
 * arrives, because every handler dereferences it.
 */
package com.torderix.demo.PhotoDigitalPeople;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;


import com.torderix.demo.AllSmallTool;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AIAppDelegate implements XXX.AIAppDelegate{
    public PhotoDigitalPeopleActivity activity = null;
    @Override
    public void OnRecvServerInfo(XXX.AIAppDelegate __client,
                                 final String __msg, final long __request_id,
                                 int __prompt_queue_work_num, int __inference_queue_work_num,
                                 int __waiter_num_who_ahead_me) {
        Log.v("FP", "OnRecvServerInfo = " + __request_id);
        // serverReady is set inside the posted runnable, so it keeps the same main-thread order as
        // the runnable in which onDisconnect clears it.
        // These final copies let the anonymous Runnable capture the counts, because the parameters
        // themselves are not declared final.
        final int __inference_queue_work_num_final = __inference_queue_work_num;
        final int __waiter_num_who_ahead_me_final = __waiter_num_who_ahead_me;
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.serverReady = true;
                // Once errMsg has set cancelled, server-info runnables that are already queued or
                // arrive later no longer touch the status view.
                if(activity.cancelled){
                    return;
                }
                activity.connectStatusView.setMsg(__msg + "—排队人数:"+__inference_queue_work_num_final+" 排在我前面的人数:"+__waiter_num_who_ahead_me_final, false ,true);
                // A positive id becomes the model's current request id and restarts the miss
                // counter.
                if(__request_id>0){
                    activity.pending = true;
                    activity.model.requestId = __request_id;
                    activity.counter = 0;
                    activity.connectStatusView.mAnimationTextView.mMsgTextView.setTextColor(Color.GREEN);
                }else{
                    // counter counts consecutive messages that carry no id. On the fourth in a row
                    // (counter 4 > 3), while the model still holds a request id, pending is
                    // cleared and status -2 is applied. Every further message without an id
                    // applies it again, since counter keeps rising.
                    ++activity.counter;
                    activity.connectStatusView.mAnimationTextView.mMsgTextView.setTextColor(0xff666666);
                    if(activity.counter > 3 && activity.model.requestId>0){
                        activity.pending = false;
                        activity.updateStatus(-2);
                    }
                }

                // Status 3 is applied only in state 2, with a positive id and nobody ahead in the
                // queue; each later message that passes the same test calls updateStatus(3) again.
                if(activity.model.state == 2 && __request_id>0 && __waiter_num_who_ahead_me_final == 0){
                    activity.updateStatus(3);
                }


            }
        },0);
    }

    @Override
    public void logMsg(XXX.AIAppDelegate __client, String __msg) {

    }

    @Override
    public void errMsg(final XXX.AIAppDelegate __client, final String __err_msg) {
        // cancelled is set on the calling thread before anything is posted, so server-info
        // runnables already waiting see it and return early.
        activity.cancelled = true;
        // An error text containing the checked phrase logs the client out first, so the isLogin
        // check posted below then opens LoginActivity.
        if(__err_msg!=null && __err_msg.contains("未登录")){
            XXX.logout();
        }

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.connectStatusView.setMsg(__err_msg, false , false);
                activity.connectStatusView.mAnimationTextView.mMsgTextView.setTextColor(Color.RED);
            }
        },0);

        // getAIPaintingUserInfo is called for every error, whether or not a logout happened.
        XXX.getAIPaintingUserInfo();

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!XXX.isLogin()){
                    Intent mainIntent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(mainIntent);
                }
            }
        }, 0);


    }

    @Override
    public void onSendPromptMsgV4Ack(XXX.AIAppDelegate __client, long __request_id) {
        Log.v("FP", "onSendPromptMsgV4Ack = " + __request_id);
        // The ack resets the miss counter and marks the request pending before status 2 is applied
        // on the main thread.
        activity.counter = 0;
        activity.pending = true;
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.updateStatus(2);
            }
        }, 0);
    }

    @Override
    public void errMsg_for_request_id(XXX.AIAppDelegate __client, final long __request_id, final String errInfo) {
        // Errors tied to no request (id 0 or negative) are dropped, and no ack is sent for them.
        if(__request_id<=0){
            return;
        }

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // errorMessage is stored before updateStatus(-3) runs, so Model.getMessage, which
                // returns errorMessage in state -3, already has the new text.
                activity.model.errorMessage = errInfo;
                activity.updateStatus(-3);
            }
        }, 0);

        // The ack is sent from the calling thread without waiting for the posted status update.
        XXX.send_recv_image_v2_ack(__request_id);
    }

    @Override
    public void onDisconnect(XXX.AIAppDelegate client){
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.connectStatusView.setMsg("已和服务器断开、返回首页、重进试试",false, true);
                activity.connectStatusView.mAnimationTextView.mMsgTextView.setTextColor(Color.RED);
                activity.serverReady = false;
            }
        },0);
    }

    @Override
    public void onRecvImage(XXX.AIAppDelegate __client, long __requestId, final int[] argb8888pixels, final byte[] data) {
        Log.v("FP", "onRecvImage = " + __requestId);
        final long requestId = __requestId;
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The file is written only for the request the model is waiting on and only when
                // the pixel array is non-empty; the bytes written come from data, and the pixels
                // are never saved.
                if(activity.model.requestId == requestId && argb8888pixels!=null && argb8888pixels.length>0){
                    String savePath = null;
                    byte[] _data = data;
                    // The file name is the current millisecond time plus a random suffix from 0 to
                    // 9999, for example <millis>_4821.mp4.
                    int r = (int)(Math.random() * 10000);
                    String fileName = System.currentTimeMillis() + "_" + r + ".mp4";
                    String rootPath = activity.getFilesDir().getPath() + "/DP/";
                    File savePathFile = new File(rootPath);
                    // Exceptions from mkdir are ignored; a failed write applies status -3 with the
                    // error text instead of setting videoPath and status 4.
                    if(!savePathFile.exists()){
                        try{
                            savePathFile.mkdir();
                        }catch (Exception e){
                        }
                    }
                    savePath = rootPath + fileName;
                    String saveError = null;
                    OutputStream dataOut = null;
                    try {
                        dataOut = new BufferedOutputStream(new FileOutputStream(savePath));
                        dataOut.write(_data, 0, _data.length);
                        dataOut.close();
                        dataOut = null;
                    }catch (Exception e){
                        saveError = e.toString();
                    }finally {
                        if(dataOut != null){
                            try{
                                dataOut.close();
                            }catch (Exception e){
                            }
                        }
                    }
                    if(saveError == null){
                        activity.model.videoPath = savePath;
                        activity.updateStatus(4);
                    }else{
                        activity.model.errorMessage = saveError;
                        activity.updateStatus(-3);
                    }
                    // Clearing requestId after status 4 means a repeated delivery of the same id
                    // fails the match above, and the miss counter can no longer apply -2.
                    activity.model.requestId = 0;
                }

                // Every received image is acknowledged, including those whose id did not match.
                XXX.send_recv_image_v2_ack(requestId);
            }
        }, 0);
    }

}
