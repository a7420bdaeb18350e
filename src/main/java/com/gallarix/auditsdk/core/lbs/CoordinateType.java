package com.gallarix.auditsdk.core.lbs;

/**
 * Coordinate systems, by the names the location SDK takes.
 */
public enum CoordinateType {
    /** GCJ-02, the coordinates of Chinese maps. */
    GAODE("gcj02");

    private final String value;

    CoordinateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
