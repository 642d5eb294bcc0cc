/*
 * Stand-in for the backend's API: members, addresses, catalogue (goods, templates, soups, ads,
 * version), works and photo uploads, messages. Orders, coupons and balance are in Orders. Every
 * reply is the app's envelope {"error":0,"msg":"成功","result":...}, computed from the stored state
 * and the request; a refused request gets a non-zero error and a message the app shows.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Shop {

    interface Handler {
        JsonObject handle(BackendServer.Request r) throws ApiError;
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();
    static final Pattern IMAGE_ID = Pattern.compile("imageid://([^\"\\\\\\s]+)");

    final BackendServer.Store store;
    final Orders orders;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    Shop(BackendServer.Store store) {
        this.store = store;
        this.orders = new Orders(this);
        routes.put("shop b2c_member/post_login", this::login);
        routes.put("shop b2c_member/create", this::register);
        routes.put("shop b2c_member/send_signup_vcode_sms", r -> sendCode(r, "signup", "phonenum"));
        routes.put("shop b2c_member/send_forgot_vcode_sms", r -> sendCode(r, "forgot", "phonenum"));
        routes.put("shop b2c_member/send_vcode_email", r -> sendCode(r, r.get("type") == null ? "forgot" : r.get("type"), "uname"));
        routes.put("shop b2c_member/resetpassword", this::resetPassword);
        routes.put("shop b2c_member/openid_login", this::openidLogin);
        routes.put("shop b2c_member/logout", this::logout);
        routes.put("shop b2c_member/get_temp_user", r -> ok(loginData(newTempAccount())));
        routes.put("shop b2c_member/get_temp_work_id", this::tempWorkId);
        routes.put("shop b2c_member/get_member_tag", this::memberTag);
        routes.put("shop b2c_goods/is_cashback_goods", r -> ok(prop("is_cashback", decimal(str(goods(required(r, "goods_id")), "is_cashback")).intValue())));
        routes.put("shop b2c_services/shareWork", this::shareWork);
        routes.put("shop b2c_services/shareApp", r -> ok(store.catalogue.get("share_app")));
        routes.put("shop b2c_template/get_soup", this::soup);
        routes.put("shop b2c_date/getWeatherByAreaAndTime", r -> ok(JsonNull.INSTANCE));
        routes.put("shop b2c_works/save", this::saveWork);
        routes.put("shop b2c_works/get_status", r -> ok(workStatus(ownWork(r))));
        routes.put("shop b2c_works/cloneWork", this::cloneWork);
        routes.put("shop b2c_works/work_status", r -> ok(workStatus(work(required(r, "work_id")))));
        routes.put("shop upload/oss_token", this::ossToken);
        routes.put("shop upload/save_oss", this::saveOss);
        routes.put("shop rest/oss.getServerTime", r -> prop("raw", String.valueOf(now())));
        routes.put("photo b2c_address/get_list", this::addressList);
        routes.put("photo b2c_address/save", this::saveAddress);
        routes.put("photo b2c_address/set_default", this::setDefaultAddress);
        routes.put("photo b2c_address/delete", this::deleteAddress);
        routes.put("app b2c_address/getAreaByLocation", this::areaByLocation);
        routes.put("photo b2c_services/getAdInfo", this::adInfo);
        routes.put("photo b2c_services/getversion", this::version);
        routes.put("photo b2c_goods/get_all_list", r -> ok(goodsList()));
        routes.put("photo b2c_goods/get_first_page", r -> firstPage(r.get("last_modify")));
        routes.put("photo b2c_goods/get_modify_list", r -> firstPage(r.get("goods_updatetime")));
        routes.put("photo b2c_goods/get_second_page", this::secondPage);
        routes.put("photo b2c_goods/get_item", r -> ok(goods(required(r, "goods_id"))));
        routes.put("photo b2c_template/get_modify_list", this::templates);
        routes.put("photo b2c_orders/app_message", this::messageSummary);
        routes.put("photo b2c_orders/app_message_list", this::messageList);
        routes.put("photo b2c_orders/app_message_del", this::deleteMessages);
        routes.put("photo b2c_orders/app_message_check_read", this::unreadCount);
        routes.put("photo b2c_orders/app_message_read", this::readMessages);
        orders.register(routes);
    }

    /** The reply for a route, or null when there is no such endpoint. */
    JsonObject call(String route, BackendServer.Request r) {
        Handler handler = routes.get(route);
        if (handler == null) return null;
        try {
            return handler.handle(r);
        } catch (ApiError e) {
            return reply(e.code, e.getMessage(), null);
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject reply(int error, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        if (result != null) o.add("result", result);
        return o;
    }

    static JsonObject ok(JsonElement result) {
        return reply(0, "成功", result == null ? JsonNull.INSTANCE : result);
    }

    static ApiError fail(String msg) {
        return new ApiError(1, msg);
    }

    static JsonObject prop(String name, Object value) {
        JsonObject o = new JsonObject();
        o.add(name, value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                : value instanceof Number ? new JsonPrimitive((Number) value)
                : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
        return o;
    }

    /** A field the app fills in; the app sends unset fields as "null". */
    static String optional(BackendServer.Request r, String name) {
        String value = r.get(name);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    static String required(BackendServer.Request r, String name) throws ApiError {
        String value = optional(r, name);
        if (value.isEmpty()) throw fail("缺少参数 " + name);
        return value;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static BigDecimal decimal(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return BackendServer.hex(b);
    }

    static String time(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(seconds * 1000));
    }

    static String hash(String salt, String password) {
        try {
            return BackendServer.hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- members

    /** A member (not a temporary account) by id, for the fields account_id / member_id. */
    JsonObject member(BackendServer.Request r, String field) throws ApiError {
        String id = optional(r, field);
        JsonObject account = store.map("accounts").getAsJsonObject(id);
        if (id.isEmpty() || account == null || account.has("merged_into")) throw fail("请先登录");
        return account;
    }

    JsonObject findByLogin(String login) {
        for (Map.Entry<String, JsonElement> e : store.map("accounts").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            if (!login.isEmpty() && (login.equals(str(a, "phone")) || login.equalsIgnoreCase(str(a, "email")))) return a;
        }
        return null;
    }

    JsonObject newAccount(String id, String name) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("name", name);
        a.addProperty("created", now());
        a.addProperty("advance", "0.00");
        a.addProperty("money_not_withdraw", "0.00");
        a.addProperty("advance_freeze", "0.00");
        a.addProperty("member_lv_id", "1");
        store.map("accounts").add(id, a);
        return a;
    }

    /** A new member gets the catalogue's welcome messages. */
    JsonObject newMember(String name) {
        JsonObject a = newAccount(String.valueOf(store.next("account", 10001)), name);
        for (JsonElement m : store.catalogueList("welcome_messages")) {
            JsonObject message = m.getAsJsonObject();
            addMessage(str(a, "id"), 1, str(message, "title"), str(message, "content"), "", str(message, "url"));
        }
        return a;
    }

    /** Temporary accounts (works made before logging in) have negative ids, as the app expects. */
    JsonObject newTempAccount() {
        JsonObject a = newAccount("-" + store.next("temp_account", 1), "");
        a.addProperty("temp", true);
        return a;
    }

    /** LoginData: {accountinfo:{id,name}, token}, with a new token. */
    static JsonObject loginData(JsonObject account) {
        account.addProperty("token", randomHex(16));
        JsonObject info = new JsonObject();
        info.addProperty("id", str(account, "id"));
        info.addProperty("name", str(account, "name"));
        JsonObject data = new JsonObject();
        data.add("accountinfo", info);
        data.addProperty("token", str(account, "token"));
        return data;
    }

    void setPassword(JsonObject account, String password) {
        String salt = randomHex(8);
        account.addProperty("salt", salt);
        account.addProperty("password", hash(salt, password));
    }

    private JsonObject login(BackendServer.Request r) throws ApiError {
        String password;
        try {
            password = new String(Base64.getDecoder().decode(optional(r, "account_pw")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw fail("账号或密码错误");
        }
        JsonObject account = findByLogin(optional(r, "account_id"));
        if (account == null || !account.has("password") || !hash(str(account, "salt"), password).equals(str(account, "password"))) {
            throw fail("账号或密码错误");
        }
        return ok(loginData(account));
    }

    /** Sends (prints) a 6-digit code for signup or forgot, valid for 10 minutes. */
    private JsonObject sendCode(BackendServer.Request r, String purpose, String field) throws ApiError {
        String target = required(r, field);
        boolean email = field.equals("uname");
        if (email ? !target.contains("@") : !target.matches("1\\d{10}")) throw fail(email ? "邮箱格式不正确" : "手机号格式不正确");
        JsonObject account = findByLogin(target);
        if (purpose.equals("signup") && account != null) throw fail("该手机号已注册");
        if (!purpose.equals("signup") && account == null) throw fail("该账号不存在");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject entry = new JsonObject();
        entry.addProperty("code", code);
        entry.addProperty("expires", now() + 600);
        store.map("codes").add(purpose + ":" + target.toLowerCase(), entry);
        BackendServer.log("[" + (email ? "email" : "sms") + "] to " + target + ": verification code " + code + " (" + purpose + ")");
        return ok(null);
    }

    private void useCode(String purpose, String target, String code) throws ApiError {
        String key = purpose + ":" + target.toLowerCase();
        JsonObject entry = store.map("codes").getAsJsonObject(key);
        if (entry == null || entry.get("expires").getAsLong() < now() || !str(entry, "code").equals(code)) {
            throw fail("验证码错误或已过期");
        }
        store.map("codes").remove(key);
    }

    private JsonObject register(BackendServer.Request r) throws ApiError {
        String phone = required(r, "phonenum");
        String password = optional(r, "pwcode");
        if (password.length() < 6) throw fail("密码至少6位");
        if (findByLogin(phone) != null) throw fail("该手机号已注册");
        useCode("signup", phone, optional(r, "authcode"));
        JsonObject account = newMember(phone);
        account.addProperty("phone", phone);
        account.addProperty("channel", optional(r, "channel"));
        setPassword(account, password);
        return ok(prop("id", str(account, "id")));
    }

    private JsonObject resetPassword(BackendServer.Request r) throws ApiError {
        String target = required(r, "phonenum");
        String password = optional(r, "pwcode_new");
        if (password.length() < 6) throw fail("密码至少6位");
        JsonObject account = findByLogin(target);
        if (account == null) throw fail("该账号不存在");
        useCode("forgot", target, optional(r, "authcode"));
        setPassword(account, password);
        account.remove("token");
        return ok(null);
    }

    private JsonObject openidLogin(BackendServer.Request r) throws ApiError {
        String type = required(r, "type");
        if (!type.equals("sina") && !type.equals("wechat") && !type.equals("qzone")) throw fail("不支持的登录方式");
        String openid = type + ":" + required(r, "openid");
        for (Map.Entry<String, JsonElement> e : store.map("accounts").entrySet()) {
            if (openid.equals(str(e.getValue().getAsJsonObject(), "openid"))) return ok(loginData(e.getValue().getAsJsonObject()));
        }
        JsonObject account = newMember(optional(r, "username"));
        account.addProperty("openid", openid);
        return ok(loginData(account));
    }

    private JsonObject logout(BackendServer.Request r) throws ApiError {
        member(r, "account_id").remove("token");
        return ok(null);
    }

    /** A new work id; a first-time visitor also gets a temporary account. */
    private JsonObject tempWorkId(BackendServer.Request r) throws ApiError {
        String id = optional(r, "account_id");
        JsonObject account = id.isEmpty() ? newTempAccount() : store.map("accounts").getAsJsonObject(id);
        if (account == null || account.has("merged_into")) throw fail("用户不存在");
        if (!account.has("token")) loginData(account);
        JsonObject work = new JsonObject();
        String workId = String.valueOf(store.next("work", 100001));
        work.addProperty("work_id", workId);
        work.addProperty("account_id", str(account, "id"));
        work.addProperty("work_state", "open");
        work.addProperty("created", now());
        store.map("works").add(workId, work);
        JsonObject info = new JsonObject();
        info.addProperty("id", str(account, "id"));
        info.addProperty("token", str(account, "token"));
        JsonObject result = prop("work_id", workId);
        result.add("account_info", info);
        return ok(result);
    }

    private JsonObject memberTag(BackendServer.Request r) throws ApiError {
        JsonObject account = member(r, "account_id");
        JsonArray tags = new JsonArray();
        for (JsonElement level : store.catalogueList("member_levels")) {
            if (str(level.getAsJsonObject(), "member_lv_id").equals(str(account, "member_lv_id"))) {
                JsonObject tag = prop("id", "lv" + str(account, "member_lv_id"));
                tag.addProperty("name", str(level.getAsJsonObject(), "name"));
                tags.add(tag);
            }
        }
        return ok(prop("tags", tags));
    }

    private JsonObject shareWork(BackendServer.Request r) throws ApiError {
        JsonObject account = member(r, "account_id");
        JsonObject order = orders.order(account, required(r, "order_id"));
        String workId = required(r, "work_id");
        JsonObject info = workInfo(workId);
        if (!orders.orderHasWork(order, workId) || !info.get("is_extsis").getAsBoolean()) throw fail("没有相应的作品数据");
        JsonObject share = new JsonObject();
        share.addProperty("title", "我的作品《" + str(info, "work_name") + "》");
        share.addProperty("content", str(store.catalogue.getAsJsonObject("share_app"), "title") + "：快来看看我做的" + str(info, "work_name"));
        share.addProperty("url", "http://www.shop.example/share/work/" + workId);
        share.addProperty("image", str(info, "work_thumb"));
        JsonObject record = prop("work_id", workId);
        record.addProperty("order_id", str(order, "order_id"));
        record.addProperty("platform", optional(r, "platform"));
        record.addProperty("time", now());
        store.list("shares").add(record);
        return ok(share);
    }

    // ---------------------------------------------------------------- addresses

    JsonArray addresses(JsonObject account) {
        JsonObject all = store.map("addresses");
        if (!all.has(str(account, "id"))) all.add(str(account, "id"), new JsonArray());
        return all.getAsJsonArray(str(account, "id"));
    }

    /** The address as the app reads it; code (area id) and address (display) come from ship_area "mainland:P/C/D:id". */
    static JsonObject addressOut(JsonObject a) {
        JsonObject out = a.deepCopy();
        String[] parts = str(a, "ship_area").split(":");
        out.addProperty("code", parts.length > 2 ? parts[2] : "");
        out.addProperty("address", parts.length > 1 ? parts[1].replace("/", " ") : "");
        return out;
    }

    private JsonObject addressList(BackendServer.Request r) throws ApiError {
        JsonArray out = new JsonArray();
        for (JsonElement a : addresses(member(r, "account_id"))) out.add(addressOut(a.getAsJsonObject()));
        return ok(out);
    }

    private JsonObject saveAddress(BackendServer.Request r) throws ApiError {
        JsonObject account = member(r, "account_id");
        JsonArray list = addresses(account);
        String shipId = optional(r, "ship_id");
        JsonObject address = shipId.isEmpty() ? null : address(list, shipId);
        // everything is checked before anything is stored, so a refused save leaves no trace
        String area = required(r, "ship_area");
        if (area.split(":").length < 3) throw fail("请选择所在地区");
        String name = required(r, "ship_name");
        String street = required(r, "ship_addr");
        String mobile = required(r, "ship_mobile");
        if (!mobile.matches("1\\d{10}")) throw fail("手机号码格式不正确");
        if (address == null) {
            address = prop("ship_id", String.valueOf(store.next("address", 1)));
            address.addProperty("is_default", list.size() == 0);
            list.add(address);
        }
        address.addProperty("ship_name", name);
        address.addProperty("ship_area", area);
        address.addProperty("ship_addr", street);
        address.addProperty("ship_zip", optional(r, "ship_zip"));
        address.addProperty("ship_tel", optional(r, "ship_tel"));
        address.addProperty("ship_mobile", mobile);
        if ("true".equals(r.get("is_default"))) makeDefault(list, address);
        else if (!shipId.isEmpty()) address.addProperty("is_default", false);
        return ok(addressOut(address));
    }

    static JsonObject address(JsonArray list, String shipId) throws ApiError {
        for (JsonElement a : list) if (str(a.getAsJsonObject(), "ship_id").equals(shipId)) return a.getAsJsonObject();
        throw fail("地址不存在");
    }

    static void makeDefault(JsonArray list, JsonObject address) {
        for (JsonElement a : list) a.getAsJsonObject().addProperty("is_default", a == address);
    }

    private JsonObject setDefaultAddress(BackendServer.Request r) throws ApiError {
        JsonArray list = addresses(member(r, "account_id"));
        makeDefault(list, address(list, required(r, "ship_id")));
        return ok(null);
    }

    private JsonObject deleteAddress(BackendServer.Request r) throws ApiError {
        JsonArray list = addresses(member(r, "account_id"));
        list.remove(address(list, required(r, "ship_id")));
        return ok(null);
    }

    /** The nearest catalogue city within 150 km of lat/lng. */
    private JsonObject areaByLocation(BackendServer.Request r) throws ApiError {
        double lat = decimal(required(r, "lat")).doubleValue(), lng = decimal(required(r, "lng")).doubleValue();
        JsonObject best = null;
        double bestKm = 150;
        for (JsonElement e : store.catalogueList("cities")) {
            JsonObject city = e.getAsJsonObject();
            double dLat = Math.toRadians(city.get("lat").getAsDouble() - lat), dLng = Math.toRadians(city.get("lng").getAsDouble() - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(city.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h));
            if (km < bestKm) {
                bestKm = km;
                best = city;
            }
        }
        if (best == null) throw fail("无法识别该位置");
        JsonObject result = prop("nation", "中国");
        result.addProperty("province", str(best, "province"));
        result.addProperty("city", str(best, "city"));
        return ok(result);
    }

    // ---------------------------------------------------------------- catalogue

    JsonArray goodsList() {
        JsonArray out = new JsonArray();
        int order = 0;
        for (JsonElement g : store.catalogueList("goods")) {
            if (!g.getAsJsonObject().get("marketable").getAsBoolean()) continue;
            JsonObject goods = g.getAsJsonObject().deepCopy();
            goods.addProperty("d_order", order++);
            out.add(goods);
        }
        return out;
    }

    JsonObject goods(String goodsId) throws ApiError {
        for (JsonElement g : goodsList()) if (str(g.getAsJsonObject(), "goods_id").equals(goodsId)) return g.getAsJsonObject();
        throw fail("商品不存在");
    }

    static JsonArray ids(JsonArray list, String field) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : list) ids.add(str(e.getAsJsonObject(), field));
        return ids;
    }

    /** Goods list (null when nothing changed since last_modify), displays and the order of both. */
    private JsonObject firstPage(String lastModify) {
        boolean changed = decimal(lastModify == null ? "0" : lastModify).longValue() < store.catalogueTime;
        JsonArray goods = goodsList();
        JsonArray displays = store.catalogueList("displays");
        JsonObject result = prop("update_time", store.catalogueTime);
        result.add("goods_list", changed ? goods : JsonNull.INSTANCE);
        result.add("display_list", changed && displays.size() > 0 ? displays : JsonNull.INSTANCE);
        result.add("d_order_goods_id", ids(goods, "goods_id"));
        result.add("order_display_id", ids(displays, "id"));
        return ok(result);
    }

    private JsonObject secondPage(BackendServer.Request r) throws ApiError {
        String id = required(r, "id");
        for (JsonElement d : store.catalogueList("displays")) {
            if (!str(d.getAsJsonObject(), "id").equals(id)) continue;
            JsonArray items = new JsonArray();
            for (JsonElement goodsId : d.getAsJsonObject().getAsJsonArray("goods")) {
                JsonObject goods = goods(goodsId.getAsString());
                goods.addProperty("parent_id", id);
                items.add(goods);
            }
            JsonObject result = prop("update_time", store.catalogueTime);
            result.add("items", items);
            result.add("d_order_goods_id", ids(items, "goods_id"));
            return ok(result);
        }
        throw fail("分类不存在");
    }

    /** Templates of a goods; the page contents, kept as JSON arrays (or, for a cover's frame, an object) in the catalogue, go out as the JSON strings the app parses. */
    private JsonObject templates(BackendServer.Request r) throws ApiError {
        String goodsId = goods(required(r, "goods_id")).get("goods_id").getAsString();
        boolean changed = decimal(optional(r, "template_updatetime")).longValue() < store.catalogueTime;
        JsonArray items = new JsonArray();
        for (JsonElement t : store.catalogueList("templates")) {
            JsonObject template = t.getAsJsonObject().deepCopy();
            if (!changed || !str(template.getAsJsonObject("template_info"), "goods_id").equals(goodsId)) continue;
            for (Map.Entry<String, JsonElement> section : template.getAsJsonObject("content").entrySet()) {
                for (JsonElement page : section.getValue().getAsJsonArray()) {
                    for (Map.Entry<String, JsonElement> field : page.getAsJsonObject().entrySet()) {
                        if (field.getKey().endsWith("_content") && !field.getValue().isJsonPrimitive()) {
                            field.setValue(new JsonPrimitive(field.getValue().toString()));
                        }
                    }
                }
            }
            items.add(template);
        }
        JsonObject result = prop("update_time", store.catalogueTime);
        result.add("template_items", items);
        return ok(result);
    }

    /** Soups of the template category tempno (all categories without it) and the page backgrounds of the goods. */
    private JsonObject soup(BackendServer.Request r) {
        String goodsId = optional(r, "goods_id"), category = optional(r, "tempno");
        JsonObject soups = new JsonObject();
        JsonObject all = store.catalogue.getAsJsonObject("soups");
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            if (category.isEmpty() || category.equals(e.getKey())) soups.add(e.getKey(), e.getValue());
        }
        JsonArray backgrounds = new JsonArray();
        for (JsonElement b : store.catalogueList("backgrounds")) {
            JsonObject bg = b.getAsJsonObject();
            if ((goodsId.isEmpty() || goodsId.equals(str(bg, "goods_id"))) && (category.isEmpty() || category.equals(str(bg, "category_id")))) backgrounds.add(bg);
        }
        JsonObject result = prop("update_time", store.catalogueTime);
        result.add("soup_list", soups);
        result.add("bg_template_list", backgrounds);
        return ok(result);
    }

    /** Carousel and splash screen; a splash image URL with {w}x{h} is sized to the screen sent. */
    private JsonObject adInfo(BackendServer.Request r) {
        JsonObject ads = store.catalogue.getAsJsonObject("ads").deepCopy();
        if (ads.has("splashscreen")) {
            JsonObject splash = ads.getAsJsonObject("splashscreen");
            String w = optional(r, "width").matches("\\d+") ? optional(r, "width") : "1080";
            String h = optional(r, "height").matches("\\d+") ? optional(r, "height") : "1920";
            splash.addProperty("imageUrl", str(splash, "imageUrl").replace("{w}", w).replace("{h}", h));
        }
        return ok(ads);
    }

    /** has_update when the data file's version is newer than the app's; forced below min_version. */
    private JsonObject version(BackendServer.Request r) throws ApiError {
        long current = decimal(required(r, "version")).longValue();
        JsonObject latest = store.map("app_version");
        JsonObject result = prop("version", str(latest, "version"));
        result.addProperty("content", str(latest, "content"));
        result.addProperty("download", str(latest, "download"));
        result.addProperty("has_update", decimal(str(latest, "version")).longValue() > current);
        result.addProperty("force_update", decimal(str(latest, "min_version")).longValue() > current);
        return ok(result);
    }

    // ---------------------------------------------------------------- works and uploads

    JsonObject work(String workId) throws ApiError {
        JsonObject work = store.map("works").getAsJsonObject(workId);
        if (work == null) throw fail("没有相应的作品数据");
        return work;
    }

    private JsonObject ownWork(BackendServer.Request r) throws ApiError {
        JsonObject work = work(required(r, "work_id"));
        if (!str(work, "account_id").equals(member(r, "account_id").get("id").getAsString())) throw fail("没有相应的作品数据");
        return work;
    }

    JsonObject pics(String workId) {
        JsonObject all = store.map("pics");
        if (!all.has(workId)) all.add(workId, new JsonObject());
        return all.getAsJsonObject(workId);
    }

    /**
     * Saves the work content; with tmp_account_id the temporary account's works and photos move to the member.
     * A work made before the login, still held by a temporary account, moves with that account's other works
     * to the member who saves it (the app gives such works to the logged-in member); the account stays usable.
     */
    private JsonObject saveWork(BackendServer.Request r) throws ApiError {
        JsonObject account = member(r, "account_id");
        String temp = optional(r, "tmp_account_id");
        JsonObject work = work(required(r, "work_id"));
        String holder = temp.isEmpty() ? str(work, "account_id") : temp;
        if (holder.startsWith("-") && store.map("accounts").has(holder)) {
            for (Map.Entry<String, JsonElement> e : store.map("works").entrySet()) {
                if (str(e.getValue().getAsJsonObject(), "account_id").equals(holder)) e.getValue().getAsJsonObject().addProperty("account_id", str(account, "id"));
            }
            if (!temp.isEmpty()) store.map("accounts").getAsJsonObject(temp).addProperty("merged_into", str(account, "id"));
        }
        if (!str(work, "account_id").equals(str(account, "id"))) throw fail("无权修改该作品");
        if (str(work, "work_state").equals("locked")) throw fail("作品已下单，不能修改");
        String content = required(r, "content");
        try {
            JsonParser.parseString(content).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail("作品数据格式错误");
        }
        String templateId = optional(r, "template_id");
        for (JsonElement t : store.catalogueList("templates")) {
            JsonObject info = t.getAsJsonObject().getAsJsonObject("template_info");
            if (str(info, "template_id").equals(templateId)) work.addProperty("goods_id", str(info, "goods_id"));
        }
        work.addProperty("template_id", templateId);
        work.addProperty("work_name", optional(r, "work_name"));
        work.addProperty("work_cover_id", optional(r, "work_cover_id"));
        work.addProperty("content", content);
        work.addProperty("updated", now());
        return ok(prop("work_id", str(work, "work_id")));
    }

    private JsonObject cloneWork(BackendServer.Request r) throws ApiError {
        JsonObject source = ownWork(r);
        JsonObject copy = source.deepCopy();
        String workId = String.valueOf(store.next("work", 100001));
        copy.addProperty("work_id", workId);
        copy.addProperty("work_state", "open");
        copy.addProperty("created", now());
        store.map("works").add(workId, copy);
        store.map("pics").add(workId, pics(str(source, "work_id")).deepCopy());
        JsonObject result = prop("account_id", str(copy, "account_id"));
        result.addProperty("work_id", workId);
        return ok(result);
    }

    /**
     * WorkInfo of a work: the photos its content names (imageid://<pic_id>) against the photos
     * saved through save_oss. A work never saved has no data.
     */
    JsonObject workInfo(String workId) {
        JsonObject work = store.map("works").getAsJsonObject(workId);
        JsonObject info = prop("work_id", workId);
        if (work == null || str(work, "content").isEmpty()) {
            info.addProperty("error", "没有相应的作品数据");
            info.addProperty("is_extsis", false);
            return info;
        }
        Set<String> named = new LinkedHashSet<String>();
        Matcher m = IMAGE_ID.matcher(str(work, "content"));
        while (m.find()) named.add(m.group(1));
        JsonObject pics = pics(workId);
        JsonArray missing = new JsonArray();
        for (String picId : named) if (!pics.has(picId)) missing.add(picId);
        JsonObject miss = prop("miss_count", String.valueOf(missing.size()));
        miss.addProperty("pic_count", String.valueOf(named.size()));
        miss.add("picid_miss", missing);
        info.addProperty("error", "");
        info.addProperty("status", "");
        info.addProperty("is_extsis", true);
        info.addProperty("work_data_state", missing.size() == 0 ? "complete" : "incomplete");
        info.add("work_miss_info", miss);
        info.addProperty("work_state", str(work, "work_state"));
        info.addProperty("work_name", str(work, "work_name"));
        String cover = pics.has(str(work, "work_cover_id")) ? str(work, "work_cover_id") : named.isEmpty() ? "" : named.iterator().next();
        info.addProperty("work_thumb", pics.has(cover) ? str(pics.getAsJsonObject(cover), "big_img") : "");
        return info;
    }

    /** WorkStatusDTO: the same state with int counts. */
    JsonObject workStatus(JsonObject work) {
        JsonObject info = workInfo(str(work, "work_id"));
        JsonObject status = prop("work_id", str(work, "work_id"));
        status.addProperty("work_state", str(work, "work_state"));
        status.addProperty("work_data_state", info.has("work_data_state") ? str(info, "work_data_state") : "incomplete");
        JsonObject miss = info.has("work_miss_info") ? info.getAsJsonObject("work_miss_info") : new JsonObject();
        JsonObject counts = prop("miss_count", decimal(str(miss, "miss_count")).intValue());
        counts.addProperty("pic_count", decimal(str(miss, "pic_count")).intValue());
        counts.add("picid_miss", miss.has("picid_miss") ? miss.get("picid_miss") : new JsonArray());
        status.add("work_miss_info", counts);
        return status;
    }

    /** Short-lived credentials for the OSS bucket, kept for checking the bucket's PUTs (BackendServer.ossAuthProblem). */
    private JsonObject ossToken(BackendServer.Request r) {
        JsonObject token = prop("AccessKeyId", "STS." + randomHex(8));
        token.addProperty("AccessKeySecret", randomHex(16));
        token.addProperty("SecurityToken", randomHex(32));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        token.addProperty("Expiration", iso.format(new Date((now() + 3600) * 1000)));
        JsonObject issued = prop("secret", str(token, "AccessKeySecret"));
        issued.addProperty("token", str(token, "SecurityToken"));
        issued.addProperty("expires", now() + 3600);
        store.map("oss_tokens").add(str(token, "AccessKeyId"), issued);
        return ok(token);
    }

    /** Records an uploaded photo of a work; big_img must name an object that was PUT into the bucket. */
    private JsonObject saveOss(BackendServer.Request r) throws ApiError {
        JsonObject work = work(required(r, "work_id"));
        // The member's own work, or one still held by (or merged from) a temporary account.
        String owner = str(work, "account_id");
        if (!owner.equals(optional(r, "account_id")) && !owner.startsWith("-")) throw fail("无权上传该作品的照片");
        String bigImg = required(r, "big_img");
        String prefix = "http://" + BackendServer.PHOTO_HOST + "/";
        File file = bigImg.startsWith(prefix) ? store.imageFile(bigImg.substring(prefix.length())) : null;
        if (file == null || !file.isFile()) throw fail("图片未上传成功");
        JsonObject pic = prop("big_img", bigImg);
        pic.addProperty("pic_name", optional(r, "pic_name"));
        pic.addProperty("pic_info", optional(r, "pic_info"));
        pic.addProperty("filedate", optional(r, "filedate"));
        pic.addProperty("saved", now());
        pics(str(work, "work_id")).add(required(r, "pic_id"), pic);
        return ok(prop("pic_id", r.get("pic_id")));
    }

    // ---------------------------------------------------------------- messages

    /** Message types: 0 order notices, 1 activities. */
    void addMessage(String accountId, int type, String title, String content, String orderId, String url) {
        JsonObject m = prop("msgId", String.valueOf(store.next("message", 1)));
        m.addProperty("account_id", accountId);
        m.addProperty("msgType", type);
        m.addProperty("isRead", 0);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("imgUrl", "");
        m.addProperty("url", url);
        m.addProperty("orderId", orderId);
        m.addProperty("updateTime", String.valueOf(now()));
        store.list("messages").add(m);
    }

    /** Messages of the member, newest first, optionally of one type (-1 = all) or one id. */
    List<JsonObject> messages(JsonObject account, int type, String id) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonArray all = store.list("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (!str(m, "account_id").equals(str(account, "id"))) continue;
            if (type >= 0 && m.get("msgType").getAsInt() != type) continue;
            if (!id.isEmpty() && !str(m, "msgId").equals(id)) continue;
            out.add(m);
        }
        return out;
    }

    static int type(BackendServer.Request r) {
        String type = optional(r, "message_type");
        return type.matches("\\d+") ? Integer.parseInt(type) : -1;
    }

    /** One row per type: its newest message, unread when any message of the type is. */
    private JsonObject messageSummary(BackendServer.Request r) throws ApiError {
        JsonObject account = member(r, "account_id");
        JsonArray rows = new JsonArray();
        for (int type = 0; type <= 1; type++) {
            List<JsonObject> list = messages(account, type, "");
            if (list.isEmpty()) continue;
            JsonObject row = list.get(0).deepCopy();
            int read = 1;
            for (JsonObject m : list) read = Math.min(read, m.get("isRead").getAsInt());
            row.addProperty("isRead", read);
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject messageList(BackendServer.Request r) throws ApiError {
        List<JsonObject> list = messages(member(r, "account_id"), type(r), "");
        int page = Math.max(1, decimal(optional(r, "pageNo")).intValue());
        int size = Math.max(1, decimal(optional(r, "pageSize")).intValue());
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) rows.add(list.get(i));
        return ok(rows);
    }

    private JsonObject deleteMessages(BackendServer.Request r) throws ApiError {
        String id = optional(r, "id");
        int type = type(r);
        if (id.isEmpty() && type < 0) throw fail("缺少参数 id");
        for (JsonObject m : messages(member(r, "account_id"), type, id)) store.list("messages").remove(m);
        return ok(null);
    }

    private JsonObject unreadCount(BackendServer.Request r) throws ApiError {
        int unread = 0;
        for (JsonObject m : messages(member(r, "account_id"), -1, "")) if (m.get("isRead").getAsInt() == 0) unread++;
        return ok(new JsonPrimitive(unread));
    }

    private JsonObject readMessages(BackendServer.Request r) throws ApiError {
        for (JsonObject m : messages(member(r, "account_id"), type(r), optional(r, "id"))) m.addProperty("isRead", 1);
        return ok(null);
    }
}
