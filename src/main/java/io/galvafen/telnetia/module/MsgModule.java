/*
 * Sends message-centre requests for the logged-in account: a summary, a paged list, deletion, an
 * unread check and marking messages read. Every method reads account_id from AppContext's login
 * data without checking login state, so that data must exist first. deleteMsg and setMsgRead add
 * their type and id fields only when these are given, so callers can leave out either filter.
 */
package io.galvafen.telnetia.module;

import io.galvafen.telnetia.AppContext;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.util.StringUtils;

public class MsgModule {
    /**
     * Sends only account_id; interpreting the response is left to the listener.
     */
    public static void getMsgList1(HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_orders/app_message", HttpMethod.POST);
        String account_id = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", account_id);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Page number and size are passed on as decimal text with no range check; pageNo 1 and
     * pageSize 20 become "1" and "20".
     */
    public static void getMsgList2(int messageType, int pageNo, int pageSize, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_orders/app_message_list", HttpMethod.POST);
        String account_id = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", account_id);
        httpRequest.addTextBody("message_type", String.valueOf(messageType));
        httpRequest.addTextBody("pageNo", String.valueOf(pageNo));
        httpRequest.addTextBody("pageSize", String.valueOf(pageSize));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void deleteMsg(int messageType, String msgId, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_orders/app_message_del", HttpMethod.POST);
        String account_id = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", account_id);
        // Only exactly -1 drops the type, so other negatives such as -2 are still sent. A call
        // such as deleteMsg(-1, null) sends account_id alone.
        if (messageType != -1) {
            httpRequest.addTextBody("message_type", String.valueOf(messageType));
        }
        // An empty or null id is left out rather than sent as an empty field.
        if (!StringUtils.isEmpty(msgId)) {
            httpRequest.addTextBody("id", String.valueOf(msgId));
        }
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void checkUnread(HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_orders/app_message_check_read", HttpMethod.POST);
        String account_id = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", account_id);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void setMsgRead(String msgIds, int messageTypes, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_orders/app_message_read", HttpMethod.POST);
        String account_id = AppContext.me().getLoginData().getAccountinfo().getId();
        httpRequest.addTextBody("account_id", account_id);
        if (!StringUtils.isEmpty(msgIds)) {
            httpRequest.addTextBody("id", msgIds);
        }
        // Any negative type is left out here, a wider rule than deleteMsg's check for -1 alone; 0
        // is still sent.
        if (messageTypes >= 0) {
            httpRequest.addTextBody("message_type", String.valueOf(messageTypes));
        }
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

}
