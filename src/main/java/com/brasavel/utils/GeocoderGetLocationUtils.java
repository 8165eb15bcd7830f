/*
 * Turns a latitude and longitude into a text address with the platform Geocoder and shows it in a
 * TextView. Each overload first rejects coordinates on or outside the bounds, or exactly zero. It
 * then runs the lookup on a new thread, joins the first match's address lines with newlines, and
 * posts the view update to the main looper through a Handler. A one-slot array carries the address
 * from the worker thread into the posted lambda. Whenever the lookup throws, the view shows the
 * adress_loading string instead. The overloads differ in where the coordinates come from and in
 * what else they update.
 */
package com.brasavel.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;

import java.util.List;

public class GeocoderGetLocationUtils {


    /**
     * After the lookup this overload saves the address to the database with
     * DBAdapter.updateMessageAdress and then shows it. When no match is found, both steps run with
     * an empty string.
     */
    public static void getWatchLocation(
            final Context context,
            final TextView tv_adress,
            double latitude,
            double longitude,
            final PushMessageData item) {
        if (context == null) {
            return;
        }
        // A lambda can only capture effectively final locals, so the worker writes into this
        // single slot and the posted lambda reads from it. It starts as "", which is what gets
        // posted when the lookup finds nothing.
        final String adressText[] = {""};
        // Bound to the main looper, so setText always runs on the UI thread whatever thread called
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());

        // The bounds are exclusive, so exactly 90 or -180 is rejected. A zero on either axis
        // counts as no fix: (0.0, 12.5) returns without touching the view.
        if (latitude <= -90 || latitude >= 90 || longitude <= -180 || longitude >= 180 || latitude == 0 || longitude == 0) {

            return;
        }
        new Thread(
                () -> {
                    try {
                        Geocoder geocoder = new Geocoder(context);
                        List<Address> list = null;
                        // getFromLocation blocks while it looks up the address, which is why it
                        // runs off the calling thread. maxResults 1 asks for at most one match.
                        list = geocoder.getFromLocation(latitude, longitude, 1);
                        if (list != null && !list.isEmpty()) {
                            Address address = list.get(0);
                            String adressstr = "";
                            // getMaxAddressLineIndex is inclusive, hence <=. It is -1 when there
                            // are no lines, so the loop is skipped and the string stays "". Lines
                            // "12 Main St" and "Springfield" give "12 Main St\nSpringfield".
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                adressstr += (i == 0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i));
                            }
                            adressText[0] = adressstr;
                        }

                        // This is posted even when the list is empty, so the view and the database
                        // row are set to "".
                        handler.post(
                                () -> {

                                    DBAdapter.updateMessageAdress(context, adressText[0], item);
                                    tv_adress.setText(adressText[0]);
                                });
                    } catch (Exception e) {

                        // Any exception, including an IOException from the geocoder, shows the
                        // loading text rather than an error.
                        handler.post(() -> {

                            tv_adress.setText(context.getString(R.string.adress_loading));
                        });
                    }
                })
                .start();
    }

    /**
     * Reads the coordinates as strings from pushMessageData. The address goes onto the
     * HolderPositionDto, and what the view shows depends on the message type.
     */
    public static void getWatchLocation(
            final Context context,
            final TextView tv_adress,
            final HolderPositionDto item,
            final PushMessageData pushMessageData) {
        if (context == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final String[] adressText = {""};

        double latitude = 0;
        double longitude = 0;
        // Text that cannot be parsed leaves the value at 0, so the zero check below returns early.
        // The parsed values only gate the call: the worker parses the strings again for the lookup
        // itself.
        try {
            latitude = Double.parseDouble(pushMessageData.getLatitude());
            longitude = Double.parseDouble(pushMessageData.getLongitude());
        } catch (Exception e) {
        }
        if (latitude <= -90 || latitude >= 90 || longitude <= -180 || longitude >= 180 || latitude == 0 || longitude == 0) {

            return;
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Geocoder geocoder = new Geocoder(context);
                        List<Address> list = null;
                        try {
                            list = geocoder.getFromLocation(Double.parseDouble(pushMessageData.getLatitude()), Double.parseDouble(pushMessageData.getLongitude()), 1);
                            if (list != null && !list.isEmpty()) {
                                Address address = list.get(0);
                                String adressstr = "";
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                    adressstr += (i == 0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i));
                                }
                                adressText[0] = adressstr;
                                // Unlike the other overloads, nothing is posted when the list is
                                // null or empty, so the view keeps its current text.
                                handler.post(
                                        () -> {
                                            // The DTO takes the address before the empty check
                                            // below, so it can be set to "".
                                            item.setAddress(adressText[0]);

                                            if (StringUtil.isEmpty(adressText[0])) {
                                                return;
                                            }

                                            // Types 20 and 24 show only the location_suffix
                                            // string, without the address. Type 14 puts the
                                            // sos_remide text before it. Types 12, 15, 17, 25 and
                                            // 26 show the address alone. Any other type leaves the
                                            // view unchanged.
                                            switch (pushMessageData.getType()) {
                                                case 20:
                                                    tv_adress.setText(context.getResources().getString(R.string.location_suffix));
                                                    break;
                                                case 24:
                                                    tv_adress.setText(context.getResources().getString(R.string.location_suffix));
                                                    break;
                                                case 17:
                                                case 25:
                                                case 26:
                                                    tv_adress.setText(adressText[0]);
                                                    break;
                                                case 14:
                                                    // Concatenating the Spanned from Html.fromHtml turns
                                                    // it into a plain String, so the styling is dropped
                                                    // and only the characters remain.
                                                    tv_adress.setText(Html.fromHtml(context.getString(R.string.sos_remide)) + "\n" + adressText[0]);
                                                    break;
                                                case 12:
                                                case 15:
                                                    tv_adress.setText(adressText[0]);
                                                    break;
                                            }


                                        });
                            }
                        } catch (Exception e) {

                            handler.post(() -> {

                                tv_adress.setText(context.getString(R.string.adress_loading));
                            });
                        }

                    }
                }).start();
    }
    /**
     * Takes its coordinates from the DTO's numeric getters. It only updates the view; the DTO's
     * address is not set here.
     */
    public static void getWatchLocation(
            final Context context, final TextView tv_adress, final HolderPositionDto item) {
        if (context == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final String adressText[] = {""};
        if (item.getLatitude() <= -90
                || item.getLatitude() >= 90
                || item.getLongitude() <= -180
                || item.getLongitude() >= 180
                || item.getLatitude() == 0
                || item.getLongitude() == 0) {

            return;
        }
        new Thread(
                () -> {
                    try {
                        Geocoder geocoder = new Geocoder(context);
                        List<Address> list = null;
                        list = geocoder.getFromLocation(item.getLatitude(), item.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) {
                            Address address = list.get(0);
                            String adressstr = "";
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                adressstr += (i == 0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i));
                            }
                            adressText[0] = adressstr;
                        }
                        // This is posted even when the list is empty, which clears the view to "".
                        handler.post(
                                () -> {


                                    tv_adress.setText(adressText[0]);


                                });
                    } catch (Exception e) {

                        handler.post(() -> {

                            tv_adress.setText(context.getString(R.string.adress_loading));
                        });
                    }
                })
                .start();
    }



    /**
     * The plainest overload: it only shows the address, with no database or DTO update.
     */
    public static void getWatchLocation(
            final Context context,
            final TextView tv_adress,
            double latitude,
            double longitude) {
        if (context == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final String adressText[] = {""};


        if (latitude <= -90 || latitude >= 90 || longitude <= -180 || longitude >= 180 || latitude == 0 || longitude == 0) {

            return;
        }
        new Thread(
                () -> {
                    try {
                        Geocoder geocoder = new Geocoder(context);
                        List<Address> list = null;
                        list = geocoder.getFromLocation(latitude, longitude, 1);
                        if (list != null && !list.isEmpty()) {
                            Address address = list.get(0);
                            String adressstr = "";
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                adressstr += (i == 0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i));
                            }
                            adressText[0] = adressstr;
                        }
                        handler.post(
                                () -> {


                                    tv_adress.setText(adressText[0]);
                                    tv_adress.setText(adressText[0]);

                                });
                    } catch (Exception e) {
                        handler.post(() -> {

                            tv_adress.setText(context.getString(R.string.adress_loading));
                        });
                    }
                })
                .start();
    }
}
