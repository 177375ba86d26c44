/*
 * Stand-in for ShareSDK's store of the signed-in user (see ShareSDK).
 */
package cn.sharesdk.framework;

/**
 * User id, name and icon; the empty constructor leaves them null.
 */
public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;

    PlatformDb() {
    }

    PlatformDb(String userId, String userName, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
