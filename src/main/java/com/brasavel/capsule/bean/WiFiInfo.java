/*
 * Describes one Wi-Fi network, built either from an Android scan result or from explicit values.
 * Networks are identified by SSID and ordered by signal strength. Sorting a list puts the
 * strongest signal first. Because equals and hashCode both use the SSID, networks with the same
 * SSID collapse into one entry in hash sets even when their MACs differ. info() turns the bean
 * into JSON through the shared JsonUtil helper.
 */
package com.brasavel.capsule.bean;

import android.net.wifi.ScanResult;

import com.brasavel.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class WiFiInfo implements Serializable, Comparable<WiFiInfo> {

    private static final long serialVersionUID = 3285610389356325520L;

    private long wifiId;

    private String mac;

    private String ssid;

    private String password;

    private boolean open = true;

    private int signalLevel;

    public final static String WIFI_AUTH_OPEN = "";
    /**
     * 漫游开放网络 了解到 漫游的意义。 所谓的漫游，其实就是“无线区域”的一种服务，能提供让接入点（AP）能在各网段之间移转时，不需要重新认证，
     */
    public final static String WIFI_AUTH_ROAM = "[ESS]";

    public WiFiInfo() {
    }

    /**
     * Marks the network open only when the trimmed capabilities text is empty or exactly "[ESS]".
     * Any other security tag, such as a WPA entry, makes it closed.
     */
    public WiFiInfo(ScanResult sr) {
        this.mac = sr.BSSID;
        this.signalLevel = sr.level;
        this.ssid = sr.SSID;
        String capabilities = sr.capabilities.trim();
        if (null != capabilities && (capabilities.equals(WIFI_AUTH_OPEN) || capabilities.equals(WIFI_AUTH_ROAM))) {
            this.open = true;
        } else {
            this.open = false;
        }
    }

    public WiFiInfo(String mac, int signalLevel, String ssid, boolean open) {
        this.mac = mac;
        this.signalLevel = signalLevel;
        this.ssid = ssid;
        this.open = open;
    }

    public long getWifiId() {
        return wifiId;
    }

    public void setWifiId(long wifiId) {
        this.wifiId = wifiId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    @Override
    public int compareTo(WiFiInfo another) {
        // Sorts in descending order of level. For levels -40 and -70 this returns -70 - (-40) =
        // -30, so the -40 network sorts first.
        return another.signalLevel - this.signalLevel;
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        return o instanceof WiFiInfo && ((WiFiInfo) o).getSsid().equals(this.getSsid());
    }

    @Override
    public int hashCode() {
        return this.ssid == null ? 0 : this.ssid.hashCode();
    }

    /**
     * Any failure in the conversion is swallowed, and the empty object created first is returned
     * instead.
     */
    public JSONObject info() {
        JSONObject obj = new JSONObject();
        try {
            obj = JsonUtil.fromObject(this);
        } catch (Exception e) {
        }
        return obj;
    }
}
