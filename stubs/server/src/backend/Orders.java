/*
 * Stand-in for the backend's orders, coupons and balance: prices from the catalogue's sku prices,
 * quantities, delivery and coupons; orders paid only from the member's balance (Alipay, WeChat Pay
 * and Taobao are not rebuilt: their endpoints hand out the order's figures but never mark it paid).
 */
package backend;

import backend.Shop.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import static backend.Shop.decimal;
import static backend.Shop.fail;
import static backend.Shop.money;
import static backend.Shop.now;
import static backend.Shop.ok;
import static backend.Shop.optional;
import static backend.Shop.prop;
import static backend.Shop.reply;
import static backend.Shop.required;
import static backend.Shop.str;

/**
 * Keeps orders, coupons and withdrawal requests as JSON in the shared store and answers the app's
 * order routes from them. price builds each line from the catalogue's sku price. quote adds the
 * fee of a delivery type that all of the order's goods allow, plus a coupon discount capped at the
 * item cost. create saves the order under the Shanghai date and a six-digit store counter, marks
 * the coupon used and sets the order's works to locked. Payment here only moves the member's
 * balance; cancel puts back what was paid and frees the coupon and works. Creating, paying,
 * cancelling and the Taobao note each log an event and send the member a message.
 */
class Orders {
    static final String ACTIVE = "活动订单", CANCELLED = "已作废";
    static final String UNPAID = "未支付", PART_PAID = "部分付款", PAID = "已支付", REFUNDED = "全额退款";
    /** The app id the app registers with WeChat (SocialUtils.Wechat_AppId). */
    static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    private final Shop shop;
    private final BackendServer.Store store;

    Orders(Shop shop) {
        this.shop = shop;
        this.store = shop.store;
    }

    void register(Map<String, Shop.Handler> routes) {
        routes.put("shop b2c_orders/check_cost", this::checkCost);
        routes.put("shop b2c_orders/create", this::create);
        routes.put("shop b2c_orders/get_list", this::list);
        routes.put("shop b2c_orders/detail", r -> ok(detail(order(shop.member(r, "account_id"), required(r, "order_id")))));
        routes.put("shop b2c_orders/cancel", this::cancel);
        routes.put("shop b2c_orders/get_dlytype", this::deliveryTypes);
        routes.put("shop b2c_orders/member_balance", r -> ok(prop("advance", str(shop.member(r, "account_id"), "advance"))));
        routes.put("shop b2c_orders/deposit_pay", this::depositPay);
        routes.put("shop b2c_orders/tb_pay", this::taobaoPay);
        routes.put("shop b2c_orders/do_payment", r -> payParams(r, "member_id"));
        routes.put("shop b2c_orders/sendWechatPay", this::wechatPayParams);
        routes.put("shop b2c_orders/wx_searchOrder", this::searchOrder);
        routes.put("shop b2c_orders/get_orders_status", this::ordersStatus);
        routes.put("shop b2c_orders/questionnaire", this::questionnaire);
        routes.put("shop b2c_orders/get_member_coupon", this::orderCoupons);
        routes.put("shop b2c_orders/verify_coupons", this::verifyCoupon);
        routes.put("shop b2c_coupons/has_new_coupons", this::newCoupons);
        routes.put("photo b2c_coupons/get_coupon_list", this::couponList);
        routes.put("photo b2c_coupons/add_coupon", r -> ok(couponOut(redeem(shop.member(r, "account_id"), required(r, "coupon_code")))));
        routes.put("shop b2c_member/getwithdramals", this::withdrawInfo);
        routes.put("shop b2c_member/withdramals", this::withdraw);
    }

    // ---------------------------------------------------------------- pricing

    /** A priced order: its items and the figures check_cost and create share. */
    static class Quote {
        final JsonArray items = new JsonArray();
        final List<String> goodsIds = new ArrayList<String>();
        BigDecimal costItem = BigDecimal.ZERO, freight = BigDecimal.ZERO, discount = BigDecimal.ZERO, freeOver;
        JsonObject coupon, delivery;

        BigDecimal total() {
            return costItem.add(freight).subtract(discount).max(BigDecimal.ZERO);
        }
    }

    /** Items priced from the catalogue: sku price times quantity. objects = [{goods_id, product_id, quantity, ...}]. */
    Quote price(String objects) throws ApiError {
        Quote quote = new Quote();
        JsonArray list;
        try {
            list = JsonParser.parseString(objects).getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail("商品信息错误");
        }
        if (list.size() == 0) throw fail("请选择商品");
        for (JsonElement e : list) {
            JsonObject object = e.getAsJsonObject();
            JsonObject goods = shop.goods(str(object, "goods_id"));
            JsonObject sku = null;
            for (JsonElement s : goods.getAsJsonArray("skus")) {
                if (str(s.getAsJsonObject(), "product_id").equals(str(object, "product_id"))) sku = s.getAsJsonObject();
            }
            if (sku == null) throw fail(str(goods, "title") + " 规格不存在");
            int quantity = decimal(str(object, "quantity")).intValue();
            if (quantity < 1) throw fail("商品数量错误");
            BigDecimal price = decimal(str(sku, "price"));
            JsonObject item = prop("goods_id", str(goods, "goods_id"));
            item.addProperty("product_id", str(sku, "product_id"));
            item.addProperty("goods_name", str(goods, "title"));
            item.addProperty("spec_info", str(sku, "spec_info"));
            item.addProperty("goods_price", money(price));
            item.addProperty("quantity", quantity);
            item.addProperty("copies", str(object, "copies"));
            item.addProperty("work_id", str(object, "work_id"));
            item.addProperty("amount", money(price.multiply(BigDecimal.valueOf(quantity))));
            item.addProperty("is_cashback", decimal(str(goods, "is_cashback")).intValue());
            quote.items.add(item);
            quote.goodsIds.add(str(goods, "goods_id"));
            quote.costItem = quote.costItem.add(price.multiply(BigDecimal.valueOf(quantity)));
        }
        return quote;
    }

    /** Adds delivery (free from free_over on) and the coupon to the priced items. */
    Quote quote(JsonObject account, String objects, String shippingId, String couponCode) throws ApiError {
        Quote quote = price(objects);
        if (!shippingId.isEmpty()) {
            for (JsonElement d : deliveries(quote.goodsIds)) {
                if (str(d.getAsJsonObject(), "dt_id").equals(shippingId)) quote.delivery = d.getAsJsonObject();
            }
            if (quote.delivery == null) throw fail("所选配送方式不可用");
            quote.freight = decimal(str(quote.delivery, "money"));
            if (quote.delivery.has("free_over")) {
                quote.freeOver = decimal(str(quote.delivery, "free_over"));
                if (quote.costItem.compareTo(quote.freeOver) >= 0) quote.freight = BigDecimal.ZERO;
            }
        }
        if (!couponCode.isEmpty()) {
            JsonObject coupon = store.map("coupons").getAsJsonObject(couponCode);
            if (coupon == null || !str(coupon, "account_id").equals(str(account, "id"))) throw fail("优惠券不存在");
            String problem = unusable(coupon, quote);
            if (problem != null) throw fail(problem);
            quote.coupon = coupon;
            quote.discount = decimal(str(coupon, "amount")).min(quote.costItem);
        }
        return quote;
    }

    /** Delivery types every goods of the order allows (a goods without a "delivery" list allows all). */
    JsonArray deliveries(List<String> goodsIds) throws ApiError {
        JsonArray out = new JsonArray();
        for (JsonElement d : store.catalogueList("deliveries")) {
            boolean allowed = true;
            for (String goodsId : goodsIds) {
                JsonObject goods = shop.goods(goodsId);
                if (goods.has("delivery") && !goods.getAsJsonArray("delivery").contains(d.getAsJsonObject().get("dt_id"))) allowed = false;
            }
            if (allowed) out.add(d);
        }
        return out;
    }

    private JsonObject checkCost(BackendServer.Request r) throws ApiError {
        Quote quote = quote(shop.member(r, "account_id"), required(r, "objects"), optional(r, "shipping_id"), optional(r, "coupon"));
        JsonObject detail = totals(quote.costItem, quote.freight, quote.discount, quote.total());
        JsonArray couponNotes = new JsonArray(), orderNotes = new JsonArray();
        if (quote.coupon != null) couponNotes.add(prop("solution", str(quote.coupon, "cpns_name") + "，优惠" + money(quote.discount) + "元"));
        if (quote.freeOver != null && quote.costItem.compareTo(quote.freeOver) >= 0) orderNotes.add(prop("solution", "满" + money(quote.freeOver) + "元免运费"));
        JsonObject promotion = new JsonObject();
        promotion.add("coupon", couponNotes);
        promotion.add("order", orderNotes);
        detail.add("promotion", promotion);
        return ok(prop("payment_detail", detail));
    }

    /** The figures of PaymentInfo / Total (no points, insurance, payment fee or tax here). */
    static JsonObject totals(BigDecimal item, BigDecimal freight, BigDecimal discount, BigDecimal total) {
        JsonObject o = prop("consumeScore", "0");
        o.addProperty("cost_item", money(item));
        o.addProperty("cost_freight", money(freight));
        o.addProperty("cost_protect", "0.00");
        o.addProperty("discountPrice", money(discount));
        o.addProperty("cost_payment", "0.00");
        o.addProperty("cost_tax", "0.00");
        o.addProperty("totalGainScore", "0");
        o.addProperty("total_amount", money(total));
        return o;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject create(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "account_id");
        if (account.has("temp")) throw fail("请先登录");
        JsonObject consignee = new JsonObject();
        for (String field : new String[]{"name", "area", "addr", "mobile"}) {
            if (optional(r, field).isEmpty()) throw fail("请填写收货地址信息");
            consignee.addProperty(field, optional(r, field));
        }
        consignee.addProperty("zip", optional(r, "zip"));
        consignee.addProperty("tel", optional(r, "tel"));
        if (optional(r, "shipping_id").isEmpty()) throw fail("请选择配送方式");
        Quote quote = quote(account, required(r, "objects"), optional(r, "shipping_id"), optional(r, "coupon"));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String orderId = day.format(new Date()) + String.format("%06d", store.next("order", 1));
        JsonObject order = prop("order_id", orderId);
        order.addProperty("account_id", str(account, "id"));
        order.addProperty("createtime", now());
        order.addProperty("status", ACTIVE);
        order.addProperty("payStatus", UNPAID);
        order.addProperty("shipStatus", "未发货");
        order.add("items", quote.items);
        order.addProperty("cost_item", money(quote.costItem));
        order.addProperty("cost_freight", money(quote.freight));
        order.addProperty("discount", money(quote.discount));
        order.addProperty("total_amount", money(quote.total()));
        order.addProperty("payed", "0.00");
        order.addProperty("coupon", quote.coupon == null ? "" : str(quote.coupon, "memc_code"));
        order.add("consignee", consignee);
        order.addProperty("dt_id", str(quote.delivery, "dt_id"));
        order.addProperty("dt_name", str(quote.delivery, "dt_name"));
        order.addProperty("memo", optional(r, "memo"));
        order.addProperty("version", optional(r, "version"));
        order.addProperty("payment_id", "");
        order.add("log", new JsonArray());
        store.map("orders").add(orderId, order);
        if (quote.coupon != null) quote.coupon.addProperty("used_order", orderId);
        lockWorks(order, "locked");
        event(order, "订单已提交", "订单 " + orderId + " 已提交，应付 " + str(order, "total_amount") + " 元");
        return ok(prop("order_id", orderId));
    }

    private void lockWorks(JsonObject order, String state) {
        for (JsonElement item : order.getAsJsonArray("items")) {
            JsonObject work = store.map("works").getAsJsonObject(str(item.getAsJsonObject(), "work_id"));
            if (work != null) work.addProperty("work_state", state);
        }
    }

    /** Logs an order event (shown as its tracking) and tells the member in an order message. */
    private void event(JsonObject order, String status, String context) {
        JsonObject entry = prop("time", now());
        entry.addProperty("status", status);
        entry.addProperty("context", context);
        order.getAsJsonArray("log").add(entry);
        shop.addMessage(str(order, "account_id"), 0, status, context, str(order, "order_id"), "");
    }

    JsonObject order(JsonObject account, String orderId) throws ApiError {
        JsonObject order = store.map("orders").getAsJsonObject(orderId);
        if (order == null || !str(order, "account_id").equals(str(account, "id"))) throw fail("订单不存在");
        return order;
    }

    boolean orderHasWork(JsonObject order, String workId) {
        for (JsonElement item : order.getAsJsonArray("items")) if (str(item.getAsJsonObject(), "work_id").equals(workId)) return true;
        return false;
    }

    static BigDecimal notPayed(JsonObject order) {
        return decimal(str(order, "total_amount")).subtract(decimal(str(order, "payed")));
    }

    private JsonObject list(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "account_id");
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (Entry<String, JsonElement> e : store.map("orders").entrySet()) {
            JsonObject order = e.getValue().getAsJsonObject();
            String status = optional(r, "order_status");
            if (!str(order, "account_id").equals(str(account, "id"))) continue;
            if (!status.isEmpty() && !status.equals("all") && !status.equals(str(order, "status"))) continue;
            mine.add(0, order);
        }
        int page = Math.max(1, decimal(optional(r, "page_no")).intValue()), size = Math.max(1, decimal(optional(r, "page_size")).intValue());
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            JsonObject order = mine.get(i);
            JsonObject row = prop("order_id", str(order, "order_id"));
            row.addProperty("status", str(order, "status"));
            row.addProperty("payStatus", str(order, "payStatus"));
            row.addProperty("shipStatus", str(order, "shipStatus"));
            row.addProperty("amount", str(order, "total_amount"));
            row.addProperty("itemnum", order.getAsJsonArray("items").size());
            row.addProperty("createtime", order.get("createtime").getAsLong());
            row.addProperty("share_money_tips", "");
            JsonArray items = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject(), out = new JsonObject();
                out.addProperty("goods_id", decimal(str(item, "goods_id")).intValue());
                out.addProperty("product_id", decimal(str(item, "product_id")).intValue());
                out.addProperty("quantity", item.get("quantity").getAsInt());
                out.addProperty("is_cashback", item.get("is_cashback").getAsInt());
                for (String field : new String[]{"spec_info", "goods_price", "goods_name"}) out.addProperty(field, str(item, field));
                out.addProperty("item_type", "product");
                out.add("work_info", shop.workInfo(str(item, "work_id")));
                items.add(out);
            }
            row.add("item", items);
            rows.add(row);
        }
        return ok(prop("orderData", rows));
    }

    JsonObject detail(JsonObject order) {
        JsonObject d = prop("order_id", str(order, "order_id"));
        d.addProperty("total_amount", str(order, "total_amount"));
        d.addProperty("payed", str(order, "payed"));
        d.addProperty("not_payed", money(notPayed(order)));
        d.addProperty("orderStatus", str(order, "status"));
        d.addProperty("payStatus", str(order, "payStatus"));
        d.addProperty("shipStatus", str(order, "shipStatus"));
        d.addProperty("createtime", order.get("createtime").getAsLong());
        JsonObject consignee = order.getAsJsonObject("consignee").deepCopy();
        String[] area = str(consignee, "area").split(":");
        if (area.length > 1) consignee.addProperty("area", area[1].replace("/", " "));
        d.add("consignee", consignee);
        JsonObject shipping = prop("cost_shipping", str(order, "cost_freight"));
        shipping.addProperty("is_protect", "false");
        shipping.addProperty("shipping_name", str(order, "dt_name"));
        d.add("shipping", shipping);
        JsonObject payinfo = prop("payid", str(order, "payment_id"));
        payinfo.addProperty("payname", str(order, "payment_id").equals("deposit") ? "预存款支付" : "");
        d.add("payinfo", payinfo);
        d.add("total", totals(decimal(str(order, "cost_item")), decimal(str(order, "cost_freight")), decimal(str(order, "discount")), decimal(str(order, "total_amount"))));
        d.addProperty("member_id", str(order, "account_id"));
        JsonArray goods = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("quantity", str(item, "quantity"));
            item.addProperty("price", str(item, "goods_price"));
            item.add("work_info", shop.workInfo(str(item, "work_id")));
            goods.add(item);
        }
        d.add("goodsinfo", prop("goods", goods));
        d.addProperty("memo", str(order, "memo"));
        d.addProperty("share_money_tips", "");
        JsonArray track = new JsonArray();
        JsonArray log = order.getAsJsonArray("log");
        for (int i = log.size() - 1; i >= 0; i--) {
            JsonObject entry = log.get(i).getAsJsonObject();
            JsonObject status = prop("consignee_time", Shop.time(entry.get("time").getAsLong()));
            status.addProperty("status", str(entry, "status"));
            status.addProperty("context", str(entry, "context"));
            status.addProperty("flag_status", i == log.size() - 1);
            track.add(status);
        }
        JsonObject info = prop("consignee_num", "");
        info.add("consignee_status", track);
        d.add("consignee_info", info);
        d.addProperty("payment_id", str(order, "payment_id"));
        return d;
    }

    /** Cancels an active order: the balance paid goes back, the coupon becomes usable, the works editable. */
    private JsonObject cancel(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "account_id");
        JsonObject order = order(account, required(r, "order_id"));
        if (!str(order, "status").equals(ACTIVE)) throw fail("订单已取消");
        if (str(order, "payStatus").equals(PAID)) throw fail("订单已支付，不能取消");
        BigDecimal payed = decimal(str(order, "payed"));
        order.addProperty("status", CANCELLED);
        if (payed.signum() > 0) {
            account.addProperty("advance", money(decimal(str(account, "advance")).add(payed)));
            order.addProperty("payStatus", REFUNDED);
        }
        JsonObject coupon = store.map("coupons").getAsJsonObject(str(order, "coupon"));
        if (coupon != null) coupon.addProperty("used_order", "");
        lockWorks(order, "open");
        event(order, "订单已取消", payed.signum() > 0 ? "已退回预存款 " + money(payed) + " 元" : "订单 " + str(order, "order_id") + " 已取消");
        return ok(prop("order_id", str(order, "order_id")));
    }

    private JsonObject deliveryTypes(BackendServer.Request r) throws ApiError {
        shop.member(r, "account_id");
        required(r, "area_id");
        List<String> goodsIds = r.list("goods_id");
        if (goodsIds.isEmpty()) throw fail("缺少参数 goods_id");
        JsonArray out = new JsonArray();
        for (JsonElement d : deliveries(goodsIds)) {
            JsonObject delivery = d.getAsJsonObject().deepCopy();
            delivery.addProperty("money", decimal(str(delivery, "money")).doubleValue());
            out.add(delivery);
        }
        return ok(prop("delivery", out));
    }

    /** Pays what the balance covers: fully, or partly (the app then goes on with another method). */
    private JsonObject depositPay(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "account_id");
        JsonObject order = order(account, required(r, "order_id"));
        if (!str(order, "status").equals(ACTIVE)) throw fail("订单已取消");
        BigDecimal due = notPayed(order), balance = decimal(str(account, "advance"));
        if (due.signum() <= 0) throw fail("订单已支付");
        if (balance.signum() <= 0) throw fail("账户余额不足");
        BigDecimal pay = balance.min(due);
        account.addProperty("advance", money(balance.subtract(pay)));
        order.addProperty("payed", money(decimal(str(order, "payed")).add(pay)));
        order.addProperty("payStatus", notPayed(order).signum() > 0 ? PART_PAID : PAID);
        order.addProperty("payment_id", "deposit");
        event(order, notPayed(order).signum() > 0 ? "部分付款" : "付款成功", "预存款支付 " + money(pay) + " 元");
        JsonObject result = prop("order_id", str(order, "order_id"));
        result.addProperty("payed", str(order, "payed"));
        result.addProperty("not_payed", money(notPayed(order)));
        result.addProperty("total_amount", str(order, "total_amount"));
        return ok(result);
    }

    /** Records the Taobao order number for checking by hand; the order stays unpaid. */
    private JsonObject taobaoPay(BackendServer.Request r) throws ApiError {
        JsonObject order = order(shop.member(r, "account_id"), required(r, "order_id"));
        JsonObject taobao = prop("tid", required(r, "tid"));
        taobao.addProperty("buyer_nick", required(r, "buyer_nick"));
        order.add("taobao", taobao);
        event(order, "淘宝订单待核实", "淘宝订单号 " + str(taobao, "tid") + "，旺旺 " + str(taobao, "buyer_nick"));
        return ok(prop("order_id", str(order, "order_id")));
    }

    /** The figures a payment provider would be handed. Nothing comes back from one here. */
    private JsonObject payParams(BackendServer.Request r, String accountField) throws ApiError {
        JsonObject order = order(shop.member(r, accountField), required(r, "order_id"));
        if (!str(order, "status").equals(ACTIVE) || notPayed(order).signum() <= 0) throw fail("订单无需支付");
        JsonObject params = prop("out_trade_no", str(order, "order_id"));
        params.addProperty("total_fee", money(notPayed(order)));
        params.addProperty("body", optional(r, "body").isEmpty() ? "订单" + str(order, "order_id") : optional(r, "body"));
        return ok(params);
    }

    /** The figures plus what the app hands WeChat's PayReq (appid ... sign); WeChat never answers here. */
    private JsonObject wechatPayParams(BackendServer.Request r) throws ApiError {
        JsonObject reply = payParams(r, "account_id");
        JsonObject params = reply.getAsJsonObject("result");
        params.addProperty("appid", WECHAT_APP_ID);
        params.addProperty("partnerid", "stand-in");
        // The prepay id is made here from the order id. In WeChat Pay, a prepay id is issued only
        // by WeChat's own order-creation call, so nothing here registers the payment with WeChat.
        params.addProperty("prepayid", "wx" + str(params, "out_trade_no"));
        params.addProperty("package", "Sign=WXPay");
        params.addProperty("noncestr", Shop.randomHex(8));
        params.addProperty("timestamp", String.valueOf(now()));
        // The sign here is built only from the nonce, the prepay id and the timestamp. A WeChat
        // PayReq signature covers appid, partnerid, prepayid, package, noncestr and timestamp,
        // signed with the merchant's API key.
        params.addProperty("sign", Shop.hash(str(params, "noncestr"), str(params, "prepayid") + str(params, "timestamp")));
        return reply;
    }

    private JsonObject searchOrder(BackendServer.Request r) throws ApiError {
        JsonObject order = store.map("orders").getAsJsonObject(required(r, "order_id"));
        if (order == null) throw fail("订单不存在");
        JsonObject result = prop("order_id", str(order, "order_id"));
        result.addProperty("payStatus", str(order, "payStatus"));
        return ok(result);
    }

    /** "incomplete" while an active order has a work whose photos are not all uploaded. */
    private JsonObject ordersStatus(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "account_id");
        String state = "complete";
        for (Entry<String, JsonElement> e : store.map("orders").entrySet()) {
            JsonObject order = e.getValue().getAsJsonObject();
            if (!str(order, "account_id").equals(str(account, "id")) || !str(order, "status").equals(ACTIVE)) continue;
            for (JsonElement item : order.getAsJsonArray("items")) {
                if (str(shop.workInfo(str(item.getAsJsonObject(), "work_id")), "work_data_state").equals("incomplete")) state = "incomplete";
            }
        }
        return ok(prop("work_data_state_all", state));
    }

    private JsonObject questionnaire(BackendServer.Request r) throws ApiError {
        JsonObject order = store.map("orders").getAsJsonObject(required(r, "order_id"));
        if (order == null) throw fail("订单不存在");
        int stars = decimal(optional(r, "stars_nums")).intValue();
        if (stars < 1 || stars > 5) throw fail("请选择评分");
        JsonObject answer = prop("order_id", str(order, "order_id"));
        answer.addProperty("stars_nums", stars);
        answer.addProperty("content", optional(r, "content"));
        answer.addProperty("time", now());
        store.list("questionnaires").add(answer);
        return reply(0, "感谢您的评价", answer);
    }

    // ---------------------------------------------------------------- coupons

    /** Why a coupon can't be used on the priced items, or null. */
    static String unusable(JsonObject coupon, Quote quote) {
        if (!str(coupon, "used_order").isEmpty()) return "优惠券已使用";
        if (now() < coupon.get("start_time").getAsLong() || now() > coupon.get("end_time").getAsLong()) return "优惠券不在有效期内";
        if (quote.costItem.compareTo(decimal(str(coupon, "min_total"))) < 0) return "订单金额未满" + str(coupon, "min_total") + "元";
        JsonArray goods = coupon.has("goods") ? coupon.getAsJsonArray("goods") : new JsonArray();
        boolean fits = goods.size() == 0;
        for (String goodsId : quote.goodsIds) if (goods.contains(new JsonPrimitive(goodsId))) fits = true;
        return fits ? null : "该优惠券不适用于所选商品";
    }

    static JsonObject couponOut(JsonObject c) {
        JsonObject out = prop("cpns_id", str(c, "cpns_id"));
        JsonArray conditions = new JsonArray();
        conditions.add(str(c, "min_total"));
        out.add("conValue", conditions);
        out.addProperty("memc_code", str(c, "memc_code"));
        out.addProperty("cpns_name", str(c, "cpns_name"));
        out.addProperty("start_time", c.get("start_time").getAsLong());
        out.addProperty("end_time", c.get("end_time").getAsLong());
        out.addProperty("coupon_type", "0");
        out.addProperty("con_attribute", decimal(str(c, "min_total")).signum() > 0 ? "满" + str(c, "min_total") + "元可用" : "无门槛");
        out.addProperty("solution_type", "minus");
        out.addProperty("solution_value", str(c, "amount"));
        return out;
    }

    List<JsonObject> coupons(JsonObject account) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Entry<String, JsonElement> e : store.map("coupons").entrySet()) {
            if (str(e.getValue().getAsJsonObject(), "account_id").equals(str(account, "id"))) out.add(0, e.getValue().getAsJsonObject());
        }
        return out;
    }

    /** Binds a redeem code of the data file to the member as a new coupon (once per member, while uses last). */
    JsonObject redeem(JsonObject account, String code) throws ApiError {
        JsonObject redeem = store.map("redeem_codes").getAsJsonObject(code.toUpperCase());
        if (redeem == null) throw fail("兑换码无效");
        for (JsonObject c : coupons(account)) if (str(c, "code").equals(code.toUpperCase())) throw fail("您已兑换过该优惠券");
        if (redeem.has("uses_left") && redeem.get("uses_left").getAsInt() <= 0) throw fail("兑换码已用完");
        if (redeem.has("uses_left")) redeem.addProperty("uses_left", redeem.get("uses_left").getAsInt() - 1);
        String memcCode = "C" + Shop.randomHex(5).toUpperCase();
        JsonObject coupon = prop("memc_code", memcCode);
        coupon.addProperty("code", code.toUpperCase());
        coupon.addProperty("cpns_id", str(redeem, "cpns_id"));
        coupon.addProperty("account_id", str(account, "id"));
        coupon.addProperty("cpns_name", str(redeem, "name"));
        coupon.addProperty("amount", money(decimal(str(redeem, "amount"))));
        coupon.addProperty("min_total", money(decimal(str(redeem, "min_total"))));
        if (redeem.has("goods")) coupon.add("goods", redeem.get("goods"));
        coupon.addProperty("start_time", now());
        coupon.addProperty("end_time", now() + 86400L * decimal(str(redeem, "days")).longValue());
        coupon.addProperty("add_time", now());
        coupon.addProperty("used_order", "");
        store.map("coupons").add(memcCode, coupon);
        shop.addMessage(str(account, "id"), 1, "获得优惠券", "您获得了" + str(coupon, "cpns_name") + "，有效期" + str(redeem, "days") + "天", "", "");
        return coupon;
    }

    /** status 1: usable now; 0: used or expired. */
    private JsonObject couponList(BackendServer.Request r) throws ApiError {
        boolean usable = !"0".equals(optional(r, "status"));
        JsonArray out = new JsonArray();
        for (JsonObject c : coupons(shop.member(r, "account_id"))) {
            boolean valid = str(c, "used_order").isEmpty() && now() <= c.get("end_time").getAsLong();
            if (valid == usable) out.add(couponOut(c));
        }
        return ok(out);
    }

    /** order_info = {total, goods:[{goods_id, product_id, quantity}]}, priced like an order. */
    Quote orderInfo(BackendServer.Request r) throws ApiError {
        JsonObject info;
        try {
            info = JsonParser.parseString(required(r, "order_info")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail("订单信息错误");
        }
        return price(info.has("goods") ? info.get("goods").toString() : "[]");
    }

    private JsonObject orderCoupons(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "account_id");
        Quote quote = orderInfo(r);
        JsonArray useful = new JsonArray(), all = new JsonArray();
        for (JsonObject c : coupons(account)) {
            all.add(couponOut(c));
            if (unusable(c, quote) == null) useful.add(couponOut(c));
        }
        JsonObject result = new JsonObject();
        result.add("useful_coupon_list", useful);
        result.add("coupon_list", all);
        return ok(result);
    }

    /** A code typed at checkout: one of the member's coupons, or a redeem code bound on the spot. */
    private JsonObject verifyCoupon(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "account_id");
        String code = required(r, "coupon");
        Quote quote = orderInfo(r);
        JsonObject coupon = store.map("coupons").getAsJsonObject(code);
        if (coupon == null || !str(coupon, "account_id").equals(str(account, "id"))) {
            JsonObject redeem = store.map("redeem_codes").getAsJsonObject(code.toUpperCase());
            if (redeem == null) throw fail("优惠券不存在");
            for (JsonObject c : coupons(account)) if (str(c, "code").equals(code.toUpperCase())) coupon = c;
            if (coupon == null) coupon = redeem(account, code);
        }
        String problem = unusable(coupon, quote);
        if (problem != null) throw fail(problem);
        return ok(prop("useful", couponOut(coupon)));
    }

    private JsonObject newCoupons(BackendServer.Request r) throws ApiError {
        long since = decimal(optional(r, "update_time")).longValue(), latest = since;
        for (JsonObject c : coupons(shop.member(r, "account_id"))) latest = Math.max(latest, c.get("add_time").getAsLong());
        JsonObject result = prop("status", latest > since ? "1" : "0");
        result.addProperty("update_time", latest);
        return ok(result);
    }

    // ---------------------------------------------------------------- balance

    private static JsonObject balance(JsonObject account) {
        JsonObject result = prop("advance", str(account, "advance"));
        result.addProperty("money_not_withdraw", str(account, "money_not_withdraw"));
        result.addProperty("advance_freeze", str(account, "advance_freeze"));
        return result;
    }

    private JsonObject withdrawInfo(BackendServer.Request r) throws ApiError {
        return ok(balance(shop.member(r, "member_id")));
    }

    /** Moves the amount from the balance to the frozen balance until the request is handled. */
    private JsonObject withdraw(BackendServer.Request r) throws ApiError {
        JsonObject account = shop.member(r, "member_id");
        BigDecimal amount = decimal(required(r, "amount"));
        BigDecimal free = decimal(str(account, "advance")).subtract(decimal(str(account, "money_not_withdraw")));
        if (amount.signum() <= 0) throw fail("请输入提现金额");
        if (amount.compareTo(free) > 0) throw fail("可提现金额不足");
        // the account number is repay_account; the holder is name (Alipay) or open_account (bank card)
        if (optional(r, "repay_account").isEmpty() || (optional(r, "name").isEmpty() && optional(r, "open_account").isEmpty())) throw fail("请填写收款账户");
        account.addProperty("advance", money(decimal(str(account, "advance")).subtract(amount)));
        account.addProperty("advance_freeze", money(decimal(str(account, "advance_freeze")).add(amount)));
        JsonObject request = prop("member_id", str(account, "id"));
        request.addProperty("amount", money(amount));
        for (String field : new String[]{"open_account", "open_bank", "repay_account", "payment", "name"}) request.addProperty(field, optional(r, field));
        request.addProperty("time", now());
        request.addProperty("status", "待处理");
        store.list("withdrawals").add(request);
        return reply(0, "提现申请已提交，金额 " + money(amount) + " 元", balance(account));
    }
}
