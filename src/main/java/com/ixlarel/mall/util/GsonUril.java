/*
 * One shared Gson instance turns a JSON string into an object of the given class. Gson returns
 * null for null or empty input.
 */
package com.ixlarel.mall.util;

import com.google.gson.Gson;

public class GsonUril {

    private static GsonUril gsonUril = new GsonUril();
    private Gson gson = new Gson();

    public static GsonUril getInstance() {
        return gsonUril;
    }

    public <T> T toBaen(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
