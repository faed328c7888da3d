// Stand-in for Mob SMSSDK (cn.smssdk.SMSSDK, not served here). getVerificationCode asks the app's
// account server (the address in the app's string resource server_url; the stand-in server in
// stubs/host plays Mob's SMS service there) to send a code to the phone; the server checks it at
// register/reset. Results go to the registered EventHandlers on a worker thread, as in Mob:
// event 2 (get code), result -1 (done, data = Boolean "smart verify" = false) or 0 (error, data = a
// Throwable whose message is JSON with "description").
package cn.smssdk;

import android.content.Context;

import com.mob.MobSDK;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new ArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler == null) return;
        synchronized (sHandlers) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.remove(handler);
        }
    }

    private static void afterEvent(int event, int result, Object data) {
        List<EventHandler> handlers;
        synchronized (sHandlers) {
            handlers = new ArrayList<>(sHandlers);
        }
        for (EventHandler h : handlers) h.afterEvent(event, result, data);
    }

    private static Throwable error(String description) {
        try {
            return new Throwable(new JSONObject().put("description", description).toString());
        } catch (Exception e) {
            return new Throwable(description);
        }
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!MobSDK.isPolicyGranted()) {
                    afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error("未同意隐私协议"));
                    return;
                }
                try {
                    Context context = MobSDK.getContext();
                    int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
                    String url = context.getResources().getString(id);
                    while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
                    JSONObject body = new JSONObject().put("zone", country).put("phone", phone);
                    HttpURLConnection con = (HttpURLConnection) new URL(url + "/sms_code").openConnection();
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    con.setDoOutput(true);
                    try (OutputStream os = con.getOutputStream()) {
                        os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream is = con.getInputStream()) {
                        byte[] buf = new byte[1024];
                        int n;
                        while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
                    }
                    con.disconnect();
                    JSONObject reply = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                    if (reply.optInt("errorNo", -1) == 0) {
                        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
                    } else {
                        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(reply.optString("errorMsg", "验证码获取失败")));
                    }
                } catch (Exception e) {
                    afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error("网络连接失败"));
                }
            }
        }).start();
    }
}
