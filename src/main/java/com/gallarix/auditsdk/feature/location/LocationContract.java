package com.gallarix.auditsdk.feature.location;

/**
 * Reporting the user's location to the audit server during the session.
 */
public interface LocationContract {

    interface LocationView {
        /** The location step is over; succeeded when the server has the location. */
        void onLocationUploadOver(boolean succeeded);

        /** Asks the user to switch location on: the service itself, or this app's permission. */
        void showLocationDialog(String text, boolean isLocationServiceOff);

        boolean isLocationDialogShowing();
    }

    interface Presenter {
        void startLocating();

        /** Locates and reports again; force also when the location was reported before. */
        void requestLocation(boolean force);
    }
}
