// Stand-in for the ShareSDK sign-in/share SDK (not served by Maven Central): the account a
// platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;

    void put(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
