/*
 * Every endpoint is BASE_URL followed by a path, so the base must end with a slash.
 */
package com.ixlarel.mall.http;

/**
 * The server's addresses, all on one base address. The system property mall.server sets it; the
 * default is the stub server on this machine.
 */
public class RequestUrl {

    /**
     * Read once, when the class is initialised. Each constant below is concatenated at that moment
     * too, so setting mall.server afterwards changes none of them.
     */
    public static final String BASE_URL = System.getProperty("mall.server", "http://127.0.0.1:18080/");

    public static final String CHECK_VERSION = BASE_URL + "app/check_version";
    public static final String CHECK_SERVICE = BASE_URL + "app/check_service";
    public static final String IMG_SERVICE = BASE_URL + "app/img_service";
    public static final String LOGIN_URL = BASE_URL + "user/login";
    public static final String OUTH_LOGIN = BASE_URL + "user/outh_login";
    public static final String BIND_PHONE = BASE_URL + "user/bind_phone";
    public static final String REGISTER_URL = BASE_URL + "user/register";
    public static final String FORGET_PWD_URL = BASE_URL + "user/forget_pwd";
    public static final String STATIONMASTER_PRODUCT_DETAILS = BASE_URL + "stationmaster/product_details";
    public static final String STATIONMASTER_UPDATE_DX_PLAN = BASE_URL + "stationmaster/update_dx_plan";
    public static final String SC = BASE_URL + "collection/add";
    public static final String CANCEL_SC = BASE_URL + "collection/cancel";
    /**
     * The page AlimmLoginWebViewActivity opens; that screen watches the cookies set there for
     * _tb_token_.
     */
    public static final String ALIMM_LOGIN = BASE_URL + "alimm/login";
}
