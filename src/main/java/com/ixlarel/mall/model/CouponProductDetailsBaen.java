/*
 * Read-only holder for one coupon product. Every value, prices and counts included, is kept as a
 * string. With no setters or constructor, the fields can only be filled reflectively, such as by
 * Gson through GsonUril, whose default mapping needs each field name to equal its JSON key. XzInfo
 * carries the apply details, and Params, declared beside it, holds the two ids inside them. Any
 * value or object missing from the JSON stays null.
 */
package com.ixlarel.mall.model;

import java.util.List;

/**
 * A station coupon product as STATIONMASTER_PRODUCT_DETAILS gives it. xz_info tells whether the
 * plan must be applied for, and how.
 */
public class CouponProductDetailsBaen {

    private String title;
    private String price;
    private String c_price;
    private String volume;
    private String commission;
    /**
     * The quan_ values describe the coupon. Because they are strings, a caller parses them before
     * any arithmetic and allows for null when a key is absent.
     */
    private String quan_price;
    private String quan_surplus;
    private String quan_total;
    private String quan_link;
    private String is_collection;
    private String dl_url;
    private String desc1;
    private String desc;
    private String pic;
    /**
     * Null, not an empty list, when the JSON has no picarr key.
     */
    private List<String> picarr;
    private XzInfo xz_info;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getC_price() {
        return c_price;
    }

    public String getVolume() {
        return volume;
    }

    public String getCommission() {
        return commission;
    }

    public String getQuan_price() {
        return quan_price;
    }

    public String getQuan_surplus() {
        return quan_surplus;
    }

    public String getQuan_total() {
        return quan_total;
    }

    public String getQuan_link() {
        return quan_link;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public String getDl_url() {
        return dl_url;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    public List<String> getPicarr() {
        return picarr;
    }

    public XzInfo getXz_info() {
        return xz_info;
    }

    public static class XzInfo {
        private String need_apply;
        private String apply_url;
        private String apply_reason;
        private String goods_kouling;
        private Params params;

        public String getNeed_apply() {
            return need_apply;
        }

        public String getApply_url() {
            return apply_url;
        }

        public String getApply_reason() {
            return apply_reason;
        }

        public String getGoods_kouling() {
            return goods_kouling;
        }

        public Params getParams() {
            return params;
        }
    }

    /**
     * Although XzInfo holds one, Params is a sibling nested class, so it is named
     * CouponProductDetailsBaen.Params.
     */
    public static class Params {
        private String campId;
        private String keeperid;

        public String getCampId() {
            return campId;
        }

        public String getKeeperid() {
            return keeperid;
        }
    }
}
