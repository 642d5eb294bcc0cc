/*
 * Wraps Glide's shared BitmapPool. getBitmap hands out a bitmap, putBitmap takes it back after
 * use, and clearMemory empties the pool. A bitmap passed to putBitmap may be handed out again or
 * recycled, so callers must stop drawing with it.
 */
package io.galvafen.telnetia.image;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import io.galvafen.telnetia.AppContext;

/**
 * 通过Glide的BitmapPool复用大图，减少内存抖动
 */
public class GGlide {

    /**
     * Looked up from the Glide singleton on every call, using the application context.
     */
    private static BitmapPool pool() {
        return Glide.get(AppContext.me()).getBitmapPool();
    }

    /**
     * 取一张透明的位图：优先复用池中尺寸和格式相同的，没有时新建
     */
    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = pool().get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        return bitmap;
    }

    /**
     * 归还不再使用的位图，池不收的直接回收；null或已回收的跳过
     */
    public static void putBitmap(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            // put returns false when the pool refuses the bitmap. recycle then frees its pixel
            // memory right away.
            if (bitmap != null && !bitmap.isRecycled() && !pool().put(bitmap)) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 清空Glide的内存缓存和位图池（内存缓存只能在主线程清）
     */
    public static void clearMemory() {
        // On the main thread Glide.clearMemory empties both the memory cache and the pool. Any
        // other thread clears only the pool.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(AppContext.me()).clearMemory();
        } else {
            pool().clearMemory();
        }
    }
}
