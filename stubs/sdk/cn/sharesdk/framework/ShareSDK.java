/*
 * Stand-in for ShareSDK's QQ and WeChat sign-in, which no registry serves and which needs those
 * apps: no sign-in page opens. The user's answer on it is ALLOW unless set for the next sign-in.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    public static final int ALLOW = 0;
    public static final int DENY = 1;
    public static final int CANCEL = 2;

    private static Map<String, Platform> platforms = new HashMap<>();
    static int answer = ALLOW;

    /** What the user does on the next sign-in page. */
    public static void setAnswer(int nextAnswer) {
        answer = nextAnswer;
    }

    public static Platform getPlatform(String name) {
        if (!platforms.containsKey(name)) {
            platforms.put(name, new Platform(name));
        }
        return platforms.get(name);
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
