/*
 * Converts WGS-84 coordinates to GCJ-02 by adding latitude and longitude offsets. Two
 * polynomial-and-sine functions compute these offsets from the position relative to 105°E, 35°N.
 * Positions outside the rectangle in isOutOfChina are returned unchanged. The offsets are then
 * scaled to degrees using SEMI_MAJOR_AXIS and ECCENTRICITY_SQUARED.
 */
package com.gallarix.auditsdk.core.lbs;

public class CoordinateConverter {
    private static double X_PI = 52.35987755982988;
    private static double PI = 3.141592653589793;
    private static double SEMI_MAJOR_AXIS = 6378245.0;
    private static double ECCENTRICITY_SQUARED = 0.006693421622965943;

    /**
     * WGS84转GCj02，中国范围外的坐标原样返回
     */
    public static Double[] wgs84ToGcj02(Double lng, Double lat) {
        //中国范围内
        //lng 经度：72.004 - 137.8347
        //lat 纬度：0.8293 – 55.8271
        if (isOutOfChina(lng, lat)) {
            // The array order is always {lng, lat}. Null arguments throw NullPointerException when
            // they are unboxed in isOutOfChina.
            return new Double[]{lng, lat};
        }
        // Both transforms take offsets from 105, 35; for example lng 116.4 and lat 39.9 pass
        // (11.4, 4.9).
        double dlat = transformLatitude(lng - 105.0, lat - 35.0);
        double dlng = transformLongitude(lng - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * PI;
        double magic = Math.sin(radlat);
        // magic becomes 1 - e²·sin²(lat), and its square root is the factor W used by both radii
        // below.
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // The meridian radius a(1-e²)/W³ turns the latitude offset into degrees as
        // offset·180/(radius·π).
        double dling = (dlat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtmagic) * PI);
        // The radius of the parallel, a/W·cos(lat), turns the longitude offset into degrees the
        // same way.
        dlng = (dlng * 180.0) / (SEMI_MAJOR_AXIS / sqrtmagic * Math.cos(radlat) * PI);
        double mglat = lat + dling;
        double mglng = lng + dlng;
        return new Double[]{mglng, mglat};
    }


    private static Double transformLatitude(double lng, double lat) {
        double rd;
        rd = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        rd += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        rd += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        rd += (160.0 * Math.sin(lat / 12.0 * PI) + 320.0 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
        return rd;
    }

    private static Double transformLongitude(double lng, double lat) {
        double rd;
        rd = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        rd += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        rd += (20.0 * Math.sin(lng * PI) + 40.0 * Math.sin(lng / 3.0 * PI)) * 2.0 / 3.0;
        rd += (150.0 * Math.sin(lng / 12.0 * PI) + 300.0 * Math.sin(lng / 30.0 * PI)) * 2.0 / 3.0;
        return rd;
    }

    private static boolean isOutOfChina(Double lng, Double lat) {
        // Both bounds are inclusive, so longitude 72.004 exactly still counts as inside.
        if (lng < 72.004 || lng > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

}
