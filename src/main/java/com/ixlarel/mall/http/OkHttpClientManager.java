/*
 * Declares an empty public class in this package, holding no fields, constructors or methods.
 */
package com.ixlarel.mall.http;

public class OkHttpClientManager {
}
