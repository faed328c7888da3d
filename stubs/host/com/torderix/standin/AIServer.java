// Stand-in for the app's AI server, part of the stand-in server program (StandInServer calls
// register at start). No generation model is rebuilt: each request gets a plain result computed
// from it - a JPEG of the requested size for painting (colours from the prompt and seed, the
// control image laid over it), a WAV for speech whose length follows the text (one tone per
// character, pauses for [uv_break], noise for [laugh]), an mp4 of the uploaded photo with the
// uploaded sound for the talking photo, and a test-pattern mp4 for AI video (both made with the
// ffmpeg program of this machine).
// AI sessions (paths /ai/...): a login session is required; each service (0 painting, 1 talking
// photo, 3 speech) keeps a real queue worked by one thread; a request is acked when queued,
// server info (queue size, requests ahead) goes out on every poll, cancel drops a request, and
// results and per-request errors are kept per account until acked and sent again on the next link.
// AI video (paths /video/...): tasks are queued and made one at a time, with progress; prices
// come from this server's settings; points are spent per video and are never credited here -
// recharge orders (/release/...) answer unpaid (test code may give points with setPoints).
package com.torderix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class AIServer {

    static final String[] SERVICE_NAMES = {"AI绘画服务器", "照片数字人服务器", "", "AI语音服务器"};
    static final long POLL_WAIT_MS = 800;

    /** One queued request of an AI session. */
    static class Job {
        String user;
        int service;
        long requestId;
        String kind;
        JSONObject params;
        List<byte[]> data = new ArrayList<>();
        boolean cancelled;
    }

    /** A finished request kept until the account acks it: lengths+data, or an error text. */
    static class Result {
        long requestId;
        int[] lengths;
        byte[] data;
        String error;
    }

    /** One link of the app (connectAIServer .. closeAIServer). */
    static class Conn {
        String id;
        String user;
        int service;
        final LinkedList<JSONObject> events = new LinkedList<>();
        long lastPoll = System.currentTimeMillis();
    }

    static class VideoTask {
        String id;
        String user;
        String prompt;
        String algorithm;
        String orientation;
        String duration;
        List<byte[]> images = new ArrayList<>();
        String status = "pending";
        int progress = 0;
        String error;
        File video;
        File cover;
    }

    private static final Object LOCK = new Object();
    private static final Map<Integer, LinkedList<Job>> QUEUES = new HashMap<>();
    private static final Map<Integer, Job> RUNNING = new HashMap<>();
    private static final Map<String, List<Result>> RESULTS = new HashMap<>();
    private static final Map<String, Conn> CONNS = new HashMap<>();
    private static final Map<String, VideoTask> TASKS = new HashMap<>();
    private static final LinkedList<VideoTask> VIDEO_QUEUE = new LinkedList<>();
    private static final Map<String, Integer> POINTS = new HashMap<>();
    private static final Map<String, Integer> PRICES = new HashMap<>();
    private static int sNextId = 1;
    private static File sDir;

    static {
        // points per AI video: base price of each algorithm; the other keys are derived from it
        PRICES.put("v3.1", 20);
        PRICES.put("s2", 30);
        PRICES.put("m2a", 40);
        PRICES.put("m2", 25);
    }

    /** Called by StandInServer when it starts. */
    public static void register(HttpServer server) {
        try {
            sDir = Files.createTempDirectory("ai-standin").toFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (int service : new int[]{0, 1, 3}) {
            QUEUES.put(service, new LinkedList<>());
            worker("ai-worker-" + service, () -> work(service));
        }
        worker("ai-video-worker", AIServer::workVideo);
        StandInServer.context(server, "/ai/", AIServer::handle);
        StandInServer.context(server, "/video/", AIServer::handle);
        StandInServer.context(server, "/release/", AIServer::handle);
    }

    private static void worker(String name, Runnable body) {
        Thread t = new Thread(() -> {
            while (true) body.run();
        }, name);
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- test-side access

    /** Sets the AI video points of an account (for test code: the stand-in never credits points). */
    public static void setPoints(String phone, int points) {
        synchronized (LOCK) {
            POINTS.put(phone, points);
        }
    }

    public static int points(String phone) {
        synchronized (LOCK) {
            return POINTS.getOrDefault(phone, 0);
        }
    }

    /** Requests waiting or running on a service. */
    public static int queued(int service) {
        synchronized (LOCK) {
            return QUEUES.get(service).size() + (RUNNING.get(service) != null ? 1 : 0);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if ("GET".equals(exchange.getRequestMethod())) {
            serveFile(exchange, path);
            return;
        }
        JSONObject reply;
        try {
            JSONObject req = StandInServer.readJSON(exchange);
            StandInServer.Account account = StandInServer.sessionAccount(req.optString("session", ""));
            String user = account == null ? null : account.phone;
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("ai/poll")) {
                reply = poll(req.optString("conn"));
            } else {
                synchronized (LOCK) {
                    reply = dispatch(path, req, user, base);
                }
            }
        } catch (Exception e) {
            reply = StandInServer.result(-1, "请求格式错误");
        }
        StandInServer.reply(exchange, reply);
    }

    private static void serveFile(HttpExchange exchange, String path) throws java.io.IOException {
        File file = null;
        synchronized (LOCK) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            VideoTask task = TASKS.get(name.substring(0, Math.max(0, name.lastIndexOf('.'))));
            if (task != null) file = path.startsWith("video/file/") ? task.video : path.startsWith("video/cover/") ? task.cover : null;
        }
        if (file == null || !file.exists()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject ok() {
        return StandInServer.result(0, "");
    }

    private static JSONObject dispatch(String path, JSONObject req, String user, String base) throws Exception {
        if (path.startsWith("release/")) return StandInServer.result(3, "支付服务暂不可用，订单未支付");
        if (path.startsWith("video/")) return video(path.substring(6), req, user, base);
        if (path.equals("ai/prompt_help")) return ok().put("msg", helpText());
        if (user == null) return StandInServer.result(1, "未登录，请先登录");
        switch (path) {
            case "ai/connect": {
                int service = req.optInt("service", -1);
                if (!QUEUES.containsKey(service)) return StandInServer.result(2, "不支持的服务");
                Conn c = new Conn();
                c.id = "c" + (sNextId++);
                c.user = user;
                c.service = service;
                for (Result r : results(user, service)) c.events.add(resultEvent(r));
                CONNS.put(c.id, c);
                c.events.add(event("log", -1).put("msg", "已连接" + SERVICE_NAMES[service]));
                return ok().put("conn", c.id);
            }
            case "ai/close":
                CONNS.remove(req.optString("conn"));
                return ok();
            case "ai/user_info":
                return ok().put("user_type", 0);
            case "ai/submit":
                return submit(req, user);
            case "ai/cancel":
                cancel(user, req.optLong("request_id"));
                return ok();
            case "ai/ack": {
                Conn c = CONNS.get(req.optString("conn"));
                if (c != null) results(user, c.service).removeIf(r -> r.requestId == req.optLong("request_id"));
                return ok();
            }
        }
        return StandInServer.result(-1, "未知请求");
    }

    // ---------------------------------------------------------------- AI sessions

    private static List<Result> results(String user, int service) {
        return RESULTS.computeIfAbsent(user + "/" + service, k -> new ArrayList<>());
    }

    private static JSONObject event(String type, long requestId) throws Exception {
        return new JSONObject().put("type", type).put("request_id", requestId);
    }

    private static JSONObject resultEvent(Result r) throws Exception {
        if (r.error != null) return event("req_error", r.requestId).put("msg", r.error);
        JSONArray lengths = new JSONArray();
        for (int l : r.lengths) lengths.put(l);
        return event("result", r.requestId).put("lengths", lengths).put("data", Base64.getEncoder().encodeToString(r.data));
    }

    private static JSONObject submit(JSONObject req, String user) throws Exception {
        Conn c = CONNS.get(req.optString("conn"));
        if (c == null || !c.user.equals(user)) return StandInServer.result(4, "未连接服务器");
        Job job = new Job();
        job.user = user;
        job.service = c.service;
        job.requestId = req.optLong("request_id");
        job.kind = req.optString("kind");
        job.params = req.optJSONObject("params");
        JSONArray items = req.optJSONArray("data");
        for (int i = 0; items != null && i < items.length(); i++) job.data.add(Base64.getDecoder().decode(items.optString(i)));
        QUEUES.get(c.service).add(job);
        c.events.add(event("ack", job.requestId));
        LOCK.notifyAll();
        return ok();
    }

    private static void cancel(String user, long requestId) {
        for (LinkedList<Job> q : QUEUES.values()) q.removeIf(j -> j.user.equals(user) && j.requestId == requestId);
        for (Job j : RUNNING.values()) if (j != null && j.user.equals(user) && j.requestId == requestId) j.cancelled = true;
        for (Map.Entry<String, List<Result>> e : RESULTS.entrySet()) {
            if (e.getKey().startsWith(user + "/")) e.getValue().removeIf(r -> r.requestId == requestId);
        }
    }

    private static JSONObject poll(String connId) throws Exception {
        long end = System.currentTimeMillis() + POLL_WAIT_MS;
        synchronized (LOCK) {
            Conn c = CONNS.get(connId);
            if (c == null) return StandInServer.result(4, "连接已断开");
            c.lastPoll = System.currentTimeMillis();
            long left;
            while (c.events.isEmpty() && (left = end - System.currentTimeMillis()) > 0) LOCK.wait(left);
            JSONArray events = new JSONArray();
            while (!c.events.isEmpty()) events.put(c.events.removeFirst());
            events.put(info(c));
            return ok().put("events", events);
        }
    }

    /** Server info for a link: the account's first waiting/running request, queue size, requests ahead of it. */
    private static JSONObject info(Conn c) throws Exception {
        LinkedList<Job> q = QUEUES.get(c.service);
        Job running = RUNNING.get(c.service);
        long requestId = -1;
        int ahead = 0;
        if (running != null && running.user.equals(c.user) && !running.cancelled) {
            requestId = running.requestId;
        } else {
            int i = running != null ? 1 : 0;
            for (Job j : q) {
                if (j.user.equals(c.user)) {
                    requestId = j.requestId;
                    ahead = i;
                    break;
                }
                i++;
            }
        }
        return event("info", requestId).put("name", SERVICE_NAMES[c.service]).put("n0", running != null ? 1 : 0)
                .put("queue_size", q.size() + (running != null ? 1 : 0)).put("ahead", ahead);
    }

    private static void work(int service) {
        Job job;
        synchronized (LOCK) {
            while (QUEUES.get(service).isEmpty()) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            job = QUEUES.get(service).removeFirst();
            RUNNING.put(service, job);
        }
        Result r = new Result();
        r.requestId = job.requestId;
        try {
            Thread.sleep(300);
            byte[] data;
            switch (job.kind) {
                case "prompt_v8": data = painting(job); break;
                case "audio_text": data = speech(job); break;
                case "photo_audio": data = talkingPhoto(job); break;
                default: throw new IllegalArgumentException("未知请求类型");
            }
            r.lengths = new int[]{data.length};
            r.data = data;
        } catch (IllegalArgumentException e) {
            r.error = e.getMessage();
        } catch (Exception e) {
            r.error = "服务器处理失败";
        }
        synchronized (LOCK) {
            RUNNING.put(service, null);
            if (job.cancelled) return;
            results(job.user, service).add(r);
            Iterator<Conn> it = CONNS.values().iterator();
            while (it.hasNext()) {
                Conn c = it.next();
                if (System.currentTimeMillis() - c.lastPoll > 30000) {
                    it.remove();
                } else if (c.user.equals(job.user) && c.service == service) {
                    try {
                        c.events.add(resultEvent(r));
                    } catch (Exception ignored) {
                    }
                }
            }
            LOCK.notifyAll();
        }
    }

    /** A JPEG of the requested size: a gradient in colours taken from the prompt and the seed, the control image over it. */
    static byte[] painting(Job job) throws Exception {
        JSONObject p = job.params;
        int w = p.optInt("width"), h = p.optInt("height");
        String prompt = p.optString("prompt_en", "").trim();
        if (prompt.isEmpty()) prompt = p.optString("prompt_cn", "").trim();
        if (prompt.isEmpty()) throw new IllegalArgumentException("描述词不能为空");
        if (w < 64 || h < 64 || w > 2048 || h > 2048) throw new IllegalArgumentException("图片尺寸不支持");
        Random random = new Random(prompt.hashCode() * 31L + p.optLong("seed"));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(random.nextInt(0xffffff)), w, h, new Color(random.nextInt(0xffffff))));
        g.fillRect(0, 0, w, h);
        if (!job.data.isEmpty() && job.data.get(0).length > 0) {
            BufferedImage control = ImageIO.read(new ByteArrayInputStream(job.data.get(0)));
            if (control != null) {
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.min(1, p.optDouble("guidance", 7.5) / 20 + 0.3)));
                g.drawImage(control, 0, 0, w, h, null);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** 16 kHz mono WAV: per character a 0.12 s tone (pitch from the character), [uv_break] 0.3 s silence, [laugh] 0.4 s noise; speed 1-9 scales it. */
    static byte[] speech(Job job) throws Exception {
        String text = job.params.optString("text", "").trim();
        if (text.isEmpty()) throw new IllegalArgumentException("文本不能为空");
        JSONObject other = new JSONObject(job.params.optString("other", "{}"));
        double speed = 0.6 + other.optDouble("speed", 5) * 0.08;
        int rate = 16000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        Random noise = new Random(other.optLong("text_seed", 42));
        for (int i = 0; i < text.length(); ) {
            double seconds;
            int kind;
            int cp = text.codePointAt(i);
            if (text.startsWith("[uv_break]", i)) {
                seconds = 0.3; kind = 0; i += 10;
            } else if (text.startsWith("[laugh]", i)) {
                seconds = 0.4; kind = 1; i += 7;
            } else {
                seconds = Character.isWhitespace(cp) ? 0.08 : 0.12; kind = Character.isWhitespace(cp) ? 0 : 2; i += Character.charCount(cp);
            }
            int n = (int) (rate * seconds / speed);
            double freq = 180 + (cp % 240);
            for (int s = 0; s < n; s++) {
                double env = Math.sin(Math.PI * s / n);
                double v = kind == 0 ? 0 : kind == 1 ? (noise.nextDouble() * 2 - 1) * 0.3 : Math.sin(2 * Math.PI * freq * s / rate) * 0.5;
                short sample = (short) (v * env * 32767);
                pcm.write(sample & 0xff);
                pcm.write((sample >> 8) & 0xff);
            }
        }
        return wav(pcm.toByteArray(), rate);
    }

    static byte[] wav(byte[] pcm, int rate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF"); int32(out, 36 + pcm.length); writeAscii(out, "WAVE");
        writeAscii(out, "fmt "); int32(out, 16); int16(out, 1); int16(out, 1); int32(out, rate); int32(out, rate * 2); int16(out, 2); int16(out, 16);
        writeAscii(out, "data"); int32(out, pcm.length);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) out.write(c);
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v & 0xffff);
        int16(out, v >>> 16);
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    /** The uploaded photo as a still video with the uploaded sound (ffmpeg), at most 320 px wide. */
    static byte[] talkingPhoto(Job job) throws Exception {
        if (job.data.size() < 2 || job.data.get(0).length == 0 || job.data.get(1).length == 0) {
            throw new IllegalArgumentException("照片或音频为空");
        }
        File dir = Files.createTempDirectory(sDir.toPath(), "dp").toFile();
        File photo = new File(dir, "photo.jpg"), audio = new File(dir, "audio"), out = new File(dir, "out.mp4");
        Files.write(photo.toPath(), job.data.get(0));
        Files.write(audio.toPath(), job.data.get(1));
        ffmpeg("-loop", "1", "-i", photo.getPath(), "-i", audio.getPath(), "-vf", "scale=320:-2", "-r", "10",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath());
        return Files.readAllBytes(out.toPath());
    }

    public static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-loglevel");
        cmd.add("error");
        for (String a : args) cmd.add(a);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) {
            p.destroyForcibly();
            throw new Exception("ffmpeg failed");
        }
    }

    static String helpText() {
        return "描述词写法：先写画面主体，再写环境、光线、风格和画质，词语之间用逗号隔开，例如：一只白色的猫，坐在窗台上，午后阳光，油画风格，高清。\n"
                + "反向描述词写不希望出现的内容，例如：模糊，变形，多余的手指。\n"
                + "种子相同、参数相同时画面相近；想换一张请点重画。\n"
                + "控制图可以固定构图或线条，权重越大越贴近控制图。";
    }

    // ---------------------------------------------------------------- AI video

    /** Price key as the app computes it: algorithm [+ -landscape] [+ -15s | -5s | -10s] [+ -fl]. */
    static String priceKey(String algorithm, String orientation, String duration, int images) {
        String a = algorithm == null ? "v3.1" : algorithm.toLowerCase();
        boolean v31OrS2 = a.equals("v3.1") || a.equals("s2");
        StringBuilder key = new StringBuilder(a);
        if (v31OrS2 && "landscape".equals(orientation)) key.append("-landscape");
        if (a.equals("s2") && "15".equals(duration)) key.append("-15s");
        if (a.equals("m2a") && ("5".equals(duration) || "10".equals(duration))) key.append("-").append(duration).append("s");
        if (v31OrS2 && images > 0) key.append("-fl");
        return key.toString();
    }

    static int price(String key) {
        String[] parts = key.split("-");
        int p = PRICES.getOrDefault(parts[0], 20);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].equals("15s") || parts[i].equals("10s")) p *= 2;
            if (parts[i].equals("fl")) p += 5;
        }
        return p;
    }

    private static JSONObject video(String name, JSONObject req, String user, String base) throws Exception {
        switch (name) {
            case "prices": {
                JSONObject o = new JSONObject();
                for (String a : new String[]{"v3.1", "s2", "m2a", "m2"}) {
                    for (String orientation : new String[]{"portrait", "landscape"}) {
                        for (String duration : new String[]{"default", "15", "5", "10"}) {
                            for (int images = 0; images <= 1; images++) {
                                String key = priceKey(a, orientation, duration, images);
                                o.put(key, price(key));
                            }
                        }
                    }
                }
                return o;
            }
            case "recharge_options": {
                JSONArray data = new JSONArray();
                int[][] options = {{100, 10}, {300, 28}, {500, 45}, {1000, 88}};
                for (int[] opt : options) {
                    data.put(new JSONObject().put("points", opt[0]).put("price", opt[1]).put("price_promote_discounts", opt[1] * 0.9));
                }
                return new JSONObject().put("data", data);
            }
            case "verify_code":
                return StandInServer.validPromotionCode(req.optString("code")) ? ok() : StandInServer.result(1, "推广码无效");
        }
        if (user == null) return new JSONObject().put("success", false).put("error", "未登录，请先登录");
        switch (name) {
            case "points":
                return new JSONObject().put("points", POINTS.getOrDefault(user, 0));
            case "generate": {
                VideoTask t = new VideoTask();
                t.user = user;
                t.prompt = req.optString("prompt", "").trim();
                t.algorithm = req.optString("algorithm", "V3.1");
                t.orientation = req.isNull("orientation") ? null : req.optString("orientation");
                t.duration = req.isNull("duration") ? null : req.optString("duration");
                JSONArray images = req.optJSONArray("images");
                for (int i = 0; images != null && i < images.length(); i++) t.images.add(Base64.getDecoder().decode(images.optString(i)));
                if (t.prompt.isEmpty()) return new JSONObject().put("success", false).put("error", "画面描述不能为空");
                int cost = price(priceKey(t.algorithm, t.orientation, t.duration, t.images.size()));
                int points = POINTS.getOrDefault(user, 0);
                if (points < cost) return new JSONObject().put("success", false).put("error", "积分不足，请先充值");
                POINTS.put(user, points - cost);
                t.id = "task" + (sNextId++);
                TASKS.put(t.id, t);
                VIDEO_QUEUE.add(t);
                LOCK.notifyAll();
                return new JSONObject().put("success", true).put("task_id", t.id).put("status", t.status);
            }
            case "task": {
                VideoTask t = TASKS.get(req.optString("task_id"));
                if (t == null || !t.user.equals(user)) return new JSONObject().put("success", false).put("error", "任务不存在");
                JSONObject task = new JSONObject().put("status", t.status).put("progress", t.progress);
                if (t.error != null) task.put("error", new JSONObject().put("message", t.error));
                if (t.status.equals("completed")) {
                    task.put("video_url", base + "/video/file/" + t.id + ".mp4").put("cover_url", base + "/video/cover/" + t.id + ".jpg");
                }
                return new JSONObject().put("success", true).put("task", task);
            }
        }
        return new JSONObject().put("success", false).put("error", "未知请求");
    }

    /** Makes the queued videos one at a time: a test pattern of the chosen orientation and length, and its first frame as cover. */
    private static void workVideo() {
        VideoTask t;
        synchronized (LOCK) {
            while (VIDEO_QUEUE.isEmpty()) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            t = VIDEO_QUEUE.removeFirst();
            t.status = "processing";
            t.progress = 10;
        }
        String size = "landscape".equals(t.orientation) ? "320x180" : "180x320";
        int seconds = t.duration == null || t.duration.equals("default") ? 2 : Math.min(Integer.parseInt(t.duration), 15) / 5 + 1;
        try {
            File video = new File(sDir, t.id + ".mp4"), cover = new File(sDir, t.id + ".jpg");
            ffmpeg("-f", "lavfi", "-i", "testsrc2=size=" + size + ":rate=10:duration=" + seconds, "-c:v", "libx264",
                    "-preset", "ultrafast", "-pix_fmt", "yuv420p", video.getPath());
            synchronized (LOCK) {
                t.progress = 60;
            }
            ffmpeg("-i", video.getPath(), "-frames:v", "1", cover.getPath());
            synchronized (LOCK) {
                t.video = video;
                t.cover = cover;
                t.progress = 100;
                t.status = "completed";
            }
        } catch (Exception e) {
            synchronized (LOCK) {
                t.status = "failed";
                t.error = "视频生成失败";
            }
        }
    }
}
