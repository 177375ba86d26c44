/*
 * Stand-in for the Alibaba trade SDK, which no registry serves: it holds nothing, so there is
 * nothing to release.
 */
package com.alibaba.baichuan.android.trade;

public class AlibcTradeSDK {

    public static void destory() {
    }
}
