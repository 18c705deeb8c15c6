// Stand-in for Play services' SettingsApi (com.google.android.gms.location): checks whether the
// device's location settings allow location updates.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
    SettingsApi() {
    }

    /** Answers SUCCESS when the GPS or network provider is on, else RESOLUTION_REQUIRED. */
    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
            LocationSettingsRequest request) {
        // The request is ignored and any enabled GPS or network provider counts as SUCCESS,
        // whereas Play services checks the settings against the request's location requests.
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(check(client.getContext())));
            }
        };
    }

    private static LocationSettingsResult check(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Status status;
        if (gps || network) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            // The resolution opens the system's location settings.
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings);
        }
        return new LocationSettingsResult(status, new LocationSettingsStates(gps, network));
    }
}
