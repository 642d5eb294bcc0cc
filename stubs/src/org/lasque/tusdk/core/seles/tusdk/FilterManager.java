// Stand-in for the TuSdk camera and filter SDK (not served by Maven Central): the filter manager,
// which holds no filters here.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterManager {

    public interface FilterManagerDelegate {
        void onFilterManagerInited(FilterManager manager);
    }
}
