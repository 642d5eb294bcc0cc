/*
 * Issues the goods catalogue requests: the full list, first- and second-level catalogue pages, the
 * changed-goods list, single-item details and template changes for one goods item. Two of them
 * read the long stored under config_goods_first_update in Config and send it as text. This class
 * only reads that value and never writes it.
 */
package io.galvafen.telnetia.module;

import android.content.Context;
import android.util.Log;

import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.Config;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;

public class GoodsModule {

    public static void getGoodList(HttpListener httpListener){
        // No body fields are added; the request carries only its endpoint.
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_goods/get_all_list", HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 首页一级标目录接口
     *
     * @param httpListener  异步请求接口
     */
    public static void getGoodsFirstPage(Context context, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_goods/get_first_page", HttpMethod.POST);
        Log.e("hh", "CONFIG_GOODS_UPDATE = " + Config.getLong("config_goods_first_update"));
        // The stored value is sent as text next to the app version string, so this request depends
        // on whatever last wrote that Config key.
        httpRequest.addTextBody("last_modify", Config.getLong("config_goods_first_update") + "");
        httpRequest.addTextBody("version", TelnetiaUtils.getVersion(context));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 首页二级目录接口
     *
     * @param parentId     上级ID
     * @param httpListener 异步请求接口
     */
    public static void getGoodsSecondPage(Context context, String parentId, HttpListener httpListener) {

        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_goods/get_second_page", HttpMethod.POST);
        // Unlike the first page, last_modify is always "0" here, and the parent id picks which
        // branch is fetched.
        httpRequest.addTextBody("last_modify", "0");
        httpRequest.addTextBody("id", parentId);
        httpRequest.addTextBody("version", TelnetiaUtils.getVersion(context));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);

    }

    /**
     * 更新商品接口
     *
     * @param httpListener 异步请求接口
     */
    public static void getGoodsModifyList(HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_goods/get_modify_list", HttpMethod.POST);
        // Reuses the config_goods_first_update value from getGoodsFirstPage, but under the field
        // name goods_updatetime and without the version.
        httpRequest.addTextBody("goods_updatetime", Config.getLong("config_goods_first_update") + "");
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 获取商品的详情
     */
    public static void getGoodDetails(String goodId, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_goods/get_item", HttpMethod.POST);
        httpRequest.addTextBody("goods_id", goodId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    public static void updateGoodsTheme(String goodId, long lastUpdateTime, HttpListener httpListener) {
        // The caller supplies the template timestamp, which becomes text (0 becomes "0"). The
        // config_theme_update_ value for this goods id is only logged after sending and has no
        // effect on the request.
        String updateTime = lastUpdateTime + "";
        HttpRequest httpRequest = new HttpRequest("http://www.photo-shop.example/index.php/openapi/b2c_template/get_modify_list", HttpMethod.POST);
        httpRequest.addTextBody("goods_id", goodId);
        httpRequest.addTextBody("template_updatetime", updateTime);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);

        Log.d("updateGoodsTheme", "GoodId:" + goodId + " " + Config.getLong("config_theme_update_" + goodId));
    }
}
