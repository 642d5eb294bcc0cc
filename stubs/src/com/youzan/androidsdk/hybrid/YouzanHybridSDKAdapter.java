// Stand-in for the Youzan shop SDK (not served by Maven Central): shop pages in a YouzanHybrid.
package com.youzan.androidsdk.hybrid;

import com.youzan.androidsdk.YouzanSDKAdapter;

public class YouzanHybridSDKAdapter extends YouzanSDKAdapter {
}
