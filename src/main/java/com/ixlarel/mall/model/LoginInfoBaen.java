/*
 * Login answer holding the user id and the token pair. expires_in stays a string, so callers parse
 * it before treating it as a number.
 */
package com.ixlarel.mall.model;

public class LoginInfoBaen {

    private String id;
    private String access_token;
    private String refresh_token;
    private String expires_in;

    public String getId() {
        return id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getExpires_in() {
        return expires_in;
    }
}
