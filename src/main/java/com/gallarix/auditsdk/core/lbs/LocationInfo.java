/*
 * An immutable location value: longitude, latitude and an address that may be null. It is set once
 * in the constructor and read through getters.
 */
package com.gallarix.auditsdk.core.lbs;

/**
 * A location fix in GCJ-02 coordinates, with its address when known.
 */
public class LocationInfo {
    private final double longitude;
    private final double latitude;
    private final String address;

    /**
     * The constructor takes longitude first, then latitude, the reverse of the common lat/long
     * order. Swapping them at a call site fails silently.
     */
    public LocationInfo(double longitude, double latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // Prints longitude before latitude, in constructor order. A null address prints as "null".
        return "LocationInfo{" + longitude + "," + latitude + "," + address + "}";
    }
}
