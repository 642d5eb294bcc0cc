package io.telnetia.jianyin.image;

import android.support.annotation.NonNull;

import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.StringUtils;
import io.telnetia.jianyin.AppContext;

import java.io.File;

/**
 * Description  根据Uri 解析出各种类型相应的Uri
 */
public class ImageUri {

    /**
     * Parse uri.
     *
     * @param uri the uri
     * @return the string
     */
    public static String parse(String uri) {
        // A null or empty input returns null.
        String loadUri = null;
        if (StringUtils.isEmpty(uri)) {
            loadUri = null;
        } else {
            loadUri = filter(uri);
            if (loadUri.startsWith("http://")) {
                String fileFullPath = getAssetImgPath(loadUri);
                if (FileUtils.isAssetFileExists(AppContext.me(), fileFullPath)) {
                    loadUri = "file:///android_asset/" + fileFullPath;
                }
            }
        }
        return loadUri;
    }

    /**
     * Gets asset img path.
     *
     * @param uri the uri
     * @return the asset img path
     */
    @NonNull
    private static String getAssetImgPath(String uri) {
        return "images" + File.separator + fileNameGenerate(uri);
    }

    /**
     * Is exist in assets boolean.
     *
     * @param uri the uri
     * @return the boolean
     */
    public static boolean isExistInAssets(String uri) {
        String fileFullPath = getAssetImgPath(uri);
        return FileUtils.isAssetFileExists(AppContext.me(), fileFullPath);
    }

    /**
     * Hash String 动态文件名
     *
     * @param imageUri the image uri
     * @return the string
     */
    public static String fileNameGenerate(String imageUri) {
        // For example, "a" gives "97". Hash codes can be negative, and different URIs can share a
        // name.
        return String.valueOf(imageUri.hashCode());
    }


    /**
     * Filter string.
     * 去掉协议头之后多余的 "//"
     *
     * @param uri the uri
     * @return the string
     */
    public static String filter(String uri) {
        if (!StringUtils.isEmpty(uri)) {
            int pIndex = uri.indexOf("//", uri.indexOf("://") + 3);
            while (pIndex != -1) {
                StringBuilder sb = new StringBuilder(uri);
                sb.deleteCharAt(pIndex);
                uri = sb.toString();
                // Resumes at the same index, so runs of three or more slashes collapse down to
                // one.
                pIndex = uri.indexOf("//", pIndex);
            }
        }
        return uri;
    }
}
