package io.galvafen.telnetia.image;

import android.support.annotation.NonNull;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.StringUtils;

import java.io.File;

public class ImageUri {
    public static final String WORK_IMAGES = "works";

    /**
     * 解析图片路径，若该图片在assets中，则转为assets路径
     */
    public static String parse(String uri) {
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("imageid://")) {// 模板图本地路径
            uri = TemplateUtils.getImagePathByUri(uri);
        }
        uri = filter(uri);
        if (uri.startsWith("http://")) {
            String fileFullPath = getAssetImgPath(uri);

            if (FileUtils.isAssetFileExists(AppContext.me(), fileFullPath)) {
                return "file:///android_asset/" + fileFullPath;
            }
        }
        return uri;
    }

    @NonNull
    private static String getAssetImgPath(String uri) {
        // The name is the decimal String.hashCode of the URI as given, so callers must pass the
        // filtered form to match parse.
        return "images" + File.separator + fileNameGenerate(uri);
    }

    public static boolean isExistInAssets(String uri) {
        String fileFullPath = getAssetImgPath(uri);
        return FileUtils.isAssetFileExists(AppContext.me(), fileFullPath);
    }

    public static String fileNameGenerate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }

    /**
     * 去掉协议头之后重复的斜杠
     */
    public static String filter(String uri) {
        if (StringUtils.isEmpty(uri)) {
            return uri;
        }
        int pIndex = uri.indexOf("//", uri.indexOf("://") + 3);
        while (pIndex != -1) {
            StringBuilder sb = new StringBuilder(uri);
            sb.deleteCharAt(pIndex);
            uri = sb.toString();
            // Searching again from the same index lets a run of three or more slashes shrink one
            // character per pass.
            pIndex = uri.indexOf("//", pIndex);
        }
        return uri;
    }
}
