package com.ixlarel.mall.http;

/**
 * For requests made with the stored login: told when that login has expired or was refused.
 */
public interface RequstStringByLoginListener extends RequstStringListener {

    void expireRefreshToKen();
}
