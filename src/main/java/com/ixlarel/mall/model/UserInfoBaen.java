/*
 * Declares no fields, so JSON read into it keeps no values.
 */
package com.ixlarel.mall.model;

public class UserInfoBaen {
}
