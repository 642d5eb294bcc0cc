/*
 * Builds and sends the app's HTTP calls to one API host, one static method per endpoint, and
 * passes each response to the caller's HttpResponseYZListener through the shared HttpFactory
 * service. Every method takes the same path. It puts its parameters into the request, on the query
 * string through URLBuilder for GET or as text body fields for POST. It copies the same pairs into
 * a HashMap, derives a token from that map with TokenUtils, and adds the token as one more
 * parameter. Most methods also add the sign held in AppContext's login data, so they depend on a
 * logged-in user; the version check, init, login and SMS code calls do not. Logout clears that
 * login data after sending.
 */
package io.telnetia.jianyin.rquest;

import android.app.Activity;

import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.core.http.util.URLBuilder;
import io.galvafen.library.util.AndroidUtils;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.utils.TokenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state; every request builder is static and reads shared state only through
 * AppContext and TokenUtils.
 */
public class RequestData {

    /**
     * 作品详情
     *
     * @method requestOrder
     */
    public static void requestOrder(String order_sn, int work_id,
                                    HttpResponseYZListener httpListener) {
        // Parameters travel as a POST text body. The map built below repeats each pair with
        // identical values because the token is computed only from the map, so a parameter added
        // to the body but not to the map is not covered by the token. The int work_id is sent as
        // its decimal text, for example 7 becomes "7".
        HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/order",
                HttpMethod.POST);
        httpRequest.addTextBody("order_sn", order_sn);
        httpRequest.addTextBody("work_id", work_id + "");
        httpRequest.addTextBody("source", "1");
        httpRequest.addTextBody("platform", "30");
        Map<String, String> data = new HashMap<String, String>();
        data.put("order_sn", order_sn);
        data.put("work_id", work_id + "");
        data.put("source", "1");
        data.put("platform", "30");
        // Every method here passes true as the second argument. The token is computed after the
        // map is complete, so it covers all four pairs, and the token itself is never put into the
        // map.
        httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
        // The sign is read from the current login data through getLoginData() and getHc_cloud().
        // Login data must be set when this runs, because a null there throws a
        // NullPointerException before the request is sent.
        httpRequest.addTextBody("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 创建一次性签名
     */
    public static void requestCreateSignature(String file_name,
                                              HttpResponseYZListener httpListener) {

        // This is the GET form of the pattern: parameters go on the query string, and the same
        // pairs are copied into the map for the token.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/upload/create_nonreusable_signature");
        urlBuilder.append("file_name", file_name);
        Map<String, String> data = new HashMap<String, String>();
        data.put("file_name", file_name);
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        // The request is built from the URLBuilder only after token and sign are appended, so the
        // URL is complete when it is handed to the service.
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 创建可复用的签名
     *
     * @method requestCreateReusableSignature
     */
    public static void requestCreateReusableSignature(HttpResponseYZListener httpListener) {
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/upload/create_reusable_signature");

        // The map stays empty because this endpoint takes no parameters of its own, so the query
        // carries only token and sign.
        Map<String, String> data = new HashMap<String, String>();
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 订单列表
     *
     * @method requestOrderWork
     */
    public static void requestOrderWork(int page, HttpResponseYZListener
            httpListener) {

        // page is sent with no range check; for example, page 2 gives "page=2" in both the URL and
        // the token map.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/order/order_work");
        urlBuilder.append("page", page + "");

        Map<String, String> data = new HashMap<String, String>();
        data.put("page", page + "");
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 保存订单图片信息
     *
     * @method requestSaveOrderWork
     */
    public static void requestSaveOrderWork(int workid, int save, HttpResponseYZListener
            httpListener) {

        new URLBuilder("https://www.api-host.example/app/2_0/order/save_order_work_image");
        // workid is sent under the key order_work_id, and save is sent as its decimal text; both
        // go into the body and the map.
        HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/order/save_order_work_image",
                HttpMethod.POST);
        httpRequest.addTextBody("order_work_id", workid + "");
        httpRequest.addTextBody("save", save + "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("order_work_id", workid + "");
        data.put("save", save + "");
        httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
        httpRequest.addTextBody("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 图片详情
     *
     * @method requestOrderWorkImage
     */
    public static void requestOrderWorkImage(int workid, String order_sn, int work_id,
                                             HttpResponseYZListener httpListener) {

        // There are two distinct ids here. workid is sent as order_work_id and work_id as work_id,
        // so swapping the arguments sends each value under the wrong key. order_sn goes in
        // alongside them.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/order/order_work_image");
        urlBuilder.append("order_work_id", workid + "");
        urlBuilder.append("order_sn", order_sn);
        urlBuilder.append("work_id", work_id + "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("order_work_id", workid + "");
        data.put("order_sn", order_sn);
        data.put("work_id", work_id + "");
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 移除作品图片
     *
     * @method requestRemoveOrderWorkImage
     */
    public static void requestRemoveOrderWorkImage(int imageid, HttpResponseYZListener
            httpListener) {

        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/order/remove_order_work_image");
        // imageid is sent under the key order_work_image_id, in both the URL and the token map.
        urlBuilder.append("order_work_image_id", imageid + "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("order_work_image_id", imageid + "");
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 移除订单
     *
     * @method requestRemoveOrderWork
     */
    public static void requestRemoveOrderWork(int order_work_id, HttpResponseYZListener
            httpListener) {

        // This has the same shape as the image removal above but is keyed by order_work_id.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/order/remove_order_work");
        urlBuilder.append("order_work_id", order_work_id + "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("order_work_id", order_work_id + "");
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 通知提交图片
     *
     * @method requestNotify
     */
    public static void requestNotify(int order_work_id, int is_edit, String images, HttpResponseYZListener
            httpListener) {

        // platform is built as 30 + "", which gives the same text "30" that requestOrder sends as
        // a literal.
        HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/upload/notify",
                HttpMethod.POST);
        httpRequest.addTextBody("platform", 30 + "");
        httpRequest.addTextBody("order_work_id", order_work_id + "");
        httpRequest.addTextBody("is_edit", is_edit + "");
        // images + "" turns a null String into the text "null". The map uses the same expression,
        // so the body and the token stay in agreement.
        httpRequest.addTextBody("images", images + "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("platform", 30 + "");
        data.put("order_work_id", order_work_id + "");
        data.put("is_edit", is_edit + "");
        data.put("images", images + "");
        httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
        httpRequest.addTextBody("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 版本更新
     */
    public static void checkUpdate(HttpResponseYZListener httpListener) {

        // No sign is appended, so this call never reads login data and can run before anyone logs
        // in. Both constant values are also copied into the token map.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/app/version");
        urlBuilder.append("system_type", "1");
        urlBuilder.append("app_type", "1");
        Map<String, String> data = new HashMap<String, String>();
        data.put("system_type", "1");
        data.put("app_type", "1");
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 应用初始化
     */
    public static void Conetcion(HttpResponseYZListener httpListener) {

        // The init POST carries only app_type and the token and, like the version check, reads no
        // login data.
        HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/app/init",
                HttpMethod.POST);
        httpRequest.addTextBody("app_type", "1");
        Map<String, String> data = new HashMap<String, String>();
        data.put("app_type", "1");
        httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 用户登陆
     */
    public static void usrelogin(String mobile, String code, Activity activity, HttpResponseYZListener httpListener) {

        // No sign is sent, so login needs no existing login data. The token covers all five body
        // fields.
        HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/login/user_login",
                HttpMethod.POST);
        httpRequest.addTextBody("mobile", mobile);
        // getUniqueID and getChannelName are each called twice, once for the body and once for the
        // map, and the token is built from the values returned by the second calls.
        httpRequest.addTextBody("device_id", AndroidUtils.getUniqueID(activity));
        httpRequest.addTextBody("code", code);
        httpRequest.addTextBody("system_type", "1");
        httpRequest.addTextBody("channel_name", AndroidUtils.getChannelName(activity));
        Map<String, String> data = new HashMap<String, String>();
        data.put("mobile", mobile);
        data.put("device_id", AndroidUtils.getUniqueID(activity));
        data.put("code", code);
        data.put("system_type", "1");
        data.put("channel_name", AndroidUtils.getChannelName(activity));
        httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }


    /**
     * 用户退出
     */
    public static void usreloginout() {
        // When no user is logged in, nothing is sent and the login data is left untouched.
        if (AppContext.me().isLogined()) {
            HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/login/user_logout",
                    HttpMethod.POST);
            Map<String, String> data = new HashMap<String, String>();
            httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
            // The sign must be read here, before the login data is cleared below; reversing the
            // two steps would dereference null login data.
            httpRequest.addTextBody("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
            // With a null listener the server's reply is not reported to anyone. Login data is
            // cleared as soon as sendRequest returns, whatever the outcome of the request.
            HttpFactory.getHttpService().sendRequest(httpRequest, null);
            AppContext.me().setLoginData(null);
        }
    }

    /**
     * 订单列表
     */
    public static void usreOrder(int page, HttpResponseYZListener httpListener) {

        // This hits a different endpoint from requestOrderWork, although both take only page and
        // both need login data for the sign.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/userwork/order_info");
        urlBuilder.append("page", page + "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", page + "");
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 获取验证码
     */
    public static void sendCode(String mobile, HttpResponseYZListener httpListener) {
        // No sign is sent, so a code can be requested before login. The mobile text goes into the
        // URL and the token map unchanged.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/login/send_sms_code");
        urlBuilder.append("mobile", mobile);
        Map<String, String> data = new HashMap<String, String>();
        data.put("mobile", mobile);
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 消息中心
     */
    public static void MessageCenter(int page, HttpResponseYZListener httpListener) {

        // Paged by page like the order lists, and it needs login data for the sign.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/message/get_message_data");
        urlBuilder.append("page", page + "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", page + "");
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);

    }

    /**
     * 删除消息中心数据
     */
    public static void DeleteMessage(int message_data_id, String type, HttpResponseYZListener httpListener) {

        HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/message/delete_message",
                HttpMethod.POST);
        // Both message_data_id and type are always sent here, unlike UpdateMessage, which sends
        // only one of them.
        httpRequest.addTextBody("message_data_id", message_data_id + "");
        httpRequest.addTextBody("type", type);
        Map<String, String> data = new HashMap<String, String>();
        data.put("message_data_id", message_data_id + "");
        data.put("type", type);
        httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
        httpRequest.addTextBody("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 更新消息中心数据
     */
    public static void UpdateMessage(int message_data_id, String type, HttpResponseYZListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("https://www.api-host.example/app/2_0/message/update_message",
                HttpMethod.POST);
        // The map is filled inside the branch below, so it holds exactly the one key that the body
        // receives.
        Map<String, String> data = new HashMap<String, String>();
        // -1 means: update by type instead of a single message
        if (message_data_id != -1) {
            // For example, id 42 sends message_data_id=42 and drops type; with -1, only type is
            // sent and the id is left out of both the body and the token.
            httpRequest.addTextBody("message_data_id", message_data_id + "");
            data.put("message_data_id", message_data_id + "");
        } else {
            httpRequest.addTextBody("type", type);
            data.put("type", type);
        }
        httpRequest.addTextBody("token", TokenUtils.getToken(data, true));
        httpRequest.addTextBody("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 消息数量
     */
    public static void MessageCount(HttpResponseYZListener httpListener) {

        // The endpoint takes no parameters of its own, so the map is empty and the URL holds only
        // token and sign.
        URLBuilder urlBuilder = new URLBuilder("https://www.api-host.example/app/2_0/message/get_message_count");
        Map<String, String> data = new HashMap<String, String>();
        urlBuilder.append("token", TokenUtils.getToken(data, true));
        urlBuilder.append("sign", AppContext.me().getLoginData().getHc_cloud().getSign());
        HttpRequest httpRequest = new HttpRequest(urlBuilder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

}
