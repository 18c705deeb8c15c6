// Stand-in for Play services' PlaceAutocomplete (com.google.android.gms.location.places.ui): builds the
// place picker's intent and reads the picked place back from its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    /** The picker's result code on failure, with EXTRA_STATUS. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String PICKER_PACKAGE = "com.google.android.gms";
    /** Request extras: the mode, and the bias bounds as {south, west, north, east}. */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_BOUNDS = "bounds";
    /** Result extras: the place's name, latitude and longitude, or a Status on RESULT_ERROR. */
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_LAT = "place_lat";
    public static final String EXTRA_LNG = "place_lng";
    public static final String EXTRA_STATUS = "status";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent result) {
        LatLng latLng = new LatLng(result.getDoubleExtra(EXTRA_LAT, Double.NaN), result.getDoubleExtra(EXTRA_LNG, Double.NaN));
        return new Place(result.getCharSequenceExtra(EXTRA_NAME), latLng);
    }

    public static Status getStatus(Context context, Intent result) {
        return result.getParcelableExtra(EXTRA_STATUS);
    }

    public static final class IntentBuilder {
        private final int mode;
        private LatLngBounds boundsBias;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            boundsBias = bounds;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws the declared exceptions, whereas Play services throws them when it is
            // missing, disabled or out of date.
            Intent intent = new Intent(ACTION_PICK_PLACE).setPackage(PICKER_PACKAGE).putExtra(EXTRA_MODE, mode);
            if (boundsBias != null) {
                intent.putExtra(EXTRA_BOUNDS, new double[] {boundsBias.southwest.latitude,
                        boundsBias.southwest.longitude, boundsBias.northeast.latitude, boundsBias.northeast.longitude});
            }
            return intent;
        }
    }
}
