// Stand-in for xUtils' HttpUtils: only holds the settings the app configures; requests go through OkHttp.
package com.lidroid.xutils;

public class HttpUtils {

    private int timeout;
    private long currentCacheExpiry;
    private long defaultCacheExpiry;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.currentCacheExpiry = expiry;
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        this.defaultCacheExpiry = expiry;
        return this;
    }
}
