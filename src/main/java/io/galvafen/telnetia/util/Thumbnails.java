/*
 * Loads image thumbnails sized for a view. decodeSampledBitmap and getThumbPic first decode only
 * the bounds, pick an inSampleSize with calculateInSampleSize, and then decode again at the
 * reduced size; getThumbPic uses the image's embedded EXIF thumbnail instead of the full file.
 * displayImage hands loading to Glide. displayImageOld decodes on a TaskUtil background task,
 * caches bitmaps by path in an LRU cache, and posts a result only if the view still shows the same
 * path.
 */
package io.galvafen.telnetia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.Future;

public class Thumbnails {
    private static final Logger LOG = LoggerFactory.getLogger(Thumbnails.class);
    /**
     * The limit is in bytes, because sizeOf reports each bitmap's byte size: 20 * 1024 * 1024 =
     * 20,971,520.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(20 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return 0;
            } else {
                // getByteCount needs API 12; older versions use rowBytes times height, e.g.
                // 180×180 ARGB_8888 gives 720 × 180 = 129,600. Null or recycled bitmaps count as
                // zero.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ?
                        bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
            }
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // Runs on eviction, replacement and evictAll; the removed bitmap is not recycled here,
            // and only a delayed GC is requested.
            RecycleUtil.delayedSystemGC();
            LOG.d("entryRemoved:" + key + " sizeOf:" + sizeOf(key, oldValue));
        }
    };

    public static void clear() {
        CACHE.evictAll();
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (options == null) {
            return 1;
        }

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Sampling follows the shorter side. E.g. a 4000×3000 image with a 180×180 target gives
        // round(3000/180) = 17, which BitmapFactory rounds down to 16. A failed bounds pass leaves
        // the sizes at -1, which gives 1, and a round to 0 is treated as 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and returns null, so no pixel memory is
        // allocated for the full image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inScaled = true;

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Only the bounds pass runs; an unreadable file leaves width and height at -1, and those
     * values are returned as they are.
     */
    public static ImageSize decodeImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;

        ImageSize imageSize = new ImageSize();
        imageSize.width = options.outWidth;
        imageSize.height = options.outHeight;
        return imageSize;
    }

    /**
     * 显示大图时获取预览小图
     *
     * @param path 文件路径
     * @param reqWidth
     * @param reqHeight
     */
    public static Bitmap getThumbPic(String path, int reqWidth, int reqHeight) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            LOG.e("failed to get when ExifInterface when getThumbPic", e);
        }
        if (exifInterface == null) {
            return null;
        }
        // Null when the file has no embedded thumbnail; displayImageOld then falls back to
        // decoding the file itself.
        byte[] data = exifInterface.getThumbnail();

        if (data == null) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inScaled = true;

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static void displayImage(Context context, String path, ImageView imageView) {
        // Loads from a file URI built by prefixing the path, crops to fill the view, and shows the
        // default picture until the load finishes; CACHE is not used here.
        Glide.with(context)
                .load("file://"+path)
                .centerCrop()
                .placeholder(R.drawable.ic_default_pic)
                .into(imageView);
    }


    /**
     * Posts to AppContext.handler(). The tag check is repeated there because the view may have
     * been rebound to another path between the background decode and this post.
     */
    private static void postMainHandler(final ImageView imageView, final Bitmap bitmap, final String path) {
        AppContext.me();
        AppContext.handler().post(new Runnable() {
            @Override
            public void run() {
                final String pathNow = (String) imageView.getTag(R.string.tag_image_path);
                if (StringUtils.equals(pathNow, path)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Synchronized on the class so that tag writes and cancellations from concurrent callers do
     * not interleave. Each call overwrites the path tag, which makes older tasks skip their work
     * or drop their result.
     */
    public static synchronized void displayImageOld(final String path, final ImageView imageView) {
        imageView.setTag(R.string.tag_image_path, path);
        Future future = (Future) imageView.getTag(R.string.tag_image_future);
        // A task that is already running may still finish; the path checks then keep its bitmap
        // off the view.
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
        }

        // The placeholder is set only on a cache miss, so a cached path keeps the current drawable
        // until the post arrives.
        if (CACHE.get(path) == null) {
            imageView.setImageResource(R.drawable.ic_default_pic);
        }
        future = TaskUtil.submit(new Runnable() {
            @Override
            public void run() {
                final String pathNow = (String) imageView.getTag(R.string.tag_image_path);

                if (StringUtils.equals(pathNow, path)) {
                    Bitmap bitmap = CACHE.get(path);
                    if (bitmap == null || bitmap.isRecycled()) {
                        int width = imageView.getMeasuredWidth();
                        int height = imageView.getMeasuredHeight();
                        // Measured size is zero before the first layout, so a 180×180 target is
                        // used in that case.
                        if (width <= 0 || height <= 0) {
                            width = 180;
                            height = 180;
                        }

                        bitmap = getThumbPic(path, width, height);
                        if (bitmap == null) {
                            bitmap = decodeSampledBitmap(path, width, height);
                        }

                        // Cached by path only, so a later call for the same path reuses this
                        // bitmap whatever its target size.
                        CACHE.put(path, bitmap);
                    }

                    // Read again after the decode; if the view was rebound meanwhile, the bitmap
                    // stays only in the cache.
                    final String pathNow1 = (String) imageView.getTag(R.string.tag_image_path);
                    if (StringUtils.equals(pathNow1, path)) {
                        postMainHandler(imageView, bitmap, path);
                    }
                }
            }
        });
        // Stored so that the next call on this view can cancel this task.
        imageView.setTag(R.string.tag_image_future, future);
    }

    public static class ImageSize {
        public int width;
        public int height;
    }
}
