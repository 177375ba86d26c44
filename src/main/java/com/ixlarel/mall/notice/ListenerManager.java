/*
 * One shared instance keeps listeners in registration order and calls each one synchronously on
 * the thread that broadcasts.
 */
package com.ixlarel.mall.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a notice to every registered listener.
 */
public class ListenerManager {

    private static ListenerManager listenerManager = new ListenerManager();
    private List<IListener> iListenerList = new ArrayList<>();

    public static ListenerManager getInstance() {
        return listenerManager;
    }

    /**
     * Registering the same listener twice means two calls per notice. Unregistering removes one
     * occurrence.
     */
    public void registerListtener(IListener iListener) {
        iListenerList.add(iListener);
    }

    public void unRegisterListener(IListener iListener) {
        iListenerList.remove(iListener);
    }

    public void sendBroadCast(String str) {
        // Iterating over a copy lets a listener unregister itself inside notifyAllActivity without
        // a ConcurrentModificationException.
        for (IListener iListener : new ArrayList<>(iListenerList)) {
            iListener.notifyAllActivity(str);
        }
    }
}
