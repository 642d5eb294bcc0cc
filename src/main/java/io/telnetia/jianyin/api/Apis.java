/*
 * Holds the server endpoint addresses the app calls, plus five page links read from a stored
 * config entry. Every endpoint is built by appending a fixed "/app/2_0/..." path to BASE_URL, so
 * changing that one host constant moves all server calls together. The last five links come from a
 * JSON string in Config under the key "collection", parsed into a Conection once when the class is
 * first used. Because of that parse, touching any of those five fields loads the class and needs
 * the config to already hold that entry.
 */
package io.telnetia.jianyin.api;

import io.galvafen.library.Config;
import io.galvafen.library.util.gson.GsonUtils;
import io.telnetia.jianyin.entity.Conection;

public class Apis {
    /**
     * Each endpoint is BASE_URL joined with a string literal, so all of them are compile-time
     * constants that Java copies into the classes that use them; editing BASE_URL needs those
     * callers recompiled too.
     */
    public static final String BASE_URL = "https://www.photocloud.example";


    public static final String URL_SEND_CODE = BASE_URL + "/app/2_0/login/send_sms_code";

    public static final String URL_USERLOGIN = BASE_URL + "/app/2_0/login/user_login";

    public static final String URL_LOGINOUT = BASE_URL + "/app/2_0/login/user_logout";

    public static final String URL_MESSAGECENTER = BASE_URL + "/app/2_0/message/get_message_data";

    public static final String URL_MESSAGE_COUNT = BASE_URL + "/app/2_0/message/get_message_count";

    public static final String URL_UPDATE_MESSAGE = BASE_URL + "/app/2_0/message/update_message";

    public static final String URL_DELETE_MESSAGE = BASE_URL + "/app/2_0/message/delete_message";

    public static final String URL_USERORDERS = BASE_URL + "/app/2_0/userwork/order_info";

    public static final String URL_ORDER = BASE_URL + "/app/2_0/order";

    public static final String URL_COLLECTIONSHARE = BASE_URL + "/app/2_0/app/init";

    public static final String URL_VERSION = BASE_URL + "/app/2_0/app/version";

    public static final String URL_ORDER_WORK_IMAGE = BASE_URL + "/app/2_0/order/order_work_image";

    public static final String URL_SAVE_ORDER_WORK_IMAGE = BASE_URL + "/app/2_0/order/save_order_work_image";

    public static final String URL_REMOVE_ORDER_WORK_IMAGE = BASE_URL + "/app/2_0/order/remove_order_work_image";

    public static final String URL_CREATE_REUSABLE_SIGNATURE= BASE_URL + "/app/2_0/upload/create_reusable_signature";

    public static final String URL_CREATE_NONREUSABLE_SIGNATURE = BASE_URL + "/app/2_0/upload/create_nonreusable_signature";

    public static final String URL_ORDER_WORK = BASE_URL + "/app/2_0/order/order_work";

    public static final String URL_REMOVE_ORDER_WORK = BASE_URL + "/app/2_0/order/remove_order_work";

    public static final String URL_NOTIFY = BASE_URL + "/app/2_0/upload/notify";

    /**
     * Static fields are set in the order they are written, so conection is parsed before the link
     * fields that read it; if it ends up null, the getter calls below throw and the whole class
     * fails to initialise.
     */
    private static Conection conection = GsonUtils.fromJson(Config.getString("collection"), Conection.class);

    /**
     * These five links are not compile-time constants. Their values are fixed at class load from
     * the parsed config and do not change if Config changes later.
     */
    public static final String URL_HELP =conection.getHelp();
    public static final String URL_AGREEMENT =conection.getDisclaimer();
    public static final String URL_JIANYIN =conection.getAboutus();
    public static final String URL_FEEDBACK =conection.getFeedback();
    public static final String URL_CONTACT_US = conection.getContact();

}
