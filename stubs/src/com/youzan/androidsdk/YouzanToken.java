// Stand-in for the Youzan shop SDK (not served by Maven Central): the shop session that the app's
// backend hands out at login (access token and the shop's cookie).
package com.youzan.androidsdk;

public class YouzanToken {

    String accessToken;
    String cookieKey;
    String cookieValue;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCookieKey(String cookieKey) {
        this.cookieKey = cookieKey;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }
}
