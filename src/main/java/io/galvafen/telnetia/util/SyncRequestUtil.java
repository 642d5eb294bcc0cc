/*
 * Lazily creates one SyncHttpClient on the first call and returns that same instance afterwards.
 */
package io.galvafen.telnetia.util;

import com.loopj.android.http.SyncHttpClient;

public class SyncRequestUtil {

    private static SyncHttpClient syncHttpClient = null;

    public static SyncHttpClient getInstance() {
        if (syncHttpClient == null) {
            syncHttpClient = new SyncHttpClient();
        }
        return syncHttpClient;
    }
}
