package com.ixlarel.mall.model;

/**
 * The answer of a plan application: info.ok "true", or a message.
 */
public class AlimmInfoBean {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String ok;
        private String message;

        public String getOk() {
            return ok;
        }

        public String getMessage() {
            return message;
        }
    }
}
