package io.galvafen.library.core.event;

import com.squareup.otto.Bus;

/**
 * 全局事件总线
 * One Otto bus for the whole app. It enforces the main thread, so callers on worker threads post
 * through the main handler (as UploadHelper and UserPhotoService do).
 */
public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
