/*
 * Builds and sends POST requests to the shop's member, goods, services and upload endpoints, one
 * static method per call. Each method creates an HttpRequest, adds form text fields, and hands it
 * with the caller's HttpListener to the shared service from HttpFactory, so results arrive through
 * the listener rather than a return value. Some methods read the current account id from
 * AppContext's login data instead of taking it as a parameter, and so expect a user to be logged
 * in. logout is the only method that also changes that shared state.
 */
package io.galvafen.telnetia.module;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.bean.UploadPicurlBean;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.util.crypto.Base64;

/**
 * User http request
 *
 */
public class UserModule {
    

    public static void login(String account, String password, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/post_login", HttpMethod.POST);
        httpRequest.addTextBody("account_id", account);
        // The password goes out Base64-encoded from the string's bytes in the platform default
        // charset, not as plain text; a null password throws before any request is built further
        // or sent.
        httpRequest.addTextBody("account_pw", Base64.encode(password.getBytes()));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void register(String phonenum, String pwcode, String authcode, String packageFrom,
            HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/create", HttpMethod.POST);
        httpRequest.addTextBody("phonenum", phonenum);
        httpRequest.addTextBody("pwcode", pwcode);
        httpRequest.addTextBody("authcode", authcode);
        // The caller's packageFrom value is posted under the form field name channel.
        httpRequest.addTextBody("channel", packageFrom);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void sendRegSMS(String phonenum, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/send_signup_vcode_sms", HttpMethod.POST);
        httpRequest.addTextBody("phonenum", phonenum);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * The body is identical to sendRegSMS; only the endpoint URL differs, so the URL alone selects
     * the signup or forgot-password message.
     */
    public static void sendForgotSMS(String phonenum, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/send_forgot_vcode_sms", HttpMethod.POST);
        httpRequest.addTextBody("phonenum", phonenum);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }
    public static void sendForgotEmail(String eamil, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/send_vcode_email", HttpMethod.POST);
        // The email address is sent in the uname field, and type is fixed to the literal forgot
        // for every call.
        httpRequest.addTextBody("uname", eamil);
        httpRequest.addTextBody("type", "forgot");
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }
    public static void restPwd(String phonenum, String pwcode, String authcode, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/resetpassword", HttpMethod.POST);
        httpRequest.addTextBody("phonenum", phonenum);
        // The new password is posted as pwcode_new, whereas register posts its password as pwcode.
        httpRequest.addTextBody("pwcode_new", pwcode);
        httpRequest.addTextBody("authcode", authcode);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    
    /** 第三方登录调用 */
    public static void openLogin(String openid, String type, String username, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/openid_login", HttpMethod.POST);
        httpRequest.addTextBody("openid", openid);
        httpRequest.addTextBody("type", type);
        httpRequest.addTextBody("username", username);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // When nobody is logged in the method returns without sending anything, so a second call
        // after a logout makes no request.
        if (AppContext.me().isLogined()) {
            LoginData loginData = AppContext.me().getLoginData();
            HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/logout", HttpMethod.POST);
            httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
            // A null listener is passed, so the server's reply is never observed; the local login
            // data is cleared right after dispatch without waiting for that reply.
            HttpFactory.getHttpService().sendRequest(httpRequest, null);
            AppContext.me().setLoginData(null);
        }
    }

    /**
     * 没有账号作为临时账号接口
     */
    public static void getTempAccount(HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/get_temp_user", HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 获取提现账户信息
     */
    public static void getwithdramals(HttpListener httpListener) {
        // The account id is read through getLoginData().getAccountinfo() with no null check, so
        // this must only be called while a user is logged in.
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/getwithdramals",
                HttpMethod.POST);
        // The same account id is posted here as member_id, while login and logout name it
        // account_id.
        httpRequest.addTextBody("member_id", accountId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void get_member_tag(String accountId, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/get_member_tag",
                HttpMethod.POST);
        httpRequest.addTextBody("account_id", accountId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }
    public static void is_cashback_goods(String goods_id, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_goods/is_cashback_goods",
                HttpMethod.POST);
        httpRequest.addTextBody("goods_id", goods_id);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }
    
    /**
     * 获取顶部图标
     */
    public static void getTopIcon(String update_time,HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_services/getTopIcon",
                HttpMethod.POST);
        // update_time is passed through unchanged as a text field; no conversion or default is
        // applied here.
        httpRequest.addTextBody("update_time", update_time);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }


    /**
     * 获取OSS令牌
     */
    public static void getOSSToken(HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/appimg/api.php/upload/oss_token",
                HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 保存上传到OSS的图片信息
     */
    public static void uploadPicUrl(UploadPicurlBean bean, HttpListener httpListener){
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/appimg/api.php/upload/save_oss",HttpMethod.POST);
        // Picture id, name, work id and info are copied straight from the bean into form fields of
        // the same names.
        httpRequest.addTextBody("pic_id", bean.getPic_id());
        //文件原名
        httpRequest.addTextBody("pic_name", bean.getPic_name());
        //作品id
        httpRequest.addTextBody("work_id", bean.getWork_id());
        //图片信息
        httpRequest.addTextBody("pic_info", bean.getPic_info());
        // Unlike the other fields, the account id comes from AppContext's login data rather than
        // from the bean, so a user must be logged in when this is called.
        httpRequest.addTextBody("account_id", AppContext.me().getLoginData().getAccountinfo().getId());
        //小缩略图路径
        httpRequest.addTextBody("sml_img", "");
        //中缩略图
        httpRequest.addTextBody("mid_img", "");
        //大缩略图路径
        httpRequest.addTextBody("big_img", bean.getBig_img());
        //创建文件时间
        httpRequest.addTextBody("filedate", String.valueOf(bean.getFiledate()));

        HttpFactory.getHttpService().sendRequest(httpRequest,httpListener);
    }
    /**
     * 查询OSS服务器时间
     * @param httpListener
     */
    public static void getServerTime(HttpListener httpListener){
        // The method name travels in the query string rather than in a form field, and the request
        // carries no body fields at all.
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/rest/api.php?method=oss.getServerTime",HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest,httpListener);

    }

    
    /**
     * 申请提现
     */
    public static void withdramals(HttpListener httpListener, String amount, String open_account,
            String open_bank, String repay_account, String payment, String name) {
        // As in getwithdramals, the member id comes from the current login data without a check,
        // so a user must be logged in.
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/withdramals",
                HttpMethod.POST);
        // The listener is this method's first parameter, unlike the other methods here; the
        // remaining arguments map one to one onto form fields of the same names.
        httpRequest.addTextBody("member_id", accountId);
        httpRequest.addTextBody("amount", amount);
        httpRequest.addTextBody("open_account", open_account);
        httpRequest.addTextBody("open_bank", open_bank);
        httpRequest.addTextBody("repay_account", repay_account);
        httpRequest.addTextBody("payment", payment);
        httpRequest.addTextBody("name", name);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }
    

}
