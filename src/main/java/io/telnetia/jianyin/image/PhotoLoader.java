/*
 * Loads images into ImageViews with Glide, through the application context. Every URI first goes
 * through ImageUri.parse, which removes extra "//" after the scheme and, for http URIs, uses a
 * bundled asset under images/<hashCode> when one exists.
 */
package io.telnetia.jianyin.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.AppContext;

/**
 * 图片显示库
 *
 */

public class PhotoLoader {
    private static final Logger logger = LoggerFactory.getLogger(PhotoLoader.class);

    /**
     * Display glide.
     *
     * @param uri   the uri
     * @param image the image
     */
    public static void display(String uri,
                               ImageView image) {
        // An empty URI becomes null here, and Glide then gets null as its source.
        String loadUri = ImageUri.parse(uri);
        Glide.with(AppContext.me()).
                load(loadUri).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
    }

    public static void displayNoCacheRes(String uri,int res,ImageView image){
        String loadUri = ImageUri.parse(uri);
        // The res drawable shows while loading and also on failure. RESULT puts only the final
        // transformed image in the disk cache, not the source data.
        Glide.with(AppContext.me())
                .load(loadUri)
                .error(res)
                .placeholder(res)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(image);
    }

}
