/*
 * Sends the current account's coupon requests, listing coupons by status and adding a coupon code,
 * as POSTs whose text responses go to a StringHttpListener.
 */
package io.galvafen.telnetia.module;

import io.galvafen.telnetia.AppContext;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;

public class CouponModule {

    public static void getCouponList(int status, StringHttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_coupons/get_coupon_list", HttpMethod.POST);
        // There is no login check, so login data and its account info must exist before calling;
        // otherwise this chain fails before anything is sent.
        String account_id = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", account_id);
        // status is sent as decimal text, and this class gives its values no meaning.
        httpRequest.addTextBody("status", String.valueOf(status));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void addCoupon(String couponCode, StringHttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_coupons/add_coupon", HttpMethod.POST);
        String account_id = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", account_id);
        httpRequest.addTextBody("coupon_code", couponCode);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

}
