// Stand-in for the Youzan shop SDK (not served by Maven Central): a shop page asks the app for a
// login (needLogin) or tells it the login is no longer valid.
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent {

    public abstract void call(Context context, boolean needLogin);
}
