// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable or mipmap resource this image was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
