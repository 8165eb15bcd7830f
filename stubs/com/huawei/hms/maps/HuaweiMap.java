// Stand-in for Huawei Map Kit's HuaweiMap. The map is a renderer, so nothing is drawn: it keeps
// what the app adds (markers, circles, lines, camera, map type, listeners). A camera move is
// reported to the move and idle listeners at once; a tap on the map view is reported as a map
// click at the camera target.
package com.huawei.hms.maps;

import android.view.View;

import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final View mView;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 3f;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    /**
     * Only stored in this stub: nothing here asks it for a view, while the real map builds a
     * marker's info window from it.
     */
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapClickListener mOnMapClickListener;
    /**
     * Nothing here calls this listener, and this stub has no marker tap, while the real map calls
     * it when a user taps a marker.
     */
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnCameraMoveListener mOnCameraMoveListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;

    HuaweiMap(View view) {
        mView = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mTarget != null) {
            mTarget = update.mTarget;
        }
        mZoom = update.mZoom;
        if (mOnCameraMoveListener != null) {
            mOnCameraMoveListener.onCameraMove();
        }
        onCameraIdle();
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

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored in this stub: no location dot or button appears, so the my-location button
        // listener is never called, unlike on the real map.
        mMyLocationEnabled = enabled;
    }

    public Projection getProjection() {
        return new Projection(mTarget, mZoom, mView.getWidth(), mView.getHeight(),
                mView.getResources().getDisplayMetrics().density);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    /** The map view was tapped: reported as a click at the camera target. */
    void onTap() {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mTarget);
        }
    }

    /** The camera has settled (after a move, and once the map is ready). */
    void onCameraIdle() {
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        android.view.View getInfoWindow(Marker marker);

        android.view.View getInfoContents(Marker marker);
    }
}
