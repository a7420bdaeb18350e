/*
 * Wraps Android runtime permission requests for twelve fixed permissions, each addressed by a code
 * 0 to 11 that is its index in requestPermissions, plus code 100 for batch requests. The request
 * methods check current grants, split the ungranted permissions by whether a rationale should be
 * shown, and then either call PermissionGrant at once or ask the system, sometimes after a dialog
 * built by showMessageOKCancel. The host activity must pass its permission results to
 * requestPermissionsResult, which sends code 100 to requestMultiResult and handles single codes
 * itself. onPermissionGranted receives either the single code or 100, and onPermissionNoGranted is
 * only reached from batch paths.
 */
package com.fintech.h5container.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.fintech.h5container.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils implements NoProguard {

    private final static String TAG = "PermissionUtils";

    public final static String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO"; //RECORD_AUDIO permission
    public final static String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS"; //GET_ACCOUNTS permission
    public final static String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"; //READ_PHONE_STATE permission
    public final static String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE"; //CALL_PHONE permission
    public final static String PERMISSION_CAMERA = "android.permission.CAMERA"; //CAMERA permission
    public final static String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"; //ACCESS_FINE_LOCATION permission
    public final static String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"; //ACCESS_COARSE_LOCATION permission
    public final static String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";//READ_EXTERNAL_STORAGE permission
    public final static String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";//WRITE_EXTERNAL_STORAGE permission
    public final static String PERMISSION_READ_CONTACTS = "android.permission.READ_CONTACTS"; //READ_CONTACTS permission
    public final static String PERMISSION_READ_CALL_LOG = "android.permission.READ_CALL_LOG"; //READ_CALL_LOG permission
    public final static String PERMISSION_READ_SMS = "android.permission.READ_SMS"; //READ_SMS permission

    /**
     * Lies outside 0 to 11, so requestPermissionsResult can tell a batch answer apart from a
     * single-permission code.
     */
    public final static int CODE_MULTI_PERMISSION = 100;
    /**
     * Each CODE_ value equals the index of its permission in requestPermissions, oPSTRPermissions
     * and the R.array.permissions labels, so the constants and the arrays must stay in the same
     * order.
     */
    public final static int CODE_RECORD_AUDIO = 0;         //RECORD_AUDIO permission
    public final static int CODE_GET_ACCOUNTS = 1;     //GET_ACCOUNTS permission
    public final static int CODE_READ_PHONE_STATE = 2;      //READ_PHONE_STATE permission
    public final static int CODE_CALL_PHONE = 3;             //CALL_PHONE permission
    public final static int CODE_CAMERA = 4;                 //CAMERA permission
    public final static int CODE_ACCESS_FINE_LOCATION = 5;     //ACCESS_FINE_LOCATION permission
    public final static int CODE_ACCESS_COARSE_LOCATION = 6;     //ACCESS_COARSE_LOCATION permission
    public final static int CODE_READ_EXTERNAL_STORAGE = 7;   //READ_EXTERNAL_STORAGE permission
    public final static int CODE_WRITE_EXTERNAL_STORAGE = 8;     //WRITE_EXTERNAL_STORAGE permission
    public final static int CODE_READ_CONTACTS = 9;     //READ_CONTACTS permission
    public final static int CODE_READ_CALL_LOG = 10;     //READ_CALL_LOG permission
    public final static int CODE_READ_SMS = 11;     //READ_SMS permission

    /**
     * The order defines the codes: requestPermissions[code] is the permission for that CODE_
     * value; for example, index 4 is CAMERA.
     */
    private final static String[] requestPermissions = new String[]{
            PERMISSION_RECORD_AUDIO,
            PERMISSION_GET_ACCOUNTS,
            PERMISSION_READ_PHONE_STATE,
            PERMISSION_CALL_PHONE,
            PERMISSION_CAMERA,
            PERMISSION_ACCESS_FINE_LOCATION,
            PERMISSION_ACCESS_COARSE_LOCATION,
            PERMISSION_READ_EXTERNAL_STORAGE,
            PERMISSION_WRITE_EXTERNAL_STORAGE,
            PERMISSION_READ_CONTACTS,
            PERMISSION_READ_CALL_LOG,
            PERMISSION_READ_SMS};

    /**
     * Parallel by index to requestPermissions, holding app-op style names for the same
     * permissions.
     */
    public final static String[] oPSTRPermissions = new String[]{
            "android:record_audio",
            "",//无查GET_ACCOUNT操作码
            "android:read_phone_state",
            "android:call_phone",
            "android:camera",
            "android:fine_location",
            "android:coarse_location",
            "android:read_external_storage",
            "android:write_external_storage",
            "android:read_contacts",
            "android:read_call_log",
            "android:read_sms"};

    /**
     * Camera.open() returns null on a device without a back-facing camera, so getParameters then
     * throws and the result is false; a camera that cannot be opened, for example one held by
     * another app, also yields false.
     */
    public static boolean checkCameraExist() {
        boolean cameraExists = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            cameraExists = false;
        }
        // The camera is released at once so this probe does not keep it locked.
        if (null != camera) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cameraExists;
    }

    /**
     * Collect the permissions that are not granted yet
     *
     * @param activity: The active activity
     * @param isShouldRationale: true to collect those that should show a rationale, false for the others
     * @return the permissions not granted, or null if the check failed.
     */
    public static ArrayList<String> getNoGrantedPermission(final Activity activity, boolean isShouldRationale) {
        // Both outcomes of shouldShowRequestPermissionRationale are covered, so calling with false
        // and then true splits the ungranted permissions into two lists; the false list typically
        // holds permissions never asked for or refused with "don't ask again".
        ArrayList<String> permissionsList = new ArrayList<>();
        for (String requestPermission : requestPermissions) {
            int result;
            try {
                result = ActivityCompat.checkSelfPermission(activity, requestPermission);
            } catch (RuntimeException e) {
                Toast.makeText(activity, "please open those permission", Toast.LENGTH_SHORT).show();
                LogUtil.error(TAG, "RuntimeException:" + e.getMessage());
                return null;
            }
            if (result != PackageManager.PERMISSION_GRANTED) {
                LogUtil.debug(TAG, "getNoGrantedPermission " +
                        "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + requestPermission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, requestPermission)) {
                    LogUtil.debug(TAG, "shouldShowRequestPermissionRationale if");
                    if (isShouldRationale)
                        permissionsList.add(requestPermission);
                } else {
                    LogUtil.debug(TAG, "shouldShowRequestPermissionRationale else");
                    if (!isShouldRationale)
                        permissionsList.add(requestPermission);
                }
            }
        }
        return permissionsList;
    }

    public static ArrayList<String> getNoGrantedPermission(final Activity activity, int[] codes, boolean isShouldRationale) {
        ArrayList<String> permissionsList = new ArrayList<>();
        for (int requestCode = 0; requestCode < codes.length; requestCode++) {
            // Each code indexes requestPermissions, so a code outside 0 to 11 throws
            // ArrayIndexOutOfBoundsException here, outside the try; duplicate codes add the same
            // permission twice.
            String requestPermission = requestPermissions[codes[requestCode]];
            int result;
            try {
                result = ActivityCompat.checkSelfPermission(activity, requestPermission);
            } catch (RuntimeException e) {
                Toast.makeText(activity, "please open those permission", Toast.LENGTH_SHORT).show();
                LogUtil.error(TAG, "RuntimeException:" + e.getMessage());
                return null;
            }
            if (result != PackageManager.PERMISSION_GRANTED) {
                LogUtil.debug(TAG, "getNoGrantedPermission " +
                        "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + requestPermission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, requestPermission)) {
                    LogUtil.debug(TAG, "shouldShowRequestPermissionRationale if");
                    if (isShouldRationale)
                        permissionsList.add(requestPermission);
                } else {
                    LogUtil.debug(TAG, "shouldShowRequestPermissionRationale else");
                    if (!isShouldRationale)
                        permissionsList.add(requestPermission);
                }
            }
        }
        return permissionsList;
    }

    public static void openSettingActivity(final Activity activity, String message) {
        // Only the positive button acts: it opens this app's details page in system settings,
        // addressed by a package: URI built from the activity's package name.
        showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                LogUtil.debug(TAG, "getPackageName(): " + activity.getPackageName());
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }

    public static void requestMultiPermissions(final Activity activity, PermissionGrant mPermissionGrant) {
        int requestCode;
        final List<String> permissionsList = getNoGrantedPermission(activity, false);
        final List<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, true);
        // Null means a permission check threw; the method then returns without calling
        // mPermissionGrant.
        if (permissionsList == null || shouldRationalePermissionsList == null) {
            return;
        }

        // requestCode is assigned once, so the dialog's click listener below can capture it.
        requestCode = CODE_MULTI_PERMISSION;

        LogUtil.debug(TAG, "requestMultiPermissions permissionsList:" + permissionsList.size() + "," +
                "shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());
        // When the non-rationale list is non-empty, only those permissions are requested this
        // round and the rationale ones wait for a later call. Example: CAMERA never asked and
        // READ_SMS refused once means only CAMERA is requested now.
        if (permissionsList.size() > 0) {
            //如果无授权集合大于0， 直接请求授权
            ActivityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    requestCode);
            LogUtil.debug(TAG, "showMessageOKCancel requestPermissions");
        } else if (shouldRationalePermissionsList.size() > 0) {
            //如果rationale集合大于0,需要弹框提示后在授权
            showMessageOKCancel(activity, "should open those permission",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only when the user taps the positive button; cancelling the
                            // dialog leaves no request and no callback.
                            ActivityCompat.requestPermissions(activity,
                                    shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]),
                                    requestCode);
                            LogUtil.debug(TAG, "showMessageOKCancel requestPermissions");
                        }
                    });
        } else {
            //如果permissionsList.size() = 0
            mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }

    public static void requestMultiResult(Activity activity, String[] permissions, int[] grantResults, PermissionGrant mPermissionGrant) {
        if (activity == null) {
            return;
        }

        LogUtil.debug(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<>();
        ArrayList<String> notPermissions = new ArrayList<>();
        // grantResults is read at the same index as permissions, so it must be at least as long;
        // any single non-granted entry makes the whole batch count as denied.
        for (int i = 0; i < permissions.length; i++) {
            LogUtil.debug(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notPermissions.add(permissions[i]);
            }
        }

        // An empty permissions array leaves notPermissions empty and is therefore reported as
        // granted with code 100.
        if (notPermissions.size() == 0) {
            // All Permissions Granted
            mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            // Permission Denied
            mPermissionGrant.onPermissionNoGranted();
        }
    }

    public static void requestPermission(final Activity activity, final int requestCode, PermissionGrant mPermissionGrant) {
        if (activity == null) {
            return;
        }
        LogUtil.info(TAG, "requestPermission requestCode:" + requestCode);
        // Single codes must index requestPermissions, so only 0 to 11 pass; anything else is
        // logged and dropped with no callback.
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            LogUtil.warn(TAG, "requestPermission illegal requestCode:" + requestCode);
            return;
        }

        final String requestPermission = requestPermissions[requestCode];

        int result;
        try {
            result = ActivityCompat.checkSelfPermission(activity, requestPermission);
        } catch (RuntimeException e) {
            Toast.makeText(activity, "please open this permission", Toast.LENGTH_SHORT).show();
            LogUtil.error(TAG, "RuntimeException:" + e.getMessage());
            return;
        }

        if (result != PackageManager.PERMISSION_GRANTED) {
            LogUtil.debug(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            // When a rationale is due, shouldShowRationale explains first; otherwise the system
            // prompt appears directly. Both use the permission's own code as the request code, so
            // the answer comes back through the single-code branch of requestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, requestPermission)) {
                LogUtil.debug(TAG, "requestPermission shouldShowRequestPermissionRationale");
                shouldShowRationale(activity, requestCode, requestPermission);
            } else {
                LogUtil.debug(TAG, "requestCameraPermission else");
                ActivityCompat.requestPermissions(activity,
                        new String[]{requestPermission},
                        requestCode);
            }
        } else {
            LogUtil.debug(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            // An existing grant is reported synchronously, with no system prompt.
            mPermissionGrant.onPermissionGranted(requestCode);
        }
    }

    /**
     * Request runtime permissions
     *
     * @param activity          :The active activity
     * @param requestCode       :The codes of the permissions to be requested
     */
    public static void requestPermissions(final Activity activity, int[] requestCode, PermissionGrant mPermissionGrant) {
        // A finishing activity gets no request and no callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<String> permissionsList = getNoGrantedPermission(activity, requestCode, false);
        final List<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, requestCode, true);
        if (permissionsList == null || shouldRationalePermissionsList == null) {
            return;
        }

        // Unlike requestMultiPermissions, no dialog is shown for rationale permissions; they are
        // requested directly when nothing else is pending. Both branches use
        // CODE_MULTI_PERMISSION, so the answer goes to requestMultiResult.
        if (permissionsList.size() > 0) {
            //如果无授权集合大于0，直接请求授权
            ActivityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    CODE_MULTI_PERMISSION);
        } else if (shouldRationalePermissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]),
                    CODE_MULTI_PERMISSION);
        } else {
            //如果permissionsList.size() = 0
            mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }

    public static void requestPermissionsNodialog(Activity activity, int[] requestCode, PermissionGrant mPermissionGrant) {
        if (activity == null) {
            return;
        }
        final List<String> permissionsList = getNoGrantedPermission(activity, requestCode, false);
        final List<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, requestCode, true);
        if (permissionsList == null || shouldRationalePermissionsList == null) {
            return;
        }

        // Rationale permissions are never requested here; if they are all that remain,
        // onPermissionNoGranted is called at once. Example: codes {4} with CAMERA refused once
        // yields onPermissionNoGranted without any prompt.
        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    CODE_MULTI_PERMISSION);
            LogUtil.debug(TAG, "showMessageOKCancel requestPermissions");
        } else if (shouldRationalePermissionsList.size() > 0) {
            mPermissionGrant.onPermissionNoGranted();
        } else {
            mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }

    /**
     * Call back for the result from requestPermissions
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant mPermissionGrant) {
        if (activity == null) {
            return;
        }
        LogUtil.debug(TAG, "requestPermissionsResult requestCode:" + requestCode);

        // Code 100 comes from the batch methods and is judged as a whole set; every other code
        // must be a single-permission code from 0 to 11.
        if (requestCode == CODE_MULTI_PERMISSION) {
            requestMultiResult(activity, permissions, grantResults, mPermissionGrant);
            return;
        }

        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            LogUtil.warn(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
            Toast.makeText(activity, "illegal requestCode:" + requestCode, Toast.LENGTH_SHORT).show();
            return;
        }

        LogUtil.debug(TAG, "onRequestPermissionsResult requestCode:" + requestCode
                + ",permissions:" + permissions.toString()
                + ",grantResults:" + grantResults.toString()
                + ",length:" + grantResults.length);

        // Success needs exactly one result and it must be granted; an empty result array falls to
        // the denied branch.
        if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtil.debug(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
            mPermissionGrant.onPermissionGranted(requestCode);
        } else {
            LogUtil.debug(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");

            // Denial here does not call onPermissionNoGranted; it shows the settings dialog
            // labelled from R.array.permissions at the same index, so that array needs an entry
            // for every code 0 to 11.
            openSettingActivity(activity, "Result" + activity.getResources().getStringArray(R.array.permissions)[requestCode]);
        }
    }

    /*****************************************only private methods*********************************/
    private static void shouldShowRationale(final Activity activity, final int code, final String permission) {
        // The positive button re-requests this one permission with its own code; the negative
        // button only closes the dialog, so no request is made and no callback runs.
        showMessageOKCancel(activity, "Rationale: " + activity.getResources().getStringArray(R.array.permissions)[code],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                code);
                        LogUtil.debug(TAG, "showMessageOKCancel requestPermissions:" + permission);
                    }
                });
    }

    private static void showMessageOKCancel(final Activity activity, String message, DialogInterface.OnClickListener okListener) {
        // Every dialog in this class uses this layout: a tips title, the caller's message, a
        // to_settings positive button running okListener, and a cancel button with no listener.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(activity.getString(R.string.tips))
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.to_settings), okListener)
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create()
                .show();
    }

    /*********************************************************************************************/

    /**
     * PermissionGrant
     */
    public interface PermissionGrant extends NoProguard {
        /**
         * grant
         *
         * @param requestCode
         */
        void onPermissionGranted(int requestCode);

        /**
         * no grant
         */
        void onPermissionNoGranted();

    }

}
