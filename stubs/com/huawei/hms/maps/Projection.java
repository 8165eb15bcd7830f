// Stand-in for Huawei Map Kit's Projection: converts between points and view pixels with the
// Web Mercator projection, the camera target sitting at the centre of the view.
package com.huawei.hms.maps;

import android.graphics.Point;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng mTarget;
    private final int mWidth;
    private final int mHeight;
    /** Width of the whole world in pixels at the camera's zoom. */
    private final double mWorld;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        mTarget = target;
        mWidth = width;
        mHeight = height;
        mWorld = 256d * density * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = x(latLng.longitude) - x(mTarget.longitude) + mWidth / 2d;
        double y = y(latLng.latitude) - y(mTarget.latitude) + mHeight / 2d;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = x(mTarget.longitude) + point.x - mWidth / 2d;
        double y = y(mTarget.latitude) + point.y - mHeight / 2d;
        double lng = x / mWorld * 360d - 180d;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorld))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, mHeight)),
                fromScreenLocation(new Point(mWidth, mHeight)),
                fromScreenLocation(new Point(0, 0)),
                fromScreenLocation(new Point(mWidth, 0)));
    }

    private double x(double longitude) {
        return (longitude + 180d) / 360d * mWorld;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5d - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorld;
    }
}
