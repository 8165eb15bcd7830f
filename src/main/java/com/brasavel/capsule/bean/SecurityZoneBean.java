/*
 * Safety-zone record in which only barrierId has a setter. isHome decides whether a zone is the
 * home zone by comparing its name with the localized preset string, so the answer depends on the
 * language the app runs in.
 */
package com.brasavel.capsule.bean;

import android.content.Context;
import com.brasavel.capsule.R;
import java.io.Serializable;

/**
 * A safety zone (barrier/list.json): centre, radius in metres, active hours and weekdays
 * (seven characters, "1" per active day), and whether it is on.
 */
public class SecurityZoneBean implements Serializable {

    private String barrierId;
    private String railName;
    private String address;
    private double latitude;
    private double longitude;
    private double radius;
    private String startHours;
    private String endHours;
    private String weekTime;
    private boolean status;

    public String getBarrierId() {
        return barrierId;
    }

    public void setBarrierId(String barrierId) {
        this.barrierId = barrierId;
    }

    public String getRailName() {
        return railName;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public String getStartHours() {
        return startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public String getWeekTime() {
        return weekTime;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * Instance form of the static check, passing this zone's railName.
     */
    public boolean isHome(Context context) {
        return isHome(context, railName);
    }

    /**
     * True when the zone name is the preset "home" name.
     */
    public static boolean isHome(Context context, String name) {
        // The resource string is the receiver, so a null name returns false instead of throwing;
        // the comparison is exact, so a name differing in case or spacing does not match.
        return context.getString(R.string.sec_home).equals(name);
    }

}
