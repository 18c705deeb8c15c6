// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a pin shown on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> shownOn;
    private final BitmapDescriptor icon;
    private final String title;
    private LatLng position;
    private float rotation;
    private boolean flat;
    private String snippet;

    /** Made by the map, which passes the list of markers it shows; remove() takes it off. */
    public Marker(MarkerOptions options, List<Marker> shownOn) {
        if (options.position == null) throw new IllegalArgumentException("Position must be specified");
        this.shownOn = shownOn;
        icon = options.icon;
        title = options.title;
        // The options' draggable is not kept, whereas Google Maps keeps it on the marker
        // (isDraggable).
        position = options.position;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
