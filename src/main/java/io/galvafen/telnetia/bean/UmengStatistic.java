/*
 * Collects string constants used as event IDs, one for each page or make action named in the
 * trailing comments. The class has no state or methods, so only the literal values matter, and
 * editing a value changes the ID that every caller passes on.
 */
package io.galvafen.telnetia.bean;

public class UmengStatistic {
    public static final String EID_GUIDE_PAGE = "guide_page";//引导页
    public static final String EID_LOGIN_PAGE = "login_page";//登录页
    public static final String EID_REG_PAGE = "reg_page";//注册页
    public static final String EID_MAIN_PAGE = "main_page";//APP首页
    public static final String EID_PAYSUCCESS_PAGE = "pay_success_page";//支付成功页
    public static final String EID_CALENDAR_HCURL_MAKE = "calendarHCurl";//横版曲线月历-制作
    public static final String EID_CALENDAR_VCURL_MAKE = "calendarVCurl";//竖版曲线月历-制作
    public static final String EID_SUBMIT_ORDER_PAGE = "submit_order_page";//提交订单
    public static final String EID_ORDER_PAY_PAGE = "order_pay_page";//订单支付
    public static final String EID_IMMEDIATELY_MAKE = "immediately_make";//立即制作
    public static final String EID_TABLE_LIULI7ZFX_MAKE = "liuli7zhengfangxing";//7寸正方形 立即制作
    public static final String EID_TABLE_LIULI9CFX_MAKE = "liuli9changfangxing";//长方形 立即制作
    public static final String EID_TABLE_BOJIN_MAKE = "bojinTable";//立即制作

    /**
     * Values are case-sensitive and mix styles (snake_case, camelCase, capitalised words), so they
     * must be copied exactly.
     */
    public static final String EID_PHOTO_PRINT_MAKE = "PhotoPrint";//照片打印
    public static final String EID_PHOTO_BOOKBW_MAKE = "PhotoBookBw";//黑白照片书-立即制作
    public static final String EID_PHOTO_BOOK_MAKE = "PhotoBook";//照片书-立即制作
    public static final String EID_CARD_H_MAKE = "cardH";//横版-立即制作
    public static final String EID_CARD_V_MAKE = "cardV";//竖版-立即制作
    public static final String EID_CD_PHOTO_BOOK_MAKE = "cDPhotoBook";//CD照片书, 开始制作
}
