/*
 * Serves location requests from the web page through three actions: checking and requesting
 * location permission, turning a location object passed in from JavaScript into a reply, and
 * fetching a fresh fix through LocationFetcher. execute keeps the latest callback in the context
 * field, and onRequestPermissionResult later answers the getPermission call through it once the
 * system permission dialog closes. Both location actions pass their coordinates through
 * obtainLocationJson, which copies the fix fields and adds reverse-geocoded place names from the
 * first Geocoder match. Permission counts as held only when both coarse and fine location are
 * granted.
 */
package com.fintech.h5container.plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.LOG;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.core.PluginResult;
import com.fintech.h5container.utils.CollectionUtils;
import com.fintech.h5container.utils.LocationFetcher;
import com.fintech.h5container.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYSGeoLocationPlugin extends CordovaPlugin {
    String TAG = "GeolocationPlugin";
    /**
     * The callback of the most recent execute call. Each call overwrites it, so a later call
     * changes where a pending permission reply goes.
     */
    CallbackContext context;
    /**
     * Both entries must be granted for hasPermisssion to return true, and requestPermissions asks
     * for both together.
     */
    public static String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * Latitude and longitude are read with optDouble, so missing keys give NaN, while the other
     * fix fields are copied as strings and a missing one becomes an empty string. An IOException
     * from geocoding is logged, and the object is returned holding only the copied fields.
     */
    private JSONObject obtainLocationJson(JSONObject locationObject) {
        JSONObject json = new JSONObject();
        try {
            double latitude = locationObject.optDouble("latitude");
            double longitude = locationObject.optDouble("longitude");
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("timestamp", locationObject.optString("timestamp"));
            json.put("velocity",  locationObject.optString("velocity"));
            json.put("altitudeAccuracy",  locationObject.optString("altitudeAccuracy"));
            json.put("accuracy",  locationObject.optString("accuracy"));
            json.put("heading",  locationObject.optString("heading"));
            json.put("altitude",  locationObject.optString("altitude"));
            Geocoder gcd = new Geocoder(cordova.getActivity(), Locale.getDefault());
            // Asks for at most one match, so only the first address is used.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            Address address = null;
            if (!CollectionUtils.isEmpty(addresses)) {
                address = addresses.get(0);
            }

            if (address != null) {
                String country = address.getCountryName();//获取国家
                String city = address.getLocality(); //获取城市
                if (country != null) {
                    json.put("country", country);
                }
                // The admin area and sub-locality are put even when null, and org.json's put drops
                // a key whose value is null.
                String state  =  address.getAdminArea();
                json.put("state", state);
                if (city != null) {
                    json.put("city", city);
                }
                String subLocality = address.getSubLocality();
                json.put("subLocality", subLocality);
                int index = 0;
                while (address.getAddressLine(index) != null) {
                    String fancyAddress = address.getAddressLine(index);
                    if (fancyAddress != null) {
                        json.put("street", fancyAddress);
                        LogUtil.debug(" street", index + "street--->" + fancyAddress);
                    }
                    index++;
                }
            }
        } catch (IOException e) {
            LogUtil.error("YYSGeoLocationPlugin", e.toString());
        } catch (JSONException e) {
            LogUtil.error("YYSGeoLocationPlugin", e.toString());
        }
        return json;

    }
    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LOG.d(TAG, "We are entering execute");
        super.execute(action, args, callbackContext);
        // Kept so onRequestPermissionResult can answer this call after the permission dialog.
        this.context = callbackContext;
        if (action.equals("getPermission")) {
            // When both the GPS and network providers are off, a dialog is shown and the call
            // returns without sending a result here.
            if (!isOpen(this.cordova.getActivity())) {
                LogUtil.error(TAG, "execute: System Geo permission did not open");
                showPermDialog("定位", true);
                return true;
            }
            if (hasPermisssion()) {
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                this.context.sendPluginResult(result);
                return true;
            } else {
                // The answer comes back later through onRequestPermissionResult.
                permissionReAsk(permissions);
            }
            return true;
        } else if (action.equals("transferPosition")) {
            if (hasPermisssion()) {
                try {
                    // optJSONObject returns null when the first argument is missing or not an
                    // object. obtainLocationJson then throws a NullPointerException, which the
                    // catch below turns into a missing-parameter error.
                    JSONObject location = args.optJSONObject(0);
                    callbackContext.success(obtainLocationJson(location));
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                }
            } else {
                // The error is sent first, then permission is requested again. The action still
                // counts as handled.
                mCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
                permissionReAsk(permissions);
            }
            return true;
        } else if (action.equals("relocatePosition")) {
            if (hasPermisssion()) {
                if (cordova.getActivity() != null) {
                    // The fetch is started on the UI thread, and the reply reaches JavaScript
                    // later through the callback below.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocationFetcher.requestLocation(cordova.getActivity(), new LocationFetcher.LocationCallback() {
                                @Override
                                public void onSuccess(String location) {
                                    if (callbackContext != null) {
                                        JSONObject object = new JSONObject();
                                        try {
                                            // If the fetched string is not valid JSON, the parse
                                            // error is logged and an empty object is sent as
                                            // success.
                                            JSONObject locationJson = new JSONObject(location);
                                            object = obtainLocationJson(locationJson);
                                        } catch (JSONException e) {
                                            LogUtil.error("YYSGeoLocationPlugin", e.toString());
                                        }
                                        callbackContext.success(object);
                                    }
                                }

                                @Override
                                public void onFailure(String errorStr) {
                                    if (callbackContext != null) {
                                        // The fetcher's error text is passed to JavaScript
                                        // unchanged.
                                        callbackContext.error(errorStr);
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                mCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
                permissionReAsk(permissions);
            }
            return true;
        }
        // An unrecognised action name falls through to here.
        return false;
    }

    @Override
    public boolean hasPermisssion() {
        // Stops at the first permission not held, so one missing grant is enough to return false.
        for (String p: permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Returns true when at least one provider is enabled. For example, with GPS off and network
     * on, gps is false and net is true, so the check below does not return false.
     */
    public boolean isOpen(final Context context) {
        LocationManager locationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        // 是否含有GPS卫星定位
        boolean gps =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //通过Wifi基站定位
        // 是否含有Wifi基站定位
        boolean net = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LogUtil.debug(TAG, "isOpppppen:  ---true " +gps + "net--->>" + net);
        if (!gps && !net) {
            return false;
        }
        LogUtil.debug(TAG, "isOpppppen:  ---true ");
        return true;

    }
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // The parameter named permissions hides the static field, so the class name is needed
        // here. Only the coarse permission, entry 0, is checked against the current grant state.
        boolean hasPermission = PermissionHelper.hasPermission(this, YYSGeoLocationPlugin.permissions[0]);
        // While a call is waiting, any denied entry or a missing coarse grant sends the
        // no-authority error and stops. Otherwise OK is sent. With an empty grantResults the loop
        // does not run, so OK is sent.
        if (this.context != null && permissions.length > 0) {
            for(int r:grantResults) {
                if (r == PackageManager.PERMISSION_DENIED || !hasPermission) {
                    LOG.d(TAG, "Permission Denied!");
                    mCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
                    return;
                }
            }
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            this.context.sendPluginResult(result);
            return;
        }

        // With no pending call, a granted coarse permission needs no reply, and anything else
        // reports the no-authority error.
        if (hasPermission) {
            return;
        }
        mCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
    }

    @Override
    public void requestPermissions(int requestCode) {
        // The requestCode passed in is handed on, and both permissions are requested together.
        PermissionHelper.requestPermissions(this, requestCode, permissions);
    }
}
