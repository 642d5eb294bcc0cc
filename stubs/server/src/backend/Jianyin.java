/*
 * Stand-in for the backend of the second program io.telnetia.jianyin: its API host
 * www.api-host.example (HTTPS, paths /app/2_0/...; web pages under /page/), the SMS gateway that
 * delivers login codes and the Tencent COS bucket the photos are PUT into (host
 * gz.file.myqcloud.com, paths /files/v2/<appid>/<bucket>/<path>). A small local server written for
 * tests and local runs, not the real service. Its data (the app/init and app/version replies, the
 * bucket, the shop's orders, the first messages, the pages) is in jianyin.json beside the catalogue;
 * its state is in the data file under "jianyin", the uploaded photos under <data>/images/cos/.
 * Every API reply is {"error":0,"msg":"成功","code":0,"description":"成功","data":...}; a refused
 * request gets a non-zero error and the message the app shows. Every request carries
 * token = md5(the other parameters but sign, sorted by name, as k=v&k=v, + the app key), which is
 * checked; calls of a logged-in user carry the sign given out at login.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Routes each exchange by host and path: the bucket host goes to bucket, /page/<name>.html goes to
 * page, and anything else must be /app/2_0/ plus a key of routes, or it gets a 404. An API call is
 * handled under the store's lock: the token is checked first, an ApiError becomes a refused reply,
 * and the store is saved after each call that returns or is refused. A user is found by the sign
 * that login hands out, so send_sms_code then user_login must come before any other call that
 * needs one. Photos follow a fixed order. order makes or finds an order work with status 0.
 * create_reusable_signature stores an appsign that is valid for 3600 s. A PUT to the bucket must
 * carry that appsign in Authorization. notify registers only files already stored, up to
 * max_image_number. save_order_work_image with save=1 sets status 1, after which editable refuses
 * every change to that work.
 */
public class Jianyin {

    static final String API_HOST = "www.api-host.example";
    static final String COS_HOST = "gz.file.myqcloud.com";
    static final String API_PREFIX = "/app/2_0/";
    static final String TOKEN_KEY = "TOKEN_KEY_PLACEHOLDER";
    static final int PAGE_SIZE = 10;

    /** Texts the SMS gateway delivered, by phone number: what each phone has received, oldest first. */
    private static final Map<String, List<String>> SMS = new HashMap<String, List<String>>();

    private final BackendServer.Store store;
    private final JsonObject config;
    private final Map<String, Shop.Handler> routes = new HashMap<String, Shop.Handler>();

    Jianyin(BackendServer.Store store, File configFile) throws IOException {
        this.store = store;
        this.config = JsonParser.parseString(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        routes.put("login/send_sms_code", this::sendCode);
        routes.put("login/user_login", this::login);
        routes.put("login/user_logout", r -> {
            user(r).remove("sign");
            return ok(null);
        });
        routes.put("app/init", r -> ok(config.get("init")));
        routes.put("app/version", r -> ok(config.get("version")));
        routes.put("message/get_message_count", this::messageCount);
        routes.put("message/get_message_data", this::messages);
        routes.put("message/update_message", this::readMessages);
        routes.put("message/delete_message", this::deleteMessage);
        routes.put("order", this::order);
        routes.put("order/order_work", this::orderWorks);
        routes.put("order/remove_order_work", this::removeOrderWork);
        routes.put("order/order_work_image", this::images);
        routes.put("order/remove_order_work_image", this::removeImage);
        routes.put("order/save_order_work_image", this::submit);
        routes.put("upload/create_reusable_signature", this::signature);
        routes.put("upload/notify", this::notifyImages);
    }

    /**
     * The last text the SMS gateway delivered to the phone number, or null: what a user reads on the
     * phone, e.g. in a test.
     */
    public static synchronized String lastSms(String mobile) {
        List<String> texts = SMS.get(mobile);
        return texts == null || texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    static boolean serves(String host) {
        return API_HOST.equals(host) || COS_HOST.equals(host);
    }

    void handle(HttpExchange exchange, BackendServer.Request r) throws IOException {
        if (COS_HOST.equals(r.host)) {
            bucket(exchange, r);
        } else if (r.path.startsWith("/page/") && r.path.endsWith(".html")) {
            page(exchange, r.path.substring("/page/".length(), r.path.length() - ".html".length()));
        } else {
            Shop.Handler handler = r.path.startsWith(API_PREFIX) ? routes.get(r.path.substring(API_PREFIX.length())) : null;
            if (handler == null) {
                BackendServer.send(exchange, 404, "text/plain", ("no such endpoint " + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply;
            synchronized (store) {
                try {
                    checkToken(r);
                    reply = handler.handle(r);
                } catch (Shop.ApiError e) {
                    reply = reply(e.code, e.getMessage(), null);
                }
                store.save();
            }
            BackendServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            BackendServer.log(r.method + " " + r.host + r.path + " -> error=" + reply.get("error"));
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject reply(int error, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        o.addProperty("code", error);
        o.addProperty("description", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return reply(0, "成功", data == null ? JsonNull.INSTANCE : data);
    }

    static String md5(String text) {
        try {
            return BackendServer.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The token the app computes from the request's other parameters (sign not included). */
    static void checkToken(BackendServer.Request r) throws Shop.ApiError {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (String name : r.params.keySet()) {
            if (!name.equals("token") && !name.equals("sign")) sorted.put(name, r.get(name));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(text + TOKEN_KEY).equals(r.get("token"))) throw new Shop.ApiError(1, "请求校验失败");
    }

    JsonObject state() {
        JsonObject s = store.data.getAsJsonObject("jianyin");
        if (s == null) {
            s = new JsonObject();
            store.data.add("jianyin", s);
        }
        return s;
    }

    JsonObject map(String name) {
        if (!state().has(name)) state().add(name, new JsonObject());
        return state().getAsJsonObject(name);
    }

    JsonArray list(String name) {
        if (!state().has(name)) state().add(name, new JsonArray());
        return state().getAsJsonArray(name);
    }

    int next(String counter) {
        return (int) store.next("jianyin_" + counter, 1);
    }

    /** The logged-in user of the request's sign. */
    JsonObject user(BackendServer.Request r) throws Shop.ApiError {
        String sign = Shop.optional(r, "sign");
        for (Map.Entry<String, JsonElement> e : map("users").entrySet()) {
            JsonObject user = e.getValue().getAsJsonObject();
            if (!sign.isEmpty() && sign.equals(Shop.str(user, "sign"))) return user;
        }
        throw new Shop.ApiError(2, "登录已失效，请重新登录");
    }

    static int intParam(BackendServer.Request r, String name) throws Shop.ApiError {
        try {
            return Integer.parseInt(Shop.required(r, name));
        } catch (NumberFormatException e) {
            throw Shop.fail("参数错误 " + name);
        }
    }

    /** One page (1-based) of the list, PAGE_SIZE items. */
    static JsonArray page(List<JsonObject> items, int page) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < items.size() && i < page * PAGE_SIZE; i++) out.add(items.get(i));
        return out;
    }

    static String time(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(seconds * 1000));
    }

    // ---------------------------------------------------------------- login

    private JsonObject sendCode(BackendServer.Request r) throws Shop.ApiError {
        String mobile = Shop.required(r, "mobile");
        if (!mobile.matches("1\\d{10}")) throw Shop.fail("手机号格式不正确");
        String code = String.format("%06d", Shop.RANDOM.nextInt(1000000));
        JsonObject entry = new JsonObject();
        entry.addProperty("code", code);
        entry.addProperty("expires", Shop.now() + 600);
        map("codes").add(mobile, entry);
        String text = "【简印】您的登录验证码是" + code + "，10分钟内有效。";
        // The gateway's texts are not sent anywhere: they are appended to the static SMS map,
        // guarded by the class lock that lastSms also takes, and logged. A real gateway delivers
        // the text to the phone instead. Unlike the codes, which go into the store's "codes" map,
        // this map is never saved, so the texts last only as long as the JVM.
        synchronized (Jianyin.class) {
            if (!SMS.containsKey(mobile)) SMS.put(mobile, new ArrayList<String>());
            SMS.get(mobile).add(text);
        }
        BackendServer.log("[sms] to " + mobile + ": " + text);
        return ok(null);
    }

    private JsonObject login(BackendServer.Request r) throws Shop.ApiError {
        String mobile = Shop.required(r, "mobile");
        JsonObject entry = map("codes").getAsJsonObject(mobile);
        if (entry == null || entry.get("expires").getAsLong() < Shop.now() || !Shop.str(entry, "code").equals(Shop.optional(r, "code"))) {
            throw Shop.fail("验证码错误或已过期");
        }
        map("codes").remove(mobile);
        JsonObject user = map("users").getAsJsonObject(mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("global_user_id", String.valueOf(next("user") + 100000));
            user.addProperty("mobile", mobile);
            user.addProperty("created", Shop.now());
            map("users").add(mobile, user);
            for (JsonElement m : config.getAsJsonArray("welcome_messages")) {
                JsonObject message = m.getAsJsonObject().deepCopy();
                message.addProperty("message_data_id", next("message"));
                message.addProperty("mobile", mobile);
                message.addProperty("add_time", Shop.now());
                message.addProperty("is_read", 0);
                list("messages").add(message);
            }
        }
        user.addProperty("sign", Shop.randomHex(16));
        user.addProperty("device_id", Shop.optional(r, "device_id"));
        user.addProperty("channel_name", Shop.optional(r, "channel_name"));
        JsonObject hcCloud = new JsonObject();
        hcCloud.addProperty("sign", Shop.str(user, "sign"));
        hcCloud.addProperty("global_user_id", Shop.str(user, "global_user_id"));
        hcCloud.addProperty("mobile", mobile);
        // the shop session of this user: a new one at each login
        JsonObject youzan = new JsonObject();
        youzan.addProperty("access_token", Shop.randomHex(16));
        youzan.addProperty("cookie_key", "open_cookie");
        youzan.addProperty("cookie_value", Shop.randomHex(16));
        JsonObject data = new JsonObject();
        data.add("hc_cloud", hcCloud);
        data.add("youzan", youzan);
        return ok(data);
    }

    // ---------------------------------------------------------------- messages

    List<JsonObject> messagesOf(String mobile) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonArray all = list("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (mobile.equals(Shop.str(m, "mobile"))) out.add(m);
        }
        return out;
    }

    JsonObject message(JsonObject user, int id) throws Shop.ApiError {
        for (JsonObject m : messagesOf(Shop.str(user, "mobile"))) {
            if (m.get("message_data_id").getAsInt() == id) return m;
        }
        throw Shop.fail("消息不存在");
    }

    private JsonObject messageCount(BackendServer.Request r) throws Shop.ApiError {
        int count = 0;
        for (JsonObject m : messagesOf(Shop.str(user(r), "mobile"))) {
            if (m.get("is_read").getAsInt() == 0) count++;
        }
        return ok(Shop.prop("new_message_count", String.valueOf(count)));
    }

    private JsonObject messages(BackendServer.Request r) throws Shop.ApiError {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : messagesOf(Shop.str(user(r), "mobile"))) {
            JsonObject o = new JsonObject();
            o.add("message_data_id", m.get("message_data_id"));
            o.add("type", m.get("type"));
            o.add("param_type", m.get("param_type"));
            JsonObject android = Shop.prop("url", Shop.str(m, "url"));
            o.add("param", Shop.prop("android", android));
            o.addProperty("image_url", Shop.str(m, "image_url"));
            o.addProperty("add_time_str", time(m.get("add_time").getAsLong()));
            o.addProperty("title", Shop.str(m, "title"));
            o.addProperty("content", Shop.str(m, "content"));
            o.add("is_read", m.get("is_read"));
            out.add(o);
        }
        return ok(page(out, intParam(r, "page")));
    }

    private JsonObject readMessages(BackendServer.Request r) throws Shop.ApiError {
        JsonObject user = user(r);
        if (r.get("message_data_id") != null) {
            message(user, intParam(r, "message_data_id")).addProperty("is_read", 1);
        } else if ("batch".equals(r.get("type"))) {
            for (JsonObject m : messagesOf(Shop.str(user, "mobile"))) m.addProperty("is_read", 1);
        } else {
            throw Shop.fail("参数错误");
        }
        return ok(null);
    }

    private JsonObject deleteMessage(BackendServer.Request r) throws Shop.ApiError {
        list("messages").remove(message(user(r), intParam(r, "message_data_id")));
        return ok(null);
    }

    // ---------------------------------------------------------------- order works and photos

    JsonObject orderWork(JsonObject user, int id) throws Shop.ApiError {
        for (JsonElement e : list("order_works")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("id").getAsInt() == id && Shop.str(user, "mobile").equals(Shop.str(w, "mobile"))) return w;
        }
        throw Shop.fail("作品不存在");
    }

    static void editable(JsonObject work) throws Shop.ApiError {
        if (work.get("status").getAsInt() != 0) throw Shop.fail("照片已提交，不能再修改");
    }

    static JsonObject workOut(JsonObject w) {
        JsonObject o = new JsonObject();
        for (String name : new String[]{"id", "order_sn", "work_id", "status", "max_image_number"}) o.add(name, w.get(name));
        return o;
    }

    List<JsonObject> imagesOf(int workId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list("images")) {
            if (e.getAsJsonObject().get("order_work_id").getAsInt() == workId) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Finds, or makes, the user's order work of a work of one of the shop's orders. */
    private JsonObject order(BackendServer.Request r) throws Shop.ApiError {
        JsonObject user = user(r);
        String orderSn = Shop.required(r, "order_sn").trim();
        int workId = intParam(r, "work_id");
        JsonArray works = config.getAsJsonObject("orders").getAsJsonArray(orderSn);
        if (works == null) throw Shop.fail("订单不存在，请检查订单号");
        if (workId < 0 || workId >= works.size()) throw Shop.fail("该订单没有这个作品");
        for (JsonElement e : list("order_works")) {
            JsonObject w = e.getAsJsonObject();
            if (orderSn.equals(Shop.str(w, "order_sn")) && w.get("work_id").getAsInt() == workId) {
                if (!Shop.str(user, "mobile").equals(Shop.str(w, "mobile"))) throw Shop.fail("该订单的作品已由其他账号上传");
                return ok(workOut(w));
            }
        }
        JsonObject w = new JsonObject();
        w.addProperty("id", next("order_work"));
        w.addProperty("mobile", Shop.str(user, "mobile"));
        w.addProperty("order_sn", orderSn);
        w.addProperty("work_id", workId);
        w.addProperty("status", 0);
        w.add("max_image_number", works.get(workId));
        list("order_works").add(w);
        return ok(workOut(w));
    }

    private JsonObject orderWorks(BackendServer.Request r) throws Shop.ApiError {
        String mobile = Shop.str(user(r), "mobile");
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonArray all = list("order_works");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject w = all.get(i).getAsJsonObject();
            if (mobile.equals(Shop.str(w, "mobile"))) out.add(workOut(w));
        }
        return ok(page(out, intParam(r, "page")));
    }

    private JsonObject removeOrderWork(BackendServer.Request r) throws Shop.ApiError {
        JsonObject work = orderWork(user(r), intParam(r, "order_work_id"));
        editable(work);
        for (JsonObject image : imagesOf(work.get("id").getAsInt())) list("images").remove(image);
        list("order_works").remove(work);
        return ok(null);
    }

    String objectUrl(String path) {
        JsonObject cos = config.getAsJsonObject("cos");
        return "http://" + COS_HOST + "/files/v2/" + Shop.str(cos, "appid") + "/" + Shop.str(cos, "bucket") + path;
    }

    private JsonObject images(BackendServer.Request r) throws Shop.ApiError {
        JsonObject work = orderWork(user(r), intParam(r, "order_work_id"));
        JsonArray out = new JsonArray();
        for (JsonObject image : imagesOf(work.get("id").getAsInt())) {
            JsonObject o = new JsonObject();
            o.add("order_work_image_id", image.get("order_work_image_id"));
            o.addProperty("image_url", objectUrl(Shop.str(image, "image_url")));
            out.add(o);
        }
        return ok(out);
    }

    private JsonObject removeImage(BackendServer.Request r) throws Shop.ApiError {
        JsonObject user = user(r);
        int id = intParam(r, "order_work_image_id");
        for (JsonElement e : list("images")) {
            JsonObject image = e.getAsJsonObject();
            if (image.get("order_work_image_id").getAsInt() == id) {
                editable(orderWork(user, image.get("order_work_id").getAsInt()));
                list("images").remove(image);
                return ok(null);
            }
        }
        throw Shop.fail("照片不存在");
    }

    private JsonObject submit(BackendServer.Request r) throws Shop.ApiError {
        JsonObject work = orderWork(user(r), intParam(r, "order_work_id"));
        editable(work);
        if ("1".equals(r.get("save"))) {
            if (imagesOf(work.get("id").getAsInt()).isEmpty()) throw Shop.fail("请先上传照片");
            work.addProperty("status", 1);
        }
        return ok(null);
    }

    /** Where and how the app uploads a photo: the bucket, today's folder and a signature valid for an hour. */
    private JsonObject signature(BackendServer.Request r) throws Shop.ApiError {
        JsonObject user = user(r);
        String sign = Shop.randomHex(20);
        JsonObject entry = new JsonObject();
        entry.addProperty("mobile", Shop.str(user, "mobile"));
        entry.addProperty("expires", Shop.now() + 3600);
        map("upload_signs").add(sign, entry);
        SimpleDateFormat folder = new SimpleDateFormat("/yyyy/MM/dd/");
        JsonObject cos = config.getAsJsonObject("cos");
        JsonObject o = new JsonObject();
        o.addProperty("appid", Shop.str(cos, "appid"));
        o.addProperty("bucket", Shop.str(cos, "bucket"));
        o.addProperty("folder", folder.format(new Date()));
        o.addProperty("appsign", sign);
        return ok(o);
    }

    /** Registers photos already PUT into the bucket with an order work; answers their new ids. */
    private JsonObject notifyImages(BackendServer.Request r) throws Shop.ApiError {
        JsonObject work = orderWork(user(r), intParam(r, "order_work_id"));
        editable(work);
        JsonArray images;
        try {
            images = JsonParser.parseString(Shop.required(r, "images")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw Shop.fail("参数错误 images");
        }
        if (imagesOf(work.get("id").getAsInt()).size() + images.size() > work.get("max_image_number").getAsInt()) {
            throw Shop.fail("照片数量超过了作品的上限");
        }
        JsonArray ids = new JsonArray();
        for (JsonElement e : images) {
            String path = Shop.str(e.getAsJsonObject(), "image_url");
            File object = store.imageFile("cos/" + Shop.str(config.getAsJsonObject("cos"), "bucket") + path);
            if (object == null || !object.isFile()) throw Shop.fail("照片没有上传成功：" + path);
        }
        for (JsonElement e : images) {
            JsonObject in = e.getAsJsonObject();
            JsonObject image = new JsonObject();
            image.addProperty("order_work_image_id", next("image"));
            image.add("order_work_id", work.get("id"));
            image.addProperty("image_url", Shop.str(in, "image_url"));
            image.add("width", in.get("width"));
            image.add("height", in.get("height"));
            list("images").add(image);
            ids.add(image.get("order_work_image_id"));
        }
        return ok(ids);
    }

    // ---------------------------------------------------------------- the bucket and the pages

    /** PUT (with a valid upload signature in Authorization) and GET of /files/v2/<appid>/<bucket>/<path>. */
    private void bucket(HttpExchange exchange, BackendServer.Request r) throws IOException {
        JsonObject cos = config.getAsJsonObject("cos");
        String prefix = "/files/v2/" + Shop.str(cos, "appid") + "/" + Shop.str(cos, "bucket") + "/";
        File file = r.path.startsWith(prefix) ? store.imageFile("cos/" + Shop.str(cos, "bucket") + "/" + r.path.substring(prefix.length())) : null;
        if (file == null) {
            cosReply(exchange, 404, -1, "no such bucket or object " + r.path, null);
            return;
        }
        if (r.method.equals("GET")) {
            if (!file.isFile()) {
                cosReply(exchange, 404, -1, "no such object " + r.path, null);
            } else {
                BackendServer.send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
            }
            return;
        }
        synchronized (store) {
            String sign = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject entry = sign == null ? null : map("upload_signs").getAsJsonObject(sign);
            if (!r.method.equals("PUT") || entry == null || entry.get("expires").getAsLong() < Shop.now()) {
                cosReply(exchange, 403, -97, "签名错误", null);
                return;
            }
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), r.body);
        JsonObject data = new JsonObject();
        data.addProperty("access_url", "http://" + COS_HOST + r.path);
        data.addProperty("resource_path", r.path.substring("/files/v2".length()));
        data.addProperty("url", "http://" + COS_HOST + r.path);
        BackendServer.log("PUT " + r.host + r.path + " -> stored " + r.body.length + " bytes");
        cosReply(exchange, 200, 0, "SUCCESS", data);
    }

    static void cosReply(HttpExchange exchange, int status, int code, String message, JsonObject data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        BackendServer.send(exchange, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        JsonArray page = config.getAsJsonObject("pages").getAsJsonArray(name);
        if (page == null) {
            BackendServer.send(exchange, 404, "text/plain", ("no such page " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get(0).getAsString()
                + "</title></head><body><h1>" + page.get(0).getAsString() + "</h1><p>" + page.get(1).getAsString() + "</p></body></html>";
        BackendServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
