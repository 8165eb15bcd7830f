/*
 * Single string with no setter, so it stays null unless filled reflectively.
 */
package com.brasavel.capsule.bean;

/**
 * The watch's bind code (GET_QR_CODE_2), the text that its QR image holds.
 */
public class QRCodeInfo {

    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }
}
