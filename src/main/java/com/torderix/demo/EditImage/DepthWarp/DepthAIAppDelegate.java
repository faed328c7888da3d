/*
 * Receives callbacks from XXX and turns those for request id 0 into a result under a shared lock.
 * An error is stored in errorMessage, and an error or a received image wakes one thread waiting on
 * lockCondition. Other request ids are only passed to send_recv_image_v2_ack, and the log,
 * server-info and prompt-ack callbacks do nothing. lock, lockCondition, errorMessage and image are
 * public fields: a thread waiting on lockCondition must hold lock, and finds errorMessage still null
 * and the decoded bitmap in image when the image path signalled it.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torderix.demo.Foundation.CCReentrantLock;
import com.torderix.demo.Foundation.XXX;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class DepthAIAppDelegate implements XXX.AIAppDelegate {
    @Override
    public void logMsg(XXX.AIAppDelegate d, String msg) {

    }

    @Override
    public void onDisconnect(XXX.AIAppDelegate d) {
        lock.lock();
        // Only the first failure is kept: a disconnect after a message is already stored neither
        // overwrites it nor signals again. The stored text is a fixed network-error notice.
        if(errorMessage == null){
            errorMessage = "网络异常、请重启app后重试";
            lockCondition.signal();
        }
        lock.unlock();
    }

    @Override
    public void OnRecvServerInfo(XXX.AIAppDelegate d, String serverInfo, long requestId, int width, int height, int channelCount) {

    }

    @Override
    public void onSendPromptMsgV4Ack(XXX.AIAppDelegate d, long requestId) {

    }

    @Override
    public void errMsg(XXX.AIAppDelegate d, String msg) {
        lock.lock();
        // Unlike onDisconnect, this overwrites any earlier message and signals every time it is
        // called.
        errorMessage = msg;
        lockCondition.signal();
        lock.unlock();
    }

    @Override
    public void errMsg_for_request_id(XXX.AIAppDelegate d, long requestId, String msg) {
        // Request id 0 is the only one this delegate records. Both branches call
        // send_recv_image_v2_ack, but only id 0 stores the message and signals.
        if(0L == requestId){
            lock.lock();
            errorMessage = msg;
            // SendRecvImageV2Ack
            XXX.send_recv_image_v2_ack(requestId);
            lockCondition.signal();
            lock.unlock();
        }
        else{
            // SendRecvImageV2Ack
            XXX.send_recv_image_v2_ack(requestId);
        }
    }

    @Override
    public void onRecvImage(XXX.AIAppDelegate cppObj, long requestId, int[] mask, byte[] compressData) {
        // A null or empty mask, or any other request id, is not treated as a result. Nothing is
        // signalled and errorMessage is left untouched, so a waiter keeps waiting.
        if(0L == requestId && null != mask && mask.length > 0){
            // 解码
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            lock.lock();
            image = BitmapFactory.decodeByteArray(compressData, 0, compressData.length, options);
            // SendRecvImageV2Ack
            XXX.send_recv_image_v2_ack(requestId);
            lockCondition.signal();
            lock.unlock();
        }
        else{
            // SendRecvImageV2Ack
            XXX.send_recv_image_v2_ack(requestId);
        }
    }

    // init
    public DepthAIAppDelegate(){
        lock = new CCReentrantLock();
        lockCondition = lock.newCondition();
    }

    public Lock lock = null;
    public Condition lockCondition = null;
    public String errorMessage = null;
    public Bitmap image = null;
}
