package com.torderix.demo.Foundation;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link behind XXX's AI session (painting 0, talking photo 1, speech 3) to the AI server at the
 * server_url setting, over the same HTTP transport as the account calls (XXX.post adds the login
 * session, so requests and results belong to the account, not to the link).
 * connect() makes the handshake; a receive thread then polls the server and hands every event to
 * the delegate: server info, acks, results (kept by the server until acked and sent again on the
 * next link), per-request errors, errors and log lines. Sends go out in order on one worker thread,
 * because callers make them on the main thread too.
 */
class AISession {

    private static AISession sCurrent;
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();

    private final XXX.AIAppDelegate delegate;
    private final int service;
    private String conn;
    private volatile boolean alive;

    private AISession(XXX.AIAppDelegate delegate, int service) {
        this.delegate = delegate;
        this.service = service;
    }

    static synchronized AISession current() {
        return sCurrent;
    }

    static boolean alive() {
        AISession s = current();
        return s != null && s.alive;
    }

    /** Handshake; blocks. Returns 0 when linked, -1 when not (an error may already have gone to errMsg). */
    static int connect(XXX.AIAppDelegate delegate, int service) {
        AISession s = new AISession(delegate, service);
        JSONObject reply = reply(XXX.post("ai/connect", XXX.body("service", service)));
        if (reply == null) return -1;
        if (reply.optInt("errorNo", -1) != 0) {
            delegate.errMsg(delegate, reply.optString("errorMsg"));
            return -1;
        }
        s.conn = reply.optString("conn");
        s.alive = true;
        synchronized (AISession.class) {
            sCurrent = s;
        }
        new Thread(s::receive, "AISession-" + service).start();
        return 0;
    }

    static void close() {
        AISession s = current();
        if (s == null || !s.alive) return;
        s.alive = false;
        final String conn = s.conn;
        sSender.execute(() -> XXX.post("ai/close", XXX.body("conn", conn)));
    }

    /** Sends one request of the current link; its data items go base64-encoded. */
    static void submit(long requestId, String kind, JSONObject params, byte[]... data) {
        final AISession s = current();
        final String conn = s == null ? null : s.conn;
        final int service = s == null ? -1 : s.service;
        sSender.execute(() -> {
            JSONArray items = new JSONArray();
            for (byte[] d : data) items.put(d == null ? "" : Base64.encodeToString(d, Base64.NO_WRAP));
            JSONObject reply = reply(XXX.post("ai/submit", XXX.body("conn", conn, "service", service, "request_id", requestId,
                    "kind", kind, "params", params, "data", items)));
            if (s != null && (reply == null || reply.optInt("errorNo", -1) != 0)) {
                s.delegate.errMsg_for_request_id(s.delegate, requestId, reply == null ? "网络连接失败" : reply.optString("errorMsg"));
            }
        });
    }

    static void send(String path, long requestId) {
        AISession s = current();
        final String conn = s == null ? null : s.conn;
        sSender.execute(() -> XXX.post(path, XXX.body("conn", conn, "request_id", requestId)));
    }

    private void receive() {
        while (alive) {
            JSONObject reply = reply(XXX.post("ai/poll", XXX.body("conn", conn)));
            if (reply == null || reply.optInt("errorNo", -1) != 0) {
                if (!alive) break;
                alive = false;
                delegate.onDisconnect(delegate);
                break;
            }
            JSONArray events = reply.optJSONArray("events");
            for (int i = 0; events != null && i < events.length() && alive; i++) {
                deliver(events.optJSONObject(i));
            }
        }
    }

    private void deliver(JSONObject e) {
        long id = e.optLong("request_id", -1);
        switch (e.optString("type")) {
            case "info":
                delegate.OnRecvServerInfo(delegate, e.optString("name"), id, e.optInt("n0"), e.optInt("queue_size"), e.optInt("ahead"));
                break;
            case "ack":
                delegate.onSendPromptMsgV4Ack(delegate, id);
                break;
            case "result": {
                JSONArray lengths = e.optJSONArray("lengths");
                int[] len = new int[lengths == null ? 0 : lengths.length()];
                for (int i = 0; i < len.length; i++) len[i] = lengths.optInt(i);
                byte[] data = Base64.decode(e.optString("data"), Base64.DEFAULT);
                delegate.onRecvImage(delegate, id, len, data);
                break;
            }
            case "req_error":
                delegate.errMsg_for_request_id(delegate, id, e.optString("msg"));
                break;
            case "error":
                delegate.errMsg(delegate, e.optString("msg"));
                break;
            case "log":
                delegate.logMsg(delegate, e.optString("msg"));
                break;
        }
    }

    static JSONObject reply(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }
}
