/*
 * Mutable position row with a setter per field and no logic, so the same object serves parsed
 * replies and table rows.
 */
package com.brasavel.capsule.bean;

/**
 * One reported position of a holder (position/list.json), cached in the "position" table.
 * locationMode "0" and "1" are the two fix kinds shown by the history screen.
 */
public class HolderPositionDto {

    /**
     * Spelled holderID here while HolderBean uses holderId, so mapping code must use the name each
     * class declares.
     */
    private long holderID;
    /**
     * Coordinates default to 0.0, which is itself a valid point, so an unset position cannot be
     * told from one at 0,0.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String date;
    private int electric;
    /**
     * Kept as text, so compare it with "0" and "1", not with the numbers.
     */
    private String locationMode;
    private double radius;

    public long getHolderID() {
        return holderID;
    }

    public void setHolderID(long holderID) {
        this.holderID = holderID;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public String getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(String locationMode) {
        this.locationMode = locationMode;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

}
