/*
 * Static helpers that each build one form-style POST request to the shop's order, coupon or
 * service API and hand it to the shared HTTP service, with the caller's HttpListener receiving the
 * reply. Most methods read the account id from the login data held by AppContext.me(), so they
 * need a logged-in session before they are called. Only checkOrderPrice and getShippingList test
 * for missing login data first, and getQuestionnaire, shareApp and wxSerchOrder send no account id
 * at all. No method keeps state of its own or waits for the reply; results arrive only through the
 * listener.
 */
package io.galvafen.telnetia.module;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.entity.Order;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;

public class OrderModule {

    /**
     * Requests payment parameters with a fixed pay_type of malipay; the account id goes under
     * member_id here, not under account_id as in the other order calls.
     */
    public static void getAliPayParams(String orderId, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/do_payment", HttpMethod.POST);
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();

        httpRequest.addTextBody("order_id", orderId);
        httpRequest.addTextBody("pay_type", "malipay");
        httpRequest.addTextBody("member_id", accountId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Counterpart of getAliPayParams for the sendWechatPay endpoint: the caller-supplied body text
     * is sent alongside order_id and account_id, and no pay type field is added.
     */
    public static void getWXPayParams(String orderId, String body, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/sendWechatPay", HttpMethod.POST);
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();

        httpRequest.addTextBody("order_id", orderId);
        httpRequest.addTextBody("body", body);
        httpRequest.addTextBody("account_id", accountId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 创建订单
     *
     * @param order
     * @param httpListener
     */
    public static void create(Order order, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/create", HttpMethod.POST);
        // Every field is built as "" + value, so a null value is sent as the four-letter text null
        // rather than left out, and numeric values are sent in their decimal text form.
        httpRequest.addTextBody("account_id", "" + AppContext.me().getLoginData().getAccountinfo().getId());
        httpRequest.addTextBody("area", "" + order.getArea());
        httpRequest.addTextBody("addr", "" + order.getAddr());
        httpRequest.addTextBody("zip", "" + order.getZip());
        httpRequest.addTextBody("name", "" + order.getName());
        httpRequest.addTextBody("mobile", "" + order.getMobile());
        httpRequest.addTextBody("shipping_id", "" + order.getShippingId());
        httpRequest.addTextBody("tel", "" + order.getTel());
        httpRequest.addTextBody("day", "" + order.getDay());
        httpRequest.addTextBody("special", "" + order.getSpecial());
        httpRequest.addTextBody("time", "" + order.getTime());
        httpRequest.addTextBody("version", "" + order.getVersion());
        httpRequest.addTextBody("payment_currency", "" + order.getPaymentCurrency());
        httpRequest.addTextBody("payment_pay_app_id", "" + order.getPaymentPayAppId());
        httpRequest.addTextBody("payment_is_tax", "" + order.getPaymentIsTax());
        httpRequest.addTextBody("payment_tex_type", "" + order.getPaymentTexType());
        httpRequest.addTextBody("payment_tax_company", "" + order.getPaymentTaxContent());
        httpRequest.addTextBody("payment_tax_content", "" + order.getPaymentTaxContent());
        httpRequest.addTextBody("coupon", "" + order.getCoupon());
        httpRequest.addTextBody("memo", "" + order.getMemo());
        httpRequest.addTextBody("objects", "" + order.getObjects());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Pages are fixed at 20 entries. The page number is sent as given, so page 3 becomes page_no
     * "3", and orderStatus passes straight through as order_status.
     */
    public static void getList(int page, String orderStatus,HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/get_list", HttpMethod.POST);

        httpRequest.addTextBody("account_id", AppContext.me().getLoginData().getAccountinfo().getId());
        httpRequest.addTextBody("order_status",orderStatus);
        httpRequest.addTextBody("page_no", "" + page);
        httpRequest.addTextBody("page_size", "20");
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 获取可以使用的礼券列表
     *
     * @param orderInfo
     * @param httpListener
     */
    public static void getCouponList(String orderInfo, HttpListener httpListener) {
        // orderInfo is passed unchanged as order_info, the same field name that verifyCoupon uses
        // for its order text.
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/get_member_coupon", HttpMethod.POST);

        httpRequest.addTextBody("account_id", AppContext.me().getLoginData().getAccountinfo().getId());
        httpRequest.addTextBody("order_info", orderInfo);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void getOrderDetail(String orderId, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/detail", HttpMethod.POST);
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", accountId);
        httpRequest.addTextBody("order_id", orderId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * The body holds only the order id, the rating and the content, with no account id. stars_nums
     * is already a string, so any conversion of the rating is left to the caller.
     */
    public static void getQuestionnaire(String orderId, String stars_nums, String content, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/questionnaire", HttpMethod.POST);
        httpRequest.addTextBody("order_id", orderId);
        httpRequest.addTextBody("stars_nums", stars_nums);
        httpRequest.addTextBody("content", content);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Returns the request object so the caller keeps a handle on it. When no login data is
     * present, the request is still created and returned, but it has no body fields, is never
     * sent, and the listener is never called.
     */
    public static HttpRequest checkOrderPrice(Order order, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/check_cost", HttpMethod.POST);
        if (AppContext.me().getLoginData() != null) {
            httpRequest.addTextBody("account_id", AppContext.me().getLoginData().getAccountinfo().getId());
            // Currency and the protect, tax, tax type and point flags are fixed strings here
            // rather than read from the Order, unlike create, which sends the Order's own tax
            // fields.
            httpRequest.addTextBody("cur", "CNY");
            httpRequest.addTextBody("is_protect", "false");
            httpRequest.addTextBody("is_tax", "false");
            httpRequest.addTextBody("tax_type", "false");
            httpRequest.addTextBody("dis_point", "false");
            //order
            httpRequest.addTextBody("payment", order.getPaymentPayAppId());
            httpRequest.addTextBody("shipping_id", order.getShippingId());
            httpRequest.addTextBody("area", order.getArea());
            httpRequest.addTextBody("objects", order.getObjects());
            //礼券
            httpRequest.addTextBody("coupon", order.getCoupon());
            HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        }
        return httpRequest;
    }

    /**
     * 验证礼券
     *
     * @param coupon
     * @param orderInfo
     */
    public static void verifyCoupon(String coupon, String orderInfo, HttpListener httpListener) {
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();

        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/verify_coupons", HttpMethod.POST);
        httpRequest.addTextBody("account_id", accountId);
        httpRequest.addTextBody("coupon", coupon);
        httpRequest.addTextBody("order_info", orderInfo);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 取消订单
     */
    public static void cancelOrder(String orderId, HttpListener httpListener) {

        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/cancel", HttpMethod.POST);
        httpRequest.addTextBody("account_id", accountId);
        httpRequest.addTextBody("order_id", orderId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);

    }

    /**
     * 获取交货方式
     *
     * @param code
     * @param mGoodsArray
     */
    public static void getShippingList(String code, String[] mGoodsArray, HttpListener httpListener) {
        // Sends nothing and never calls the listener when there is no login data, so callers must
        // not wait on a reply in that state.
        if (AppContext.me().getLoginData() != null) {
            String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
            HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/get_dlytype", HttpMethod.POST);
            httpRequest.addTextBody("account_id", accountId);
            httpRequest.addTextBody("area_id", code);
            // The goods ids go through the array overload of addTextBody, which decides how they
            // are encoded.
            httpRequest.addTextBody("goods_id", mGoodsArray);
            HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        }
    }

    public static void getMemberBalance(HttpListener httpListener){
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/member_balance", HttpMethod.POST);
        httpRequest.addTextBody("account_id", accountId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * updateTime is passed through unchanged as update_time; the account id is read first.
     */
    public static void getNewCoupons(HttpListener httpListener,String updateTime){
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_coupons/has_new_coupons", HttpMethod.POST);
        httpRequest.addTextBody("account_id", accountId);
        httpRequest.addTextBody("update_time",updateTime);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * This is the only call here that also sends the session token. platform is an int turned into
     * text, so 2 becomes "2".
     */
    public static void shareWork(String orderId,String workId,int platform,HttpListener httpListener){
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        String accountToken = AppContext.me().getLoginData().getToken();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_services/shareWork", HttpMethod.POST);
        httpRequest.addTextBody("account_id", accountId);
        httpRequest.addTextBody("account_token",accountToken);
        httpRequest.addTextBody("order_id",orderId);
        httpRequest.addTextBody("work_id",workId);
        httpRequest.addTextBody("platform", String.valueOf(platform));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Sends a POST with an empty body: no account, token or other field is attached.
     */
    public static void shareApp(HttpListener httpListener){
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_services/shareApp", HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 余额支付
     * @param orderId
     * @param httpListener
     */
    public static void depositPay(String orderId,HttpListener httpListener){
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/deposit_pay", HttpMethod.POST);
        httpRequest.addTextBody("account_id",accountId);
        httpRequest.addTextBody("order_id",orderId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * The parameters map across: tOrderId is sent as tid, and tId is sent as buyer_nick.
     */
    public static void taobaoPay(String orderId,String tId,String tOrderId,HttpListener httpListener){
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/tb_pay", HttpMethod.POST);
        httpRequest.addTextBody("account_id",accountId);
        httpRequest.addTextBody("order_id",orderId);
        httpRequest.addTextBody("tid",tOrderId);
        httpRequest.addTextBody("buyer_nick",tId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void getAllOrderStatus(HttpListener httpListener){
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/get_orders_status", HttpMethod.POST);
        httpRequest.addTextBody("account_id",accountId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Sends only the order id; no account id is attached.
     */
    public static void wxSerchOrder(String orderId,HttpListener httpListener){
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_orders/wx_searchOrder", HttpMethod.POST);
        httpRequest.addTextBody("order_id",orderId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

}
