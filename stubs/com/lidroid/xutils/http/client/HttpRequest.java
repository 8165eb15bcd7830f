// Stand-in for xUtils' HttpRequest: only its HttpMethod enum is used, to tag each API as GET or POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
