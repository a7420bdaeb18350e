/*
 * requestLocation checks its conditions in a fixed order. GPS off in the page config, no provider,
 * or an earlier report without force ends the step at once with the reported flag. Location
 * service off or permission missing asks the user through the view's dialog. Otherwise a new
 * thread asks the provider for a fix, the first fix or failure wins, and a fix is sent to
 * DataSource with the audit number and key. reported is set only when the server accepts it, and
 * results from the callbacks reach the view through the SDK's handler.
 */
package com.gallarix.auditsdk.feature.location;

import android.content.Context;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.lbs.LocationCallback;
import com.gallarix.auditsdk.core.lbs.LocationInfo;
import com.gallarix.auditsdk.core.lbs.LocationProvider;
import com.gallarix.auditsdk.data.net.DataSource;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Locates the user with the SDK's location provider, off the main thread, and pushes the fix to the
 * audit server. With the page's GPS switch off, the step is over at once.
 */
public class LocationPresenter implements LocationContract.Presenter {
    private final LocationContract.LocationView view;
    private final AuditPageConfig config;
    /**
     * Set once the server accepts a location; after that, requests without force end at once with
     * true.
     */
    private volatile boolean reported;

    public LocationPresenter(LocationContract.LocationView view, AuditPageConfig config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public void startLocating() {
        requestLocation(false);
    }

    @Override
    public void requestLocation(boolean force) {
        final LocationProvider provider = AuditSdk.get().getLocationHandler();
        Context context = AuditSdk.get().getContext();
        // After one successful report, requestLocation(false) answers true without locating, while
        // requestLocation(true) locates again.
        if (!config.isGpsOn() || provider == null || (reported && !force)) {
            view.onLocationUploadOver(reported);
        } else if (!provider.isLocationButtonEnabled()) {
            askUser(context.getString(R.string.location_service_off), true);
        } else if (!provider.checkPermission(context)) {
            askUser(context.getString(R.string.location_permission_denied), false);
        } else {
            // One flag per request, shared by its callbacks; getAndSet lets only the first fix or
            // failure act, so a provider that answers twice doesn't upload twice.
            final AtomicBoolean answered = new AtomicBoolean();
            final LocationCallback callback = new LocationCallback() {
                @Override
                public void onLocationReceived(LocationInfo info) {
                    if (!answered.getAndSet(true)) {
                        upload(info);
                    }
                }

                @Override
                public void onLocationFailed() {
                    if (!answered.getAndSet(true)) {
                        over(false);
                    }
                }

                @Override
                public void onPermissionDenied() {
                    // Marks the request as answered, so a later fix or failure is ignored, then
                    // asks for permission.
                    answered.set(true);
                    askUserOnMain(R.string.location_permission_denied, false);
                }

                @Override
                public void onProviderUnavailable() {
                    answered.set(true);
                    askUserOnMain(R.string.location_service_off, true);
                }
            };
            // The same callback object is registered here and passed to getLocation.
            provider.setCallback(callback);
            // getLocation runs on its own named thread, so callbacks can arrive off the main
            // thread; over and askUserOnMain post to the handler for that reason.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    provider.getLocation(callback);
                }
            }, "audit-location").start();
        }
    }

    private void upload(LocationInfo info) {
        DataSource.getInstance().uploadLocationInfo(String.valueOf(info.getLatitude()), String.valueOf(info.getLongitude()),
                config.getAuditNo(), config.getDataHelperKey(), info.getAddress(), new DataSource.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        reported = true;
                        over(true);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // A server error ends the step as failed and leaves reported unchanged.
                        over(false);
                    }
                });
    }

    private void askUser(String text, boolean isLocationServiceOff) {
        // A dialog that is already open isn't shown again.
        if (!view.isLocationDialogShowing()) {
            view.showLocationDialog(text, isLocationServiceOff);
        }
    }

    private void askUserOnMain(final int text, final boolean isLocationServiceOff) {
        onMain(new Runnable() {
            @Override
            public void run() {
                askUser(AuditSdk.get().getContext().getString(text), isLocationServiceOff);
            }
        });
    }

    private void over(final boolean succeeded) {
        onMain(new Runnable() {
            @Override
            public void run() {
                view.onLocationUploadOver(succeeded);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        AuditSdk.get().getHandler().post(runnable);
    }
}
