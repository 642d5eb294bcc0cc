// Stand-in for the Youzan shop SDK (not served by Maven Central): shop pages in a YouzanBrowser.
package com.youzan.androidsdk.basic;

import com.youzan.androidsdk.YouzanSDKAdapter;

public class YouzanBasicSDKAdapter extends YouzanSDKAdapter {
}
