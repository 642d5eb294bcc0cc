/*
 * Wraps Glide, using the application context, to show images in an ImageView or hand back Bitmaps
 * through OnLoadCallback. Every method except downloadSync first runs the URI through
 * ImageUri.parse, so template ids and bundled assets load locally. Callback loads report failure
 * with null, except the user-photo load, which passes the error drawable as a bitmap. The
 * user-photo load also shrinks its target by a device-year factor, decodes as RGB_565 and rotates
 * the result. downloadSync blocks the calling thread while Glide fetches the file into its cache.
 */
package io.galvafen.telnetia.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.util.data.MyImageUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;

public class PhotoLoader {

    private static final Logger logger = LoggerFactory.getLogger(PhotoLoader.class);

    /**
     * DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk.
     */
    public static void display(String uri, final ImageView imageView) {
        Glide.with(AppContext.me())
                .load(ImageUri.parse(uri))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void display(String uri, int def, ImageView imageView) {
        Glide.with(AppContext.me())
                .load(ImageUri.parse(uri))
                .placeholder(def)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * RESULT caches only the resized output, not the source. The def resource serves as both the
     * placeholder and the error image.
     */
    public static void displayNoCacheRes(String uri, int def, ImageView imageView) {
        Glide.with(AppContext.me())
                .load(ImageUri.parse(uri))
                .error(def)
                .placeholder(def)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    public static void displayNoCacheRes(String uri, int def, float rotate, ImageView imageView) {
        Glide.with(AppContext.me())
                .load(ImageUri.parse(uri))
                .error(def)
                .placeholder(def)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
        // The rotation is applied to the view, not the bitmap, and is set right away rather than
        // when the load completes. The view is reset to 0 whenever
        // TemplateUtils.checkUserPhotoExists reports false for the raw uri, which clears any angle
        // left by an earlier call on the same view.
        imageView.setRotation((!TemplateUtils.checkUserPhotoExists(uri))?0:rotate);
    }

    /**
     * load image by Uri
     */
    public static void load(String uri, final ImageView imageView) {
        // The layout params width and height become the decode size; a non-positive one
        // (match-parent or wrap-content) decodes at the original size.
        int width = imageView.getLayoutParams().width;
        int height = imageView.getLayoutParams().height;
        load(ImageUri.parse(uri),
                width > 0 ? width : Target.SIZE_ORIGINAL, height > 0 ? height : Target.SIZE_ORIGINAL, new OnLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
    }

    /**
     * Receives the decoded bitmap, or whatever the chosen load delivers on failure.
     */
    public interface OnLoadCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * The width and height become the SimpleTarget size. fitCenter scales the image to fit inside
     * that box while keeping its aspect ratio. A failed load calls back with null, so callbacks
     * must handle null.
     */
    public static void load(String uri, final int width, final int height, final OnLoadCallback callback) {
        Glide.with(AppContext.me())
                .load(ImageUri.parse(uri))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        if (callback != null)
                            callback.onLoaded(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (callback != null)
                            callback.onLoaded(null);
                    }
                });
    }

    /**
     * 加载用户照片
     */
    public static void load(final String uri, final int width, final int height, final float rotate, final OnLoadCallback callback) {

        // The requested size is scaled by device year: up to 2011 by 0.4, 2012 by 0.5, 2013 by
        // 0.52, later by 0.54. Example: a 1000x800 request on a 2012 device becomes a 500x400
        // target, with casts truncating fractions.
        final float scaleFactor;
        int deviceYear = AppContext.me().getDeviceYear();
        if (deviceYear<=2011){
            scaleFactor = 0.4f;
        }else if (deviceYear<=2012){
            scaleFactor = 0.5f;
        }else if (deviceYear<=2013){
            scaleFactor = 0.52f;
        }else {
            scaleFactor = 0.54f;
        }
        logger.d("load scale:"+scaleFactor);
        // The Glide request is built inside a Runnable posted to AppContext.handler(). It
        // therefore starts when that handler runs the task, not on the caller's thread.
        AppContext.handler().post(new Runnable() {
            @Override
            public void run() {
                Glide.with(AppContext.me())
                        .load(ImageUri.parse(uri))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .imageDecoder(new StreamBitmapDecoder(AppContext.me(), DecodeFormat.PREFER_RGB_565))
                        .error(R.drawable.ic_default_pic)
                        .fitCenter()
                        .into(new SimpleTarget<Bitmap>((int) (width * scaleFactor), (int) (height * scaleFactor)) {
                            @Override
                            public void onResourceReady(Bitmap _bitmap, GlideAnimation anim) {
                                Bitmap bm = _bitmap;
                                // A non-zero angle produces a new bitmap through a rotation matrix
                                // with filtering. At 90 or 270 degrees its width and height are
                                // swapped compared with the decoded one.
                                if (rotate !=0){
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(rotate);
                                    bm = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, true);
                                }
                                if (callback != null)
                                    callback.onLoaded(bm);

                                logger.d("UserPhoto onResourceReady");
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // Instead of null, the callback gets the ic_default_pic error
                                // drawable converted by MyImageUtils.drawableToBitmap.
                                if (callback != null)
                                    callback.onLoaded(MyImageUtils.drawableToBitmap(errorDrawable));
                                logger.d("UserPhoto onLoadFailed");
                            }
                        });
            }
        });
    }

    public static void downloadSync(String uri) {
        // Only filter is applied, not parse, so imageid URIs are not resolved. The asset check
        // hashes the same filtered string that parse would, so assets found there are skipped
        // rather than fetched.
        uri = ImageUri.filter(uri);
        if (ImageUri.isExistInAssets(uri)) {
            logger.v("skip download image cause exists in assets.");
        } else {
            logger.v("download image sync:" + uri);
            // Integer.MIN_VALUE is Glide's original-size marker, so the file is cached unresized.
            // get() blocks until the download finishes. Any exception is logged and swallowed, so
            // the caller cannot tell success from failure.
            FutureTarget<File> futureTarget = Glide.with(AppContext.me()).load(uri).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
            try {
                futureTarget.get();
            } catch (Exception e) {
                logger.v("failed to download image sync:" + uri, e);
            }
        }
    }

    /**
     * load image by Uri
     */
    public static void load(String uri, int placeholder, final OnLoadCallback callback) {
        Glide.with(AppContext.me())
                .load(ImageUri.parse(uri))
                .asBitmap()
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        if (callback != null)
                            callback.onLoaded(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (callback != null)
                            callback.onLoaded(null);
                    }
                });
    }
}
