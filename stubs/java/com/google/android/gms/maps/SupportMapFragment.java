// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): a support Fragment
// holding one GoogleMap, shown in a plain View.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(inflater.getContext());
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) hand(callback);
        waiting.clear();
    }

    /** The callback gets the map on the main looper, once this fragment has its view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check, whereas Google Maps throws IllegalStateException when this is
        // called off the main thread.
        if (getView() == null) {
            waiting.add(callback);
        } else {
            hand(callback);
        }
    }

    private void hand(final OnMapReadyCallback callback) {
        main.post(() -> callback.onMapReady(map));
    }
}
