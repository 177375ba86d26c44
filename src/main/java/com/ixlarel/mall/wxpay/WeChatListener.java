/*
 * Defines a callback interface whose single no-argument method implementers supply to react when a
 * payment succeeds.
 */
package com.ixlarel.mall.wxpay;

public interface WeChatListener {
    /**
     * 支付成功接口
     */
    public void WeChatPaySuccess();
}
