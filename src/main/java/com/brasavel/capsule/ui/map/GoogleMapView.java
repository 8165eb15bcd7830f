/*
 * Draws a holder's position, security zone and location history on a Google Maps view. The host
 * forwards its lifecycle through the onMap* methods, and onMapCreate must come first because it
 * also asks for the map. Until onMapReady hands over the GoogleMap, drawing calls return at once.
 * The centre, map type and a pending location request are kept in fields that onMapReady applies.
 * The history list, its tap callback and the line setting are kept so that setHistoryIndex can
 * redraw playback steps and marker taps can find their point. Address lookups run on a worker
 * thread and come back through a main-thread handler.
 */
package com.brasavel.capsule.ui.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.utils.StringUtil;

import java.util.List;

/**
 * Google map behind {@link MapInterface}, the counterpart of HuaWeiMapView. The map arrives
 * asynchronously: drawing calls made before onMapReady are dropped, while the centre, the map type
 * and a location request are kept and applied once the map is ready.
 */
public class GoogleMapView extends MapView implements MapInterface, OnMapReadyCallback {

    /**
     * Zoom used for positions, history points and the stored centre; moveToCenter keeps the
     * current zoom instead.
     */
    private static final float mZoom_level = 16f;
    /**
     * Security zones are shown one step further out, as on the Huawei zone screen.
     */
    private static final float mZone_zoom_level = 15f;

    private Context mContext;
    private GoogleMap mGoogleMap;
    /**
     * Bound to the main looper, so Geocoder results found on a worker thread reach their callbacks
     * on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starting camera centre, the same as the Huawei map's.
     */
    private LatLng mCenterLatLng = new LatLng(48.893478, 2.334595);
    /**
     * Wanted map type, true for satellite; kept so that onMapReady can apply a choice made
     * earlier.
     */
    private boolean mSatellite;
    /**
     * Set when requestLocation is called before the map exists; onMapReady then repeats the
     * request.
     */
    private boolean mLocationRequested;

    /**
     * False until setMapClickAble(true), so map taps are ignored by default.
     */
    private boolean mClickAble;
    private MapOnClickListener mMapOnClickListener;
    private AddressCallback mAddressCallback;
    private OnMapReadyListener mOnMapReadyListener;

    /**
     * The last history list, callback and line setting, kept for setHistoryIndex and for turning
     * marker taps into points.
     */
    private List<HolderPositionDto> mHistoryPositions;
    private HistoryInterface mHistoryInterface;
    private boolean mShowHistoryLine;
    /**
     * The current track line, held so it can be removed before a new one is drawn; null once
     * GoogleMap.clear has wiped the map.
     */
    private Polyline mHistoryLine;

    public GoogleMapView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onMapCreate(Bundle bundle) {
        // The map view must get onCreate before it is asked for the map; getMapAsync later calls
        // onMapReady on this object.
        onCreate(bundle);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Applies what was chosen before the map existed: the map type, and the stored centre at
        // the standard zoom.
        mGoogleMap.setMapType(mSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCenterLatLng, mZoom_level));
        // Taps count only while the map is clickable. A tap asks for the address of the point when
        // an address callback is set, then tells the click listener.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (!mClickAble) return;
                if (mAddressCallback != null) {
                    getAddressAsync(latLng.latitude, latLng.longitude, mAddressCallback);
                }
                if (mMapOnClickListener != null) {
                    mMapOnClickListener.onMapClick();
                }
            }
        });
        // History markers carry their list index as tag.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers tagged with an int index are history points. The size check skips a
                // tag that is out of range for the current list.
                if (mHistoryInterface != null && mHistoryPositions != null && marker.getTag() instanceof Integer) {
                    int index = (Integer) marker.getTag();
                    if (index < mHistoryPositions.size()) {
                        mHistoryInterface.onClickPos(mHistoryPositions.get(index));
                    }
                }
                // Returning false keeps the map's default tap handling, which centres on the
                // marker and opens its info window.
                return false;
            }
        });
        // A location asked for before the map was ready is carried out now; requestLocation clears
        // the flag.
        if (mLocationRequested) {
            requestLocation();
        }
        if (mOnMapReadyListener != null) {
            mOnMapReadyListener.onMapReady();
        }
    }

    @Override
    public void onMapStart() {
        onStart();
    }

    @Override
    public void onMapPause() {
        onPause();
    }

    @Override
    public void onMapResume() {
        onResume();
    }

    @Override
    public void onMapSaveInstanceState(Bundle bundle) {
        onSaveInstanceState(bundle);
    }

    @Override
    public void onMapStop() {
        onStop();
    }

    @Override
    public void onMapDestroy() {
        onDestroy();
    }

    @Override
    public void onMapLowMemory() {
        onLowMemory();
    }

    @Override
    public void setMapOnClickListener(MapOnClickListener onMapOnClickListener) {
        mMapOnClickListener = onMapOnClickListener;
    }

    @Override
    public void setMapClickAble(boolean able) {
        mClickAble = able;
    }

    @Override
    public void showPosistion(HolderBean holderBean, HolderPositionDto positionDto) {
        // Nothing is drawn before the map is ready, or unless both the holder and the position are
        // given.
        if (mGoogleMap == null || holderBean == null || positionDto == null) return;
        LatLng latLng = new LatLng(positionDto.getLatitude(), positionDto.getLongitude());
        showHolder(holderBean, latLng, positionDto.getRadius(), true, mZoom_level);
    }

    /**
     * A point outside the valid range, or with a zero latitude or longitude, counts as unset and
     * leaves the map as it is.
     */
    @Override
    public void showSecurityZone(HolderBean holderBean, double lat, double lng, double radius, boolean bShow) {
        if (mGoogleMap == null || holderBean == null) return;
        // The bounds are strict, so a latitude of exactly 90 or a longitude of exactly 180 is also
        // ignored.
        if (!(lat > -90 && lat < 90 && lng > -180 && lng < 180) || lat == 0d || lng == 0d) return;
        showHolder(holderBean, new LatLng(lat, lng), radius, bShow, mZone_zoom_level);
    }

    /**
     * Clears the map, then draws the holder's marker with the avatar window above it and,
     * if asked, the radius circle in metres.
     */
    private void showHolder(HolderBean holderBean, LatLng latLng, double radius, boolean withCircle, float zoom) {
        // Clearing first removes any earlier marker, circle and track line, so only this holder is
        // shown.
        clear();
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng));
        if (withCircle) {
            // The fill has alpha 20 of 255, about 8% opaque, over a fully saturated hue of 220, so
            // the zone shows as a faint tint over the map.
            mGoogleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radius)
                    .fillColor(Color.HSVToColor(20, new float[]{220f, 1, 1}))
                    .strokeWidth(2)
                    .strokeColor(0xFF02A3EC));
        }
        // The adapter must be set before showInfoWindow.
        mGoogleMap.setInfoWindowAdapter(new HeadInfoWindowAdapter(holderBean));
        marker.showInfoWindow();
    }

    @Override
    public void showPosistionWithoutRadius(HolderBean holderBean, HolderPositionDto position) {
        // The holder is not used here: a plain small icon is placed and no avatar window is shown,
        // so a null holder is allowed.
        if (mGoogleMap == null || position == null) return;
        clear();
        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom_level));
        mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_small)));
    }

    /**
     * Draws the history points. currentIndex below 0 draws every point; otherwise the points up to
     * currentIndex are drawn (playback) and the camera follows the last one drawn. The track line is
     * drawn through the drawn points when isShowLine is set (callers pass the track-line
     * setting, or true while playing). isDraw shows the holder's avatar above the last point drawn.
     */
    @Override
    public void setHistoryPositions(HolderBean holderBean, boolean isDraw, List<HolderPositionDto> historyPositions,
                                    boolean isShowLine, HistoryInterface historyInterface, int currentIndex) {
        // The list and settings are stored even when the map is not ready, so a later
        // setHistoryIndex can redraw from them.
        mHistoryPositions = historyPositions;
        mHistoryInterface = historyInterface;
        mShowHistoryLine = isShowLine;
        if (mGoogleMap == null || historyPositions == null) return;
        clear();
        int size = historyPositions.size();
        // With 5 points, index -1 gives last 4, index 2 gives 2, and index 9 is capped at 4. An
        // empty list gives -1, and the method returns after the map has been cleared.
        int last = currentIndex < 0 ? size - 1 : Math.min(currentIndex, size - 1);
        if (last < 0) return;
        Marker lastMarker = null;
        for (int i = 0; i <= last; i++) {
            HolderPositionDto dto = historyPositions.get(i);
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(dto.getLatitude(), dto.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(historyIcon(dto, i, size)));
            // The check uses size, not last, so during playback the newest drawn point still faces
            // the next point of the full list.
            if (i > 0 && i < size - 1) {
                // Middle points turn towards the next point.
                HolderPositionDto next = historyPositions.get(i + 1);
                float[] results = new float[2];
                Location.distanceBetween(dto.getLatitude(), dto.getLongitude(),
                        next.getLatitude(), next.getLongitude(), results);
                // distanceBetween puts the initial bearing in degrees into results[1], and that
                // bearing becomes the icon's rotation.
                options.rotation(results[1]);
            }
            lastMarker = mGoogleMap.addMarker(options);
            // The index tag lets the marker tap listener find this point in mHistoryPositions.
            lastMarker.setTag(i);
        }
        if (mShowHistoryLine) {
            // Only the drawn points are joined, so the line grows as playback advances.
            setHistoryPositionsLine(historyPositions.subList(0, last + 1), true);
        }
        HolderPositionDto lastDto = historyPositions.get(last);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(lastDto.getLatitude(), lastDto.getLongitude()), mZoom_level));
        if (isDraw && holderBean != null) {
            mGoogleMap.setInfoWindowAdapter(new HeadInfoWindowAdapter(holderBean));
            // lastMarker is set by now because last is at least 0, so the loop ran at least once.
            lastMarker.showInfoWindow();
        }
    }

    /**
     * First and last points get the start and end flags; the others show how they were located:
     * mode 0 GPS, 2 Wi-Fi, anything else LBS.
     */
    private int historyIcon(HolderPositionDto dto, int index, int size) {
        if (index == 0) return R.drawable.start_point;
        if (index == size - 1) return R.drawable.end_point;
        // The mode is text; one that cannot be parsed falls back to 1 and shows the LBS icon.
        switch (StringUtil.toInt(dto.getLocationMode(), 1)) {
            case 0:
                return R.drawable.gps_0;
            case 2:
                return R.drawable.wifi_0;
            default:
                return R.drawable.lbs_0;
        }
    }

    @Override
    public void setHistoryIndex(HolderBean holderBean, int index) {
        // Redraws from the stored list with the avatar shown. If no list has been stored yet, the
        // list is null and nothing happens.
        setHistoryPositions(holderBean, true, mHistoryPositions, mShowHistoryLine, mHistoryInterface, index);
    }

    /**
     * Replaces the track line. A line needs at least two points.
     */
    @Override
    public void setHistoryPositionsLine(List<HolderPositionDto> positions, boolean isShowline) {
        // Stored before the ready check, so later history redraws use this setting.
        mShowHistoryLine = isShowline;
        if (mGoogleMap == null) return;
        if (mHistoryLine != null) {
            mHistoryLine.remove();
            mHistoryLine = null;
        }
        // The old line is already gone at this point, so turning the line off or passing fewer
        // than two points leaves the map with no line.
        if (!isShowline || positions == null || positions.size() < 2) return;
        // The line width is in screen pixels.
        PolylineOptions options = new PolylineOptions().color(Color.RED).width(2f);
        for (HolderPositionDto dto : positions) {
            options.add(new LatLng(dto.getLatitude(), dto.getLongitude()));
        }
        mHistoryLine = mGoogleMap.addPolyline(options);
    }

    /**
     * Centres the map on the phone's last known position. Without location permission or a known
     * position the camera stays where it is. Before the map is ready the request waits for it.
     */
    @Override
    public void requestLocation() {
        if (mGoogleMap == null) {
            mLocationRequested = true;
            return;
        }
        // Cleared here, so the wait in onMapReady runs only once.
        mLocationRequested = false;
        Location location = lastKnownLocation();
        if (location != null) {
            moveToCenter(location.getLatitude(), location.getLongitude());
        }
    }

    private Location lastKnownLocation() {
        // Either fine or coarse permission is enough; with neither there is no position.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        try {
            // Among all enabled providers, the fix with the newest timestamp wins; providers with
            // no fix are skipped.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Access can still be refused at call time, and that counts as no position.
            return null;
        }
        return best;
    }

    @Override
    public void clear() {
        if (mGoogleMap == null) return;
        mGoogleMap.clear();
        // GoogleMap.clear removed the line as well, so the reference is dropped rather than
        // removed a second time.
        mHistoryLine = null;
    }

    /**
     * Tells the callback the lookup has started, resolves the address with Geocoder on a worker
     * thread, and reports the result on the main thread. Address lines are joined with line
     * breaks; a failed lookup reports success false and a null address.
     */
    @Override
    public void getAddressAsync(final double lat, final double lng, final AddressCallback onGetAddresListener) {
        if (onGetAddresListener == null) return;
        // Called on the caller's thread before the worker starts, so the callback can show a
        // waiting state at once.
        onGetAddresListener.onGetAddressStart(lat, lng);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    // Geocoder blocks while it looks up, which is why this runs on the worker
                    // thread; only the first match is used.
                    List<Address> addresses = new Geocoder(mContext).getFromLocation(lat, lng, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        StringBuilder builder = new StringBuilder();
                        // Lines from 0 to the max index are joined, so a max index of 1 gives two
                        // lines with one line break between them. With no lines the max index is
                        // -1, and the empty text still counts as found.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (i > 0) builder.append("\n");
                            builder.append(address.getAddressLine(i));
                        }
                        text = builder.toString();
                    }
                } catch (Exception e) {
                    // Any exception from the lookup leaves the text null, which is reported as a
                    // failure.
                    text = null;
                }
                final String finalText = text;
                // Posted to the main thread, so the callback may touch views.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGetAddresListener.onGetAddress(lat, lng, finalText != null, finalText);
                    }
                });
            }
        }).start();
    }

    @Override
    public void setAddressCallback(AddressCallback addressCallback) {
        mAddressCallback = addressCallback;
    }

    @Override
    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        mOnMapReadyListener = onMapReadyListener;
    }

    @Override
    public void setDefaultCenter(double lat, double lng) {
        // Unlike moveToCenter, this always updates the stored centre and jumps there at the
        // standard zoom.
        mCenterLatLng = new LatLng(lat, lng);
        if (mGoogleMap != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCenterLatLng, mZoom_level));
        }
    }

    @Override
    public void moveToCenter(double lat, double lng) {
        // Before the map is ready, the point becomes the starting centre. Afterwards the camera
        // glides there and keeps its zoom, and the stored centre is left unchanged.
        if (mGoogleMap == null) {
            mCenterLatLng = new LatLng(lat, lng);
            return;
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
    }

    @Override
    public void setMapType(boolean type) {
        // True means satellite; the value is stored so onMapReady can apply it if the map is not
        // ready yet.
        mSatellite = type;
        if (mGoogleMap != null) {
            mGoogleMap.setMapType(type ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public boolean isSatelliteMap() {
        return mSatellite;
    }

    /**
     * Shows the holder's avatar above the marker: the default one when the sex is unknown,
     * otherwise the boy or girl picture. One view is inflated per adapter.
     */
    private class HeadInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated and reused for every call, so its image is set again each time.
         */
        private final View mWindowView;
        private final HolderBean mHolderBean;

        HeadInfoWindowAdapter(HolderBean holderBean) {
            mWindowView = LayoutInflater.from(mContext).inflate(R.layout.map_k7_head_icon, null);
            mHolderBean = holderBean;
        }

        /**
         * A non-null view returned here replaces the whole default window, so getInfoContents is
         * not consulted.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            ImageView head = mWindowView.findViewById(R.id.iv_head_bg);
            int drawableId;
            // A null sex means unknown; otherwise isBoy picks the boy or girl picture.
            if (mHolderBean.getSex() == null) {
                drawableId = R.drawable.avatar_1_def;
            } else {
                drawableId = mHolderBean.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl;
            }
            head.setImageResource(drawableId);
            return mWindowView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
