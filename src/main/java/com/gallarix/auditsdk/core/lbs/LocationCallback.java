package com.gallarix.auditsdk.core.lbs;

/**
 * The outcome of a location request.
 */
public interface LocationCallback {
    void onLocationReceived(LocationInfo info);

    void onLocationFailed();

    void onPermissionDenied();

    void onProviderUnavailable();
}
