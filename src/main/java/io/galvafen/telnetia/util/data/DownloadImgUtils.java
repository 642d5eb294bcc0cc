/*
 * Pulls URL-like substrings out of a JSON object's text with a regex and downloads each one
 * through PhotoLoader, either on the calling thread or as one task on a static pool of two
 * threads.
 */
package io.galvafen.telnetia.util.data;

import com.google.gson.JsonObject;

import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 过滤所有URL，通过线程池下载所有的Img
 */
public class DownloadImgUtils {
    private static Logger logger = LoggerFactory.getLogger(DownloadImgUtils.class);
    /**
     * The pool is shared by all asyncDownloadImg calls: at most two payloads download at once, and
     * later ones wait in its queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(2);

    /**
     * 通过正则表达式过滤 url
     *
     * @param json
     */
    private static List<String> findByExpress(String reg, String json) {
        // Matching ignores case, and the pattern is compiled again on each call.
        Pattern pt = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher mt = pt.matcher(json);
        List<String> list = new ArrayList<>();
        while (mt.find()) {
            list.add(mt.group());
        }
        return list;
    }

    /**
     * @Description 过滤URL
     */
    private static List<String> filterUrlListViaExpress(String json) {
        // The input has to parse as a JSON object; the regex then runs over Gson's re-serialised
        // text of it.
        JsonObject jsonObject = GsonUtils.fromJson(json, JsonObject.class);
        String jsonStr = jsonObject.toString();
        // A match is a scheme, then "://", then characters from the set. It stops at the first
        // other character, such as a quote or a comma.
        String reg1 = "[a-zA-z]+://[a-zA-Z0-9./?#wh_%=&~:+-]*";
        return findByExpress(reg1, jsonStr);
    }

    /**
     * @Description 同步下载图片，请不要在UI线程中调用。在子线程中调用
     */
    public static void downloadImg(final String json) {
        // URLs are not de-duplicated, so a URL that appears twice is downloaded twice.
        List<String> urls = filterUrlListViaExpress(json);
        logger.v("downLoadImage list:" + urls);
        for (String url : urls) {
            PhotoLoader.downloadSync(url);
        }
    }

    /**
     * @Description 异步下载图片
     */
    public static void asyncDownloadImg(final String json) {
        // The task catches and logs its own exception, and the returned Future is not kept.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadImg(json);
                } catch (Exception e) {
                    logger.e("failed to asyncDownloadImg:", e);
                }
            }
        });

    }

}
