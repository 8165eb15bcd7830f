/*
 * Read-only server settings, all held as text, port included, so callers convert the port
 * themselves; channel and channel_sms are separate values with no logic here.
 */
package com.brasavel.capsule.bean;

/**
 * Server address a watch must be pointed at by SMS (server/get.json).
 */
public class UrlBean {

    private String ip;
    private String port;
    private String channel;
    private String channel_sms;
    private String devicetype;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannel_sms() {
        return channel_sms;
    }

    public String getDevicetype() {
        return devicetype;
    }

}
