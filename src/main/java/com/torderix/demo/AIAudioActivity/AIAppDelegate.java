/*
 * Handles callbacks from the XXX connection for the audio generation screen, turning them into
 * updates of the shared AIServer flags, the adapter's GrideModel list and the status text view. UI
 * work and most model edits are posted to the main thread through AllSmallTool.postOnMainThread
 * with zero delay, in the order the callbacks post them. Server replies are matched to items by
 * m_request_id, skipping any item that already has an audio file name, so a finished item is never
 * overwritten. The m_has_server_errmsg flag set by errMsg stops later status messages from
 * replacing the error. m_state moves between 1 after a submit ack or queue info, 2 once audio is
 * saved, 3 on an empty audio reply and 4 after repeated empty server info.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;

public class AIAppDelegate implements XXX.AIAppDelegate {
    /**
     * Activity whose server state, adapter, text views and file IO every callback reads; it is set
     * once by the constructor and used without a null check.
     */
    public AIAudioActivity mAIAudioActivity = null;

    public AIAppDelegate(AIAudioActivity p) {
        mAIAudioActivity = p;
    }

    @Override
    public void logMsg(XXX.AIAppDelegate delegate, String msg) {
        Log.v("FP", "logMsg = " + msg);

        AIAudioActivity aiAudioActivity = mAIAudioActivity;
        final AIServer server = aiAudioActivity.mAIServer;
        final RecyclerView mRecyclerView = aiAudioActivity.mRecyclerView;
        final AIAudioRecyclerViewAdapter recyclerViewAdapter = aiAudioActivity.mRecyclerViewAdapter;

        // Once a server error has been shown, plain log messages are dropped so the red error text
        // stays visible.
        if (server.m_has_server_errmsg) return;
        final String m_errMsg = msg;
        // The colour is set after setMsg on the main thread, so a log message always shows in
        // green.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAIAudioActivity.mServerInfoTextView.setMsg(m_errMsg, false, true);
                mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.GREEN);
            }
        }, 0);
    }

    @Override
    public void errMsg(XXX.AIAppDelegate delegate, String msg) {
        Log.v("FP", "errMsg = " + msg);

        AIAudioActivity aiAudioActivity = mAIAudioActivity;
        final AIServer server = aiAudioActivity.mAIServer;
        RecyclerView mRecyclerView = aiAudioActivity.mRecyclerView;
        AIAudioRecyclerViewAdapter recyclerViewAdapter = aiAudioActivity.mRecyclerViewAdapter;

        // Set before anything is posted, so logMsg and OnRecvServerInfo calls that run afterwards
        // stop overwriting the status line; nothing in this class clears it.
        server.m_has_server_errmsg = true;

        final String m_errMsg = msg;
        // A message containing this marker text triggers XXX.logout here, on the calling thread,
        // before the login check posted below runs.
        if ( m_errMsg != null && m_errMsg.contains("未登录") )
        {
            XXX.logout();
        }

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAIAudioActivity.mServerInfoTextView.setMsg(m_errMsg, false, true);
                mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.RED);
            }
        }, 0);

        // Refreshes user info, then queues a main-thread check that opens LoginActivity when not
        // logged in and otherwise calls makeConstraint; it is queued after the error-text task, so
        // the message is set first.
        XXX.getAIPaintingUserInfo();
        // 如果登录信息过期，则跳转到登录页面
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if ( !XXX.isLogin() )
                {
                    //如果本地无登录信息，则挑战到登录界面
                    Intent intent = new Intent(mAIAudioActivity, LoginActivity.class);
                    mAIAudioActivity.startActivity(intent);
                }else{
                    mAIAudioActivity.makeConstraint();
                }
            }
        }, 0);
    }

    @Override
    public void errMsg_for_request_id(XXX.AIAppDelegate delegate, long request_id, String msg) {
        Log.v("FP", "errMsg_for_request_id = " + request_id + ", msg = " + msg);

        AIAudioActivity aiAudioActivity = mAIAudioActivity;
        AIServer server = aiAudioActivity.mAIServer;
        RecyclerView mRecyclerView = aiAudioActivity.mRecyclerView;
        AIAudioRecyclerViewAdapter recyclerViewAdapter = aiAudioActivity.mRecyclerViewAdapter;

        // Non-positive ids are ignored entirely and get no ack.
        if ( request_id <= 0 ) return;

        GrideModel model = null;
        // This lookup and the m_errMsg write run on the calling thread; only the list refresh is
        // posted to the main thread.
        for ( int i = 0; i < recyclerViewAdapter.mModelList.size(); ++i )
        {
            GrideModel item = recyclerViewAdapter.mModelList.get(i);
            if ( item.m_request_id != request_id ) continue;
            if ( item.m_audio_file_name != null && item.m_audio_file_name.length() != 0 ) continue;
            model = item;
            break;
        }
        // When no pending item matches, the ack is still sent, so every positive id is
        // acknowledged on both paths.
        if ( model == null )
        {
            XXX.send_recv_image_v2_ack(request_id);
            return;
        }

        model.m_errMsg = msg;

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }, 0);

        XXX.send_recv_image_v2_ack(request_id);
    }

    @Override
    public void onDisconnect(XXX.AIAppDelegate delegate) {
        Log.v("FP", "onDisconnect");

        AIAudioActivity aiAudioActivity = mAIAudioActivity;
        final AIServer server = aiAudioActivity.mAIServer;
        RecyclerView mRecyclerView = aiAudioActivity.mRecyclerView;
        final AIAudioRecyclerViewAdapter recyclerViewAdapter = aiAudioActivity.mRecyclerViewAdapter;

        // Cleared at once on the calling thread; OnRecvServerInfo sets it back to true on the next
        // server info.
        server.mServerIsConnected = false;

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The disconnect notice replaces the status only when no server error is shown,
                // while the submit label is reset in either case.
                if ( !server.m_has_server_errmsg )
                {
                    mAIAudioActivity.mServerInfoTextView.setMsg("已和服务器断开、返回首页、重进试试", false, true);
                    mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.RED);
                }
                mAIAudioActivity.mAIAudioToolView.mSubmitTextView.setMsg("开始合成", false);
            }
        }, 0);

        for ( int i = 0; i < recyclerViewAdapter.mModelList.size(); ++i )
        {
            GrideModel item = recyclerViewAdapter.mModelList.get(i);
        }

        // Queued after the label task, so the list refresh runs after the submit button text is
        // reset.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }, 0);
    }

    @Override
    public void onSendPromptMsgV4Ack(XXX.AIAppDelegate delegate, long request_id) {
        Log.v("FP", "onSendPromptMsgV4Ack = " + request_id);

        AIAudioActivity aiAudioActivity = mAIAudioActivity;
        AIServer server = aiAudioActivity.mAIServer;
        final AIAudioRecyclerViewAdapter recyclerViewAdapter = aiAudioActivity.mRecyclerViewAdapter;

        // An ack for a submitted prompt restarts the empty-reply count used by OnRecvServerInfo
        // and marks generation as running.
        server.mNumberOfRequestIdZero = 0;
        server.mIsGenerating = true;

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the first item with the acked id moves to state 1, the state
                // OnRecvServerInfo can later change to 4.
                for ( int i = 0; i < recyclerViewAdapter.mModelList.size(); ++i )
                {
                    GrideModel model = recyclerViewAdapter.mModelList.get(i);
                    if ( request_id == model.m_request_id )
                    {
                        model.m_state = 1;
                        break;
                    }
                }
                // The refresh and the history save both run after the state change on the main
                // thread.
                recyclerViewAdapter.notifyDataSetChanged();

                // 保存提交的Prompt
                mAIAudioActivity.mFileIO.saveHistoryListFile();
            }
        }, 0);
    }

    @Override
    public void OnRecvServerInfo(XXX.AIAppDelegate delegate, String server_name, long request_id, int queue_state, int queue_size, int number_of_front_me) {
        Log.v("FP", "OnRecvServerInfo = " + request_id);

        AIAudioActivity aiAudioActivity = mAIAudioActivity;
        final AIServer server = aiAudioActivity.mAIServer;
        RecyclerView mRecyclerView = aiAudioActivity.mRecyclerView;
        final AIAudioRecyclerViewAdapter recyclerViewAdapter = aiAudioActivity.mRecyclerViewAdapter;

        // Any server info shows the link is up, so this is set even when the error flag makes the
        // posted task return early.
        server.mServerIsConnected = true;

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if ( server.m_has_server_errmsg ) return;

                mAIAudioActivity.mServerInfoTextView.setMsg(server_name + "—排队人数:" + queue_size + " 排在我前面的人数:" + number_of_front_me, false, true);

                boolean need_update = false;

                // A positive id means the server is working on that request, so it is recorded and
                // the empty-reply count restarts.
                if ( request_id > 0 )
                {
                    server.mIsGenerating = true;
                    server.m_Generating_request_id = request_id;
                    server.mNumberOfRequestIdZero = 0;

                    mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.GREEN);
                }else{
                    // Counts consecutive info messages with no active request. Example: after an
                    // ack sets the count to 0, the fourth empty reply makes it 4, which is above
                    // 3, so every item in state 1 becomes 4 and mIsGenerating turns false; the
                    // first three replies only change the colour.
                    ++server.mNumberOfRequestIdZero;

                    mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xFF666666);
                    // after more than 3 empty replies, pending items are marked as failed
                    for ( int i = 0; i < recyclerViewAdapter.mModelList.size(); ++i )
                    {
                        GrideModel item = recyclerViewAdapter.mModelList.get(i);
                        if ( item.m_state == 1 && server.mNumberOfRequestIdZero > 3 )
                        {
                            need_update = true;
                            item.m_state = 4;
                        }
                    }
                    if ( server.mNumberOfRequestIdZero > 3 )
                    {
                        server.mIsGenerating = false;
                    }

                }


                // Updates the first pending item with this id: it stores the queue position, keeps
                // the first queue size seen (a negative m_queue_size means none is stored yet) and
                // sets state 1.
                for ( int i = 0; i < recyclerViewAdapter.mModelList.size(); ++i )
                {
                    GrideModel item = recyclerViewAdapter.mModelList.get(i);
                    if ( item.m_request_id != request_id ) continue;
                    if ( item.m_audio_file_name != null && item.m_audio_file_name.length() != 0 ) continue;
                    if ( item.m_number_of_front_me != number_of_front_me )
                    {
                        item.m_number_of_front_me = number_of_front_me;
                        need_update = true;
                    }
                    if ( item.m_queue_size < 0 )
                    {
                        item.m_queue_size = queue_size;
                        need_update = true;
                    }
                    if ( item.m_state != 1 )
                    {
                        item.m_state = 1;
                        need_update = true;
                    }
                    break;
                }

                // The adapter is refreshed only when some field actually changed, not on every
                // info message.
                if ( need_update )
                    recyclerViewAdapter.notifyDataSetChanged();

            }
        }, 0);
    }

    @Override
    public void onRecvImage(XXX.AIAppDelegate delegate, long request_id, int[] imageDataLen, byte[] data) {
        Log.v("FP", "onRecvImage = " + request_id);

        AIAudioActivity aiAudioActivity = mAIAudioActivity;
        final AIServer server = aiAudioActivity.mAIServer;
        final RecyclerView recyclerView = aiAudioActivity.mRecyclerView;
        final AIAudioRecyclerViewAdapter recyclerViewAdapter = aiAudioActivity.mRecyclerViewAdapter;

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {

                // A reply for a positive id ends generation and resets the empty-reply count
                // before the matching item is looked up.
                if (request_id > 0) {
                    server.mNumberOfRequestIdZero = 0;
                    server.mIsGenerating = false;
                }

                GrideModel model = null;
                for (int i = 0; i < recyclerViewAdapter.mModelList.size(); ++i) {
                    GrideModel item = recyclerViewAdapter.mModelList.get(i);
                    if (item.m_request_id != request_id)
                        continue;
                    if (item.m_audio_file_name != null && item.m_audio_file_name.length() != 0)
                        continue;
                    model = item;
                    break;
                }

                // A null or empty length array means no audio came back, and the pending item goes
                // to state 3.
                if (imageDataLen != null && imageDataLen.length > 0) {
                    if (model != null) {
                        int i = 0;
                        int offset = 0;
                        // each length splits one audio clip out of the data; extra clips become copies of the model
                        for (; i < imageDataLen.length; ++i) {
                            // Example: lengths {100, 250} save bytes 0–99 into the matched item
                            // and bytes 100–349 into a copy appended to the list; offsets add up
                            // in order, so data must hold at least the sum of all lengths.
                            GrideModel clipModel = model;
                            if (i != 0) {
                                clipModel = model.copy();
                                recyclerViewAdapter.mModelList.add(clipModel);
                            }
                            String tmp_file_name = mAIAudioActivity.mFileIO.saveAudioData(data, offset, imageDataLen[i]);
                            offset += imageDataLen[i];
                            // A failed save leaves that item's state unchanged, and a copy whose
                            // save failed stays in the list with no audio name.
                            if (tmp_file_name != null && tmp_file_name.length() > 0) {
                                clipModel.m_audio_file_name = tmp_file_name;
                                clipModel.m_state = 2;
                            }
                        }
                    }
                } else {
                    if (model != null) {
                        model.m_state = 3;
                        recyclerViewAdapter.notifyDataSetChanged();
                        mAIAudioActivity.mFileIO.saveHistoryListFile();
                    }
                }

                // Only the first matched item's state decides whether the list is refreshed, the
                // tool view hidden and history saved.
                if (model != null && model.m_state == 2) {

                    if (!mAIAudioActivity.mAIAudioToolView.getHiddenToolView())
                        mAIAudioActivity.mAIAudioToolView.setHiddenToolView(true);

                    recyclerViewAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(recyclerViewAdapter.mModelList.size() - 1);
                    mAIAudioActivity.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xFF666666);
                    mAIAudioActivity.mServerInfoTextView.mBackgroundView.setmBorderColor(0xFF666666);
                    // History is saved after the new audio file names have been set on the models.
                    mAIAudioActivity.mFileIO.saveHistoryListFile();
                }

                // The ack is sent for every reply, including non-positive ids and ids that matched
                // no item, after the main-thread work above.
                XXX.send_recv_image_v2_ack(request_id);
            }
        }, 0);
    }
}
