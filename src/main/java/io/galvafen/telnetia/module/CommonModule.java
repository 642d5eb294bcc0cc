/*
 * Builds two app-level POST requests, one for advertisement info sized to the screen and one for a
 * version check. Both go through the shared HTTP service with the caller's listener.
 */
package io.galvafen.telnetia.module;

import android.content.Context;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.util.AndroidUtils;

public class CommonModule {

    public static void getAdinfo(Context context,HttpListener httpListener){
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_services/getAdInfo", HttpMethod.POST);
        // Account id and token are optional: anonymous users still send the request, just without
        // these two fields.
        if (AppContext.me().isLogined()) {
            LoginData loginData = AppContext.me().getLoginData();
            String id = loginData.getAccountinfo().getId();
            String token = loginData.getToken();
            httpRequest.addTextBody("account_id", id);
            httpRequest.addTextBody("account_token", token);
        }
        // updatetime is always "0" here, so no earlier timestamp is passed.
        httpRequest.addTextBody("updatetime", "0");
        httpRequest.addTextBody("app_type", "android");
        // Width and height from AndroidUtils become decimal strings through concatenation with an
        // empty string.
        httpRequest.addTextBody("width", AndroidUtils.getScreenWidth(context) + "");
        httpRequest.addTextBody("height", AndroidUtils.getScreenHeight(context) + "");

        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void checkUpdate(int versionCode,HttpListener httpListener){
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_services/getversion", HttpMethod.POST);
        // The caller's integer version code is sent as text (12 becomes "12") together with the
        // fixed platform tag.
        httpRequest.addTextBody("version", versionCode + "");
        httpRequest.addTextBody("app_type", "android");
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }


}
