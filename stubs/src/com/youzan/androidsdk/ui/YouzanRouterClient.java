// Stand-in for the Youzan shop SDK (not served by Maven Central): decides, for each page a
// YouzanHybrid is about to load, whether the app handles it instead (true) or it loads (false).
package com.youzan.androidsdk.ui;

import android.content.Context;

public abstract class YouzanRouterClient {

    public abstract boolean shouldOverridePageLoading(Context context, PageRequest pageRequest);
}
