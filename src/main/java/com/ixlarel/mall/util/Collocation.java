/*
 * Each value is the exact string a listener receives in notifyAllActivity, so the values must stay
 * unique to be told apart.
 */
package com.ixlarel.mall.util;

/**
 * The notices ListenerManager sends.
 */
public class Collocation {

    public static final String NOTICE_INDEX = "notice_index";
    public static final String NOTICE_TA_SUN_ORDER = "notice_ta_sun_order";
    public static final String NOTICE_NEW_SUN_ORDER = "notice_new_sun_order";
    public static final String PERSONAL_CENTER = "personal_center";
    public static final String NOTICE_EXPRESS_DETAILS = "notice_express_details";
    public static final String NOTICE_COUPON_DETAILS = "notice_coupon_details";
}
