package com.ixlarel.mall.notice;

/**
 * A screen that wants the app's notices (util.Collocation) registers with ListenerManager.
 */
public interface IListener {

    void notifyAllActivity(String str);
}
