/*
 * Generic envelope: T is the payload type, so getObject() returns the parsed object directly; code
 * is text, so success checks compare it with "1".
 */
package com.brasavel.capsule.bean;

/**
 * Server reply envelope: {"code":"1","message":...,"object":...}. Code "1" means success.
 */
public class ReturnBean<T> {

    private String code;
    private String message;
    private T object;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }

}
