/*
 * Fetches template, weather, lunar and calendar data from the shop's template and date APIs
 * through the shared HTTP service. Most methods just build a POST and forward the caller's
 * listener. getWeatherInfo instead puts two layers in front of the network: a CacheManager string
 * cache keyed by area and date, and a static map of listeners waiting on a request already in
 * flight, so that repeated calls for the same key share one request. That map is the only state
 * shared across calls; its entry for a key exists from the first uncached call until the reply
 * succeeds or finishes.
 */
package io.galvafen.telnetia.module;

import io.galvafen.library.Config;
import io.galvafen.library.core.cache.CacheManager;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.BaseDate;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateModule {

    /**
     * Used only by updateCalendarData, to log the requested range.
     */
    private static Logger LOG = LoggerFactory.getLogger(TemplateModule.class);

    /**
     * Sends the soup update time kept in Config under config_soup_update, as text under
     * last_update.
     */
    public static void updateSoupData(HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_template/get_soup", HttpMethod.POST);
        httpRequest.addTextBody("last_update", "" + Config.getLong("config_soup_update"));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Uses the same get_soup endpoint as updateSoupData, but sends goods_id and the
     * background-template time from Config instead of last_update.
     */
    public static void updateTemplateBg(String goodId, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_template/get_soup", HttpMethod.POST);
        httpRequest.addTextBody("goods_id", "" + goodId);
        httpRequest.addTextBody("last_update_bg_template", "" + Config.getLong("config_last_update_bg_template"));
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * One lastUpdatedTime fills both last_update_soup and last_update_bg_template, and categoryId
     * is sent as tempno. Both ids go through "" +, so a null becomes the text null.
     */
    public static void updateSoupAndBg(String goodId, String categoryId, long lastUpdatedTime, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_template/get_soup", HttpMethod.POST);
        httpRequest.addTextBody("goods_id", "" + goodId);
        httpRequest.addTextBody("last_update_soup", "" + lastUpdatedTime);
        httpRequest.addTextBody("last_update_bg_template", "" + lastUpdatedTime);
        httpRequest.addTextBody("tempno", "" + categoryId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    // listeners waiting on an in-flight weather request, keyed by cache key
    private static Map<String, List<HttpListener>> mWeatherInfoMap = new ConcurrentHashMap<>();

    /**
     * Delivers weather for an area and date to the listener, either at once from cache or when the
     * shared request completes. On a cache hit, the listener's onStart, handleResponse and
     * onFinish all run on the calling thread before this method returns, using an HttpResponse
     * built from the cached text.
     */
    public static void getWeatherInfo(BaseDate dateInfo, String areaName, HttpListener httpListener) {
        // The key joins the area name with dateInfo.toDate(), so the same area with the same
        // toDate() result maps to one cache entry and one waiting list.
        final String cacheKey = "weather_info_" + areaName + "_" + dateInfo.toDate();

        String resp = CacheManager.getInstance().getString(cacheKey);
        if (StringUtils.isNotEmpty(resp)) {
            HttpResponse httpResponse = new HttpResponse();
            httpResponse.setResponse(resp);

            httpListener.onStart();
            httpListener.handleResponse(httpResponse);
            httpListener.onFinish();
            return;
        } else if (mWeatherInfoMap.containsKey(cacheKey)) {
            mWeatherInfoMap.get(cacheKey).add(httpListener);
            return;
        } else {
            // First caller for this key: a new waiting list holding this listener is registered
            // before the request goes out, so later callers find it and join it.
            mWeatherInfoMap.put(cacheKey, new LinkedList<HttpListener>());
            mWeatherInfoMap.get(cacheKey).add(httpListener);
        }

        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_date/getWeatherByAreaAndTime", HttpMethod.POST);
        // getTime() is divided by 1000 with integer division, which drops the remainder; for
        // example, 12345 is sent as "12".
        httpRequest.addTextBody("date_info", "" + (dateInfo.getTime()/1000));
        httpRequest.addTextBody("area_name", areaName);
        httpRequest.addTextBody("isneed_weatherinfo", "true");
        httpRequest.addTextBody("isneed_lunar", "false");
        httpRequest.addTextBody("isneed_zodiac", "false");
        httpRequest.addTextBody("isneed_constellation", "false");
        HttpFactory.getHttpService().sendRequest(httpRequest, new HttpResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The raw text is cached before any listener runs, so a call made from a listener
                // for the same key is answered from cache.
                CacheManager.getInstance().put(cacheKey, response.getResponse());

                for(HttpListener listener:mWeatherInfoMap.get(cacheKey)) {
                    listener.onStart();
                    listener.handleResponse(response);
                    listener.onFinish();
                }

                // Removing the entry after success leaves nothing for onFinish to replay, so no
                // listener is called twice.
                mWeatherInfoMap.remove(cacheKey);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Removes whatever list is still registered. If onSuccess already ran, this finds
                // null and does nothing. Otherwise each waiting listener gets onStart and onFinish
                // with no response, so every one is released even when no data came back.
                List<HttpListener> listeners = mWeatherInfoMap.remove(cacheKey);
                if (listeners != null) {
                    for (HttpListener listener : listeners) {
                        listener.onStart();
                        listener.onFinish();
                    }
                }
            }
        });
    }

    public static void getLunarInfo(long dateInfo, String areaName, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_date/getWeatherByAreaAndTime", HttpMethod.POST);
        // dateInfo is sent as given, without the division by 1000 that getWeatherInfo applies to
        // its date.
        httpRequest.addTextBody("date_info", "" + dateInfo);
        httpRequest.addTextBody("area_name", areaName);
        // The four flags are the reverse of getWeatherInfo's, with weather off and lunar, zodiac
        // and constellation on; this call has no cache and no sharing of in-flight requests.
        httpRequest.addTextBody("isneed_weatherinfo", "false");
        httpRequest.addTextBody("isneed_lunar", "true");
        httpRequest.addTextBody("isneed_zodiac", "true");
        httpRequest.addTextBody("isneed_constellation", "true");
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }


    public static void updateCalendarData(long start, long end, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_date/getTimeToCalendar", HttpMethod.POST);
        httpRequest.addTextBody("date_start", "" + start);
        httpRequest.addTextBody("date_end", "" + end);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        // Logs the requested range after the request has been handed to the HTTP service.
        LOG.d("updateCalendarData start:" + start + " end:" + end);
    }
}
