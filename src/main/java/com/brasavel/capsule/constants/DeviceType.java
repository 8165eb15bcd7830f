package com.brasavel.capsule.constants;

public class DeviceType {
    public final static String DEVICE_TYPE_CANDY1 = "1";
    public final static String DEVICE_TYPE_K1 = "2";
    public final static String DEVICE_TYPE_CANDY2 = "3";
    public final static String DEVICE_TYPE_K2 = "4";
    public final static String DEVICE_TYPE_K2C = "6";
    public final static String DEVICE_TYPE_K1_WIFI = "8";
    public final static String DEVICE_TYPE_CANDY2C = "9";
    public final static String DEVICE_TYPE_STUDENTCARD = "11";
    public final static String DEVICE_TYPE_K5 = "15";
    public final static String DEVICE_TYPE_Q50 = "16";
    public final static String DEVICE_TYPE_K6 = "17";
    public final static String DEVICE_TYPE_K7 = "18";
    public final static String DEVICE_TYPE_K5S = "19";

    public final static String DEVICE_TYPE_K8C = "21";

    public final static String DEVICE_TYPE_K10 = "23";

    public final static String DEVICE_TYPE_K8W = "35";

    public final static String DEVICE_TYPE_K11 = "41";

    public final static String DEVICE_TYPE_K15 = "42";

    public final static String DEVICE_TYPE_K10_PRO = "34";

    /**
     * Checks membership in a comma-joined list by searching for deviceType between commas. The
     * commas stop "2" from matching inside "21" and "5" inside "15", and an empty type finds no
     * ",,". A null deviceType becomes ",null," and returns false. K5S, K8W, K11, K15 and K10_PRO
     * are not in this list.
     */
    public static boolean isSupportDevice(String deviceType) {
        return ("," + DEVICE_TYPE_CANDY1 + "," + DEVICE_TYPE_K1 + "," + DEVICE_TYPE_CANDY2
                + "," + DEVICE_TYPE_K2 + "," + DEVICE_TYPE_K2C + "," + DEVICE_TYPE_K1_WIFI
                + "," + DEVICE_TYPE_CANDY2C + "," + DEVICE_TYPE_STUDENTCARD
                + "," + DEVICE_TYPE_K5 + "," + DEVICE_TYPE_Q50 + "," + DEVICE_TYPE_K6
                + "," + DEVICE_TYPE_K7 + "," + DEVICE_TYPE_K8C + "," + DEVICE_TYPE_K10 + ",").indexOf("," + deviceType + ",") >= 0;
    }
}
