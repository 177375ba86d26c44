package com.ixlarel.mall.http;

/**
 * The answer of a request: the body, the server's refusal with its code, or no answer at all.
 */
public interface RequstStringListener {

    void requestSuccess(String result);

    void requestError(String e);

    void error(String error, String code);
}
