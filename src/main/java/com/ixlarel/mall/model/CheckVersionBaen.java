/*
 * Holds the version-check answer as four strings. It has getters and no setters, so the fields can
 * only be filled reflectively from JSON keys of the same names.
 */
package com.ixlarel.mall.model;

public class CheckVersionBaen {

    private String site_open;
    private String is_need_update;
    private String is_must;
    private String down_url;

    public String getSite_open() {
        return site_open;
    }

    public String getIs_need_update() {
        return is_need_update;
    }

    public String getIs_must() {
        return is_must;
    }

    public String getDown_url() {
        return down_url;
    }
}
