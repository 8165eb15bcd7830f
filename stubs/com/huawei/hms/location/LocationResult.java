// Stand-in for Huawei Location Kit's LocationResult: the fixes of one location report.
package com.huawei.hms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> mLocations;

    public LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    /** The newest fix, or null if there is none. */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
