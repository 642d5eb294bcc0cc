package io.galvafen.library.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存管理
 * Strings kept in memory for the life of the process.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<String, String> cache = new HashMap<String, String>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cached string, or null when nothing is cached under the key.
     */
    public synchronized String getString(String key) {
        return cache.get(key);
    }

    public synchronized void put(String key, String value) {
        cache.put(key, value);
    }
}
