// Stand-in for Google Maps' GoogleMap. The map is drawn by Google Play services, which is absent,
// so nothing is drawn: it keeps what the app adds (markers, circles, lines, camera, map type,
// listeners) and hands it out to a reader; a tap on the map view is reported as a map click at
// the camera target, and tapMarker taps a marker.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 3f;
    private int mMapType = MAP_TYPE_NORMAL;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        if (!Float.isNaN(update.mZoom)) {
            mZoom = update.mZoom;
        }
    }

    /** Nothing is drawn, so the camera arrives at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolylines.clear();
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    /** Where the camera looks (the real map hands this out inside its CameraPosition). */
    public LatLng getCameraTarget() {
        return mTarget;
    }

    // The real map draws these; the stand-in hands them out so that a reader can see what is on it.
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(mCircles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /**
     * The adapter is only stored here: Marker.showInfoWindow never asks it for a view, while the
     * real map builds each info window from getInfoWindow, then getInfoContents.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** The map view was tapped: reported as a click at the camera target. */
    void onTap() {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mTarget);
        }
    }

    /** A tap on a marker of this map, as a user makes it; false when nothing handled it. */
    public boolean tapMarker(Marker marker) {
        // When no listener handles the tap, this only returns false, while the real map by default
        // then moves the camera to the marker and opens its info window.
        return mMarkers.contains(marker) && mOnMarkerClickListener != null
                && mOnMarkerClickListener.onMarkerClick(marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
