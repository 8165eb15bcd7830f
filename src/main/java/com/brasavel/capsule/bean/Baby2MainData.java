/*
 * Steps and rank are read directly through getters, while the position fields have no getters and
 * leave only through convertToHolderPosition.
 */
package com.brasavel.capsule.bean;

/**
 * Home screen data (home/get): the latest fix plus today's steps and step rank.
 */
public class Baby2MainData {

    private long holderId;
    private double latitude;
    private double longitude;
    private int stepValue;
    private int rank;
    private String address;
    private String date;
    private int electric;
    private String locationMode;
    private double radius;

    public long getHolderId() {
        return holderId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getStepValue() {
        return stepValue;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Each call builds a new dto from the current fields; any field the reply left out stays 0 or
     * null in the copy.
     */
    public HolderPositionDto convertToHolderPosition() {
        HolderPositionDto dto = new HolderPositionDto();
        dto.setHolderID(holderId);
        dto.setLatitude(latitude);
        dto.setLongitude(longitude);
        dto.setAddress(address);
        dto.setDate(date);
        dto.setElectric(electric);
        dto.setLocationMode(locationMode);
        dto.setRadius(radius);
        return dto;
    }

}
