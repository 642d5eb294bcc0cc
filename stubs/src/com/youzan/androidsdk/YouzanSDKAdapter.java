// Stand-in for the Youzan shop SDK (not served by Maven Central): the kind of web view a shop page
// is shown in, chosen when the SDK is initialised. The shop's pages are served from its maker's
// hosts and are not rebuilt here.
package com.youzan.androidsdk;

public abstract class YouzanSDKAdapter {
}
