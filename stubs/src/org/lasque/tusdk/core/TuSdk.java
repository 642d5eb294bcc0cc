// Stand-in for the TuSdk camera and filter SDK (not served by Maven Central). It has no filters
// and needs no key: the filter manager is ready at once, with none.
package org.lasque.tusdk.core;

import android.content.Context;

import org.lasque.tusdk.core.seles.tusdk.FilterManager;

public class TuSdk {

    private static FilterManager filterManager;

    /**
     * The stand-in writes no log of its own.
     */
    public static void enableDebugLog(boolean enable) {
    }

    /**
     * The app's R class, where the SDK would look up its bundled resources; the stand-in has none.
     */
    public static void setResourcePackageClazz(Class<?> clazz) {
    }

    public static void init(Context context, String appKey) {
        filterManager = new FilterManager();
    }

    /**
     * Tells the delegate once the filter manager is ready; it is ready as soon as init has run.
     */
    public static void checkFilterManager(FilterManager.FilterManagerDelegate delegate) {
        if (filterManager != null) {
            delegate.onFilterManagerInited(filterManager);
        }
    }
}
