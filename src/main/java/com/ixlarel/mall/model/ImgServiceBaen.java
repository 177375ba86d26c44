/*
 * Two image path strings read from JSON, exposed through getters only.
 */
package com.ixlarel.mall.model;

public class ImgServiceBaen {

    private String path;
    private String path2;

    public String getPath() {
        return path;
    }

    public String getPath2() {
        return path2;
    }
}
