/*
 * Stand-in for a ShareSDK sign-in platform (see ShareSDK): signing in gives the user of that
 * platform's app on this device, whose id stays the same from one sign-in to the next.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;

    private String name;
    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb();

    Platform(String name) {
        this.name = name;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db = new PlatformDb();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    private void signIn(int action) {
        int answer = ShareSDK.answer;
        ShareSDK.answer = ShareSDK.ALLOW;
        if (answer == ShareSDK.DENY) {
            listener.onError(this, action, new Throwable(name + " sign-in refused"));
        } else if (answer == ShareSDK.CANCEL) {
            listener.onCancel(this, action);
        } else {
            db = new PlatformDb(name.toLowerCase() + "_open_id", name + "用户", "");
            listener.onComplete(this, action, new HashMap<String, Object>());
        }
    }
}
