// Stand-in for xUtils' HttpException: a checked exception carrying a message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
