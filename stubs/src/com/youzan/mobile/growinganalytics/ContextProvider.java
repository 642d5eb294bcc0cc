// Stand-in for the Youzan shop SDK's analytics part (not served by Maven Central): holds the
// application context that YouzanSDK.init was given.
package com.youzan.mobile.growinganalytics;

import android.content.Context;

public class ContextProvider {

    public static Context context;
}
