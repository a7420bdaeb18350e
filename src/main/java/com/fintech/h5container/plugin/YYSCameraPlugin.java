/*
 * Lets a web page take a face photo, run face recognition, scan a card, pick an album image or
 * delete one of its own files, answering through the callback context with JSON holding Base64
 * image data. execute stores the action and arguments in fields, starts a worker thread, checks
 * for camera hardware and then goes through a permission helper. The helper either launches the
 * matching activity at once or asks for permissions, and the permission result replays the stored
 * action. Each launch registers this plugin with CordovaPluginHelper under the request code that
 * onActivityResult later switches on. Card results for codes 40 and 80 and album results for code
 * 50 are compressed on the worker thread, which shows and hides a loading view through a
 * main-looper handler. mAction, mCordovaArgs and isNative are overwritten by each call, so later
 * callbacks read the values of the latest request.
 */
package com.fintech.h5container.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.core.util.Pair;

import com.fintech.h5container.R;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.card.OcrCardActivity;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.constant.AppDirectory;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.fetchface.OcrPhotoActivity;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.BitmapUtils;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.FileSizeUtil;
import com.fintech.h5container.utils.FileStorage;
import com.fintech.h5container.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe :拍照、人脸识别、证件扫描及相册取图插件
 */
public class YYSCameraPlugin extends CordovaPlugin {
    /**
     * Permission request code that onRequestPermissionResult answers by resuming takePicture with
     * the stored action.
     */
    public static final int TAKE_PIC_SEC = 0;
    /**
     * Permission request code used by getStoragePermission. onRequestPermissionResult checks the
     * storage permission instead of the camera one for it and resumes fetchAlbumPicture; the album
     * picker itself uses activity codes 50 and 70.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * Worker thread for the compression messages; initThread creates it on first use and onDestroy
     * quits it.
     */
    private HandlerThread mThread;
    /**
     * Handler on mThread's looper: what -1 compresses an album image, what -2 compresses a card
     * image and then deletes it.
     */
    private Handler mThreadHandler;
    /**
     * Main-looper handler that shows (-1) or hides (-2) the loading view, so the worker thread
     * never changes views itself.
     */
    private Handler mLoadingHandler;
    /**
     * Arguments of the latest execute call, read again by takePicture and by onActivityResult for
     * codes 50 and 70.
     */
    private CordovaArgs mCordovaArgs;
    /**
     * Action of the latest execute call; the permission callback carries no action, so it resumes
     * from this field.
     */
    private String mAction;

    /**
     * Asked for when camera access is missing. Element 0 is CAMERA, the permission
     * onRequestPermissionResult checks for every request code except REQUEST_CODE_PICK_IMAGE.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Element 0 is READ_EXTERNAL_STORAGE, the permission onRequestPermissionResult checks for
     * REQUEST_CODE_PICK_IMAGE.
     */
    protected static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Folder that holds the temporary file in the code-70 album path; it is computed once, when
     * the plugin object is built.
     */
    private final String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture/";

    /**
     * Returns false only when a delete is refused. Unrecognised actions fall through to true and
     * get no callback.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        super.execute(action, args, callbackContext);

        // Stored before any branch so that a later permission grant can replay the same flow.
        mAction = action;
        mCordovaArgs = args;

        // Only the first call builds the thread and handlers; later calls return early while
        // mThread is set.
        initThread();

        PackageManager packageManager = cordova.getActivity().getPackageManager();
        // Face flows accept a back or a front camera, while the card flows below need
        // FEATURE_CAMERA alone.
        boolean isCameraReady = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        if ("fetchFace".equals(action) || "faceRecognition".equals(action)) {
            if (isCameraReady) {
                //1.有相机设备->申请权限
                getCameraPermission(action);
            } else {
                //2.没有相机设备->回调提示
                mCallbackContext.error(ErrorCodeMsg.getQHMsgNoCamera());
            }
        } else if ("deleteFile".equals(action)) {
            // Argument 0 is the path to delete.
            String filePath = args.getString(0);
            if (TextUtils.isEmpty(filePath)) {
                mCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                return false;
            } else if (!isOwnFile(filePath)) {
                mCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
                return false;
            } else {
                // The delete sends no success callback.
                deleteFile(filePath);
                return true;
            }
        }
        else if ("fetchCard".equals(action) || "newFetchCard".equals(action) || "fetchPhoto".equals(action)) {
            // Card and photo capture need the back camera; a device with only a front camera gets
            // the no-camera error.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                //1.有后置相机->申请权限
                getCameraPermission(action);
            } else {
                //2.没有后置相机->回调提示
                mCallbackContext.error(ErrorCodeMsg.getQHMsgNoCamera());
            }
        }
        else if ("fetchAlbumPicture".equals(action) || "newFetchAlbumPicture".equals(action)) {
            //相册图片
            getStoragePermission(action);
        }
        // Also reached by unrecognised actions, which get no callback.
        return true;
    }

    /**
     * Returns true when the flow is launched now and false when a permission request was made. If
     * CAMERA is not granted but the manifest does not declare it, or the package lookup fails, it
     * still launches, because a request for an undeclared permission cannot be granted.
     */
    public boolean getCameraPermission(String action) {
        boolean result = PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
        if (!result) {
            //1.未授权时，仅当清单中声明了相机权限才去申请
            result = true;
            try {
                PackageManager pm = cordova.getActivity().getPackageManager();
                // requestedPermissions holds the manifest's uses-permission entries and is null
                // when there are none.
                String[] permArray = pm.getPackageInfo(cordova.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (permArray != null) {
                    for (String perm : permArray) {
                        if (perm.equals(Manifest.permission.CAMERA)) {
                            result = false;
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                result = true;
            }
        }
        // On false, the three-entry camera and storage array is passed to permissionReAsk.
        if (result) {
            takePicture(action);
        } else {
            //2.再次申请权限
            permissionReAsk(permissions);
        }
        return result;
    }

    /**
     * Both storage permissions must be held; the non-short-circuit & evaluates both checks. When
     * either is missing, it skips the request and opens the picker only if neither storage
     * permission is declared in the manifest.
     */
    public boolean getStoragePermission(String action) {
        boolean result = PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) & PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!result) {
            //1.未授权时，仅当清单中声明了存储权限才去申请
            result = true;
            try {
                PackageManager pm = cordova.getActivity().getPackageManager();
                String[] permArray = pm.getPackageInfo(cordova.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (permArray != null) {
                    for (String perm : permArray) {
                        if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            result = false;
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                result = true;
            }
        }
        // Requests use REQUEST_CODE_PICK_IMAGE so that onRequestPermissionResult routes back to
        // fetchAlbumPicture.
        if (result) {
            fetchAlbumPicture(action);
        } else {
            //2.再次申请权限
            PermissionHelper.requestPermissions(this, REQUEST_CODE_PICK_IMAGE, storagePermissions);
        }
        return result;
    }

    /**
     * b checks one permission per code: READ_EXTERNAL_STORAGE for the album code and CAMERA
     * otherwise. If any result is denied or b is false, the first requested name ending in CAMERA,
     * LOCATION, CONTACTS or STORAGE picks the error and returns. For example, a denial of [CAMERA,
     * READ, WRITE] reports the camera error. With no matching suffix the loop goes on, and the b
     * check below decides.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // The qualified name is needed because the parameter named permissions shadows the static
        // array.
        boolean b = PermissionHelper.hasPermission(this, requestCode == REQUEST_CODE_PICK_IMAGE ? storagePermissions[0] : YYSCameraPlugin.permissions[0]);
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED || !b) {
                for (String s : permissions) {
                    LogUtil.debug("jdoe","onRequestPermissionResult: "+ s + "requestCode--->>>" + requestCode);
                    if (s.endsWith("CAMERA")) {
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
                        return;
                    } else if (s.endsWith("LOCATION")) {
                        //定位
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
                        return;
                    } else if (s.endsWith("CONTACTS")) {
                        //通讯录
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgNoContactAuthority());
                        return;
                    }
                    else if (s.endsWith("STORAGE")) {
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgStorageAuthority());
                        return;
                    }
                }
            }
        }
        // Resumes the flow for the stored action; an unknown request code still gets the
        // no-authority error.
        if (b) {
            switch (requestCode) {
                case TAKE_PIC_SEC:
                    takePicture(mAction);
                    break;
                case REQUEST_CODE_PICK_IMAGE:
                    fetchAlbumPicture(mAction);
                    break;
                default:
                    mCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
                    break;
            }
        } else {//权限不通过
            mCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
        }
    }

    /**
     * Returns false only for actions it does not launch. Codes used: 10 face photo, 30 face
     * recognition, and 40, 60 or 80 (registered in startFetchCard) for cards.
     */
    public boolean takePicture(String action) {
        if ("fetchFace".equals(action)) {
            Intent intent = new Intent(cordova.getActivity(), OcrPhotoActivity.class);

            // The plugin is registered under code 10 before the activity starts with that same
            // code.
            CordovaPluginHelper.getInstance().addPlugin(10, this);
            cordova.getActivity().startActivityForResult(intent, 10);
            return true;
        } else if ("faceRecognition".equals(action)) {
            CordovaPluginHelper.getInstance().addPlugin(30, this);
            // The cast throws ClassCastException unless the host is a ContainerActivity. The host
            // object starts the recognition activity, with code 30 registered for its result.
            ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
            containerActivity.obtainDataFromHost.startEauthActivityWithinAJD(containerActivity);
            return true;
        } else if ("fetchCard".equals(action) || "newFetchCard".equals(action)  || "fetchPhoto".equals(action)) {
            if(mCordovaArgs != null) {
                String desPosition = null;
                String front = null;
                String backIn = null;
                String lineColor = null;
                String btnImg = null;
                try {
                    // Arguments are positional: 0 size, 1 front, 2 back, 3 line colour, 4 button
                    // image. An exception at one index leaves that value and all later ones null,
                    // because the reads stop there.
                    desPosition = mCordovaArgs.getString(0);
                    front = mCordovaArgs.getString(1);
                    backIn = mCordovaArgs.getString(2);
                    lineColor = mCordovaArgs.getString(3);
                    btnImg = mCordovaArgs.getString(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Calls from the web page pass isNative false, so startFetchCard registers the
                // plugin for the result.
                invokCardCamera(desPosition, front, backIn, lineColor, btnImg, false, cordova.getActivity(), action);
            }
            return true;
        }
        return false;
    }

    /**
     * 打开相册获取照片(相册获取)
     */
    private void fetchAlbumPicture(String action) {
        // Only the two album actions start the picker. Code 50 results are compressed on the
        // worker thread; code 70 results are encoded on the calling thread.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if ("fetchAlbumPicture".equals(action)) {
            CordovaPluginHelper.getInstance().addPlugin(50, this);
            cordova.getActivity().startActivityForResult(intent, 50);
        } else if ("newFetchAlbumPicture".equals(action)) {
            CordovaPluginHelper.getInstance().addPlugin(70, this);
            cordova.getActivity().startActivityForResult(intent, 70);
        }
    }

    /**
     * Builds the scan intent and, along the way, sets isNative, writes overlay and button bitmaps
     * to files and registers the plugin; the caller starts the activity.
     */
    private Intent startFetchCard(String desPosition, String front, String backIn, String lineColor, final String btnImg, boolean isNative, Activity activity, String action) {
        this.isNative = isNative;
        Intent intent = new Intent(activity, OcrCardActivity.class);
        if("newFetchCard".equals(action)){
            // newFetchCard always sends this fixed size; the other card actions parse desPosition.
            intent.putExtra("size", -100);
        }else if(("fetchCard".equals(action) || "fetchPhoto".equals(action))
                && (!TextUtils.isEmpty(desPosition) || !"null".equals(desPosition))){
            try {
                // A non-numeric desPosition such as "abc" is logged and the size extra is left
                // out.
                intent.putExtra("size", Integer.parseInt(desPosition));
            } catch (NumberFormatException e) {
                LogUtil.error("diss","startFetchCard(YYSCameraPlugin.java:543)" + e.toString());
            }
        }

        // The tip and overlay extras are set only when front and backIn are both non-empty and not
        // the text "null".
        if (!(TextUtils.isEmpty(front) || TextUtils.isEmpty(backIn) || TextUtils.equals(front, "null") || TextUtils.equals(backIn, "null"))) {
            Bitmap bitmap = null;
            String tip;
            String path;
            // For example, a front of 12 chars and a backIn of 40 gives tip = backIn and no image.
            // A front of 12 and a backIn of 5000 gives tip = front and path = backIn. With equal
            // lengths over 100, tip and path both take backIn.
            if(front.length() <= 100 && backIn.length() <= 100) {
                //两者都较短时视为提示文字，取较长者，不带图片
                tip = (front.length() > backIn.length() ? front : backIn);
                path = null;
            }
            else {
                //较短者为提示文字，较长者为图片的 base64 数据
                tip = (front.length() < backIn.length() ? front : backIn);
                path = (front.length() > backIn.length() ? front : backIn);
            }
            intent.putExtra("tip", tip);
            // isReverse is true when backIn is longer, as in the image case where backIn holds the
            // Base64.
            intent.putExtra("isReverse", backIn.length() > front.length());

            if (!TextUtils.isEmpty(path)) {
                // base64ToBitmap returns null when the decoded bytes are not an image.
                bitmap = base64ToBitmap(path);
            }

            // The path is sent instead of the bitmap. save is still called, and the path still
            // sent, when no image was decoded and bitmap is null.
            String photoPath = AppDirectory.getBitmapPath(activity.getApplicationContext());
            BitmapUtil.save(bitmap, photoPath);
            intent.putExtra("bitmap", photoPath);
            intent.putExtra("isNative", isNative);
        }
        if (!TextUtils.isEmpty(lineColor) && !TextUtils.equals(lineColor, "null")) {
            intent.putExtra("lineColor", lineColor);
        }
        if (!TextUtils.isEmpty(btnImg) && !TextUtils.equals(btnImg, "null")) {
            // The button image is written and passed only when it decodes to a bitmap.
            Bitmap btnBitmap = base64ToBitmap(btnImg);
            if (btnBitmap != null) {
                String photoPath = AppDirectory.getBtnPath(activity.getApplicationContext());
                BitmapUtil.save(btnBitmap, photoPath);
                intent.putExtra("btnPath", photoPath);
            }
        }
        // Native callers get no registration here; web calls register under 40, 60 or 80 to match
        // the code invokCardCamera starts with.
        if (!isNative) {
            if ("fetchCard".equals(action)) {
                CordovaPluginHelper.getInstance().addPlugin(40, this);
            }
            else if ("newFetchCard".equals(action)) {
                CordovaPluginHelper.getInstance().addPlugin(60, this);
            }
            else if ("fetchPhoto".equals(action)) {
                CordovaPluginHelper.getInstance().addPlugin(80, this);
            }
        }
        initNativeDialog(activity);

        return intent;
    }


    /**
     * Defaults lineColor and btnImg to null and the action to fetchCard.
     */
    public void invokCardCamera(String desPosition, String front, String backIn, boolean isNative, Activity activity) {
        invokCardCamera(desPosition, front, backIn, null, null, isNative, activity);
    }

    /**
     * Defaults the action to fetchCard.
     */
    public void invokCardCamera(String desPosition, String front, String backIn, String lineColor, final String btnImg, boolean isNative, Activity activity) {
        invokCardCamera(desPosition, front, backIn, lineColor, btnImg, isNative, activity, "fetchCard");
    }

    /**
     * 证件扫描，按 action 选择对应的 requestCode 启动扫描页面。
     */
    public void invokCardCamera(String desPosition, String front, String backIn, String lineColor, final String btnImg, boolean isNative, Activity activity, String action) {
        // cardStatus passes the action to the scan page. An action other than the three card ones
        // builds the intent but starts nothing.
        Intent intent = startFetchCard(desPosition, front, backIn, lineColor, btnImg, isNative, activity, action);
        intent.putExtra("cardStatus",action);
        if ("fetchCard".equals(action)) {
            activity.startActivityForResult(intent, 40);
        } else if ("newFetchCard".equals(action)) {
            activity.startActivityForResult(intent, 60);
        } else if ("fetchPhoto".equals(action)) {
            activity.startActivityForResult(intent, 80);
        }
    }


    /**
     * On RESULT_OK it dispatches by request code. Codes 40, 80 and 50 hand the work to the worker
     * thread, which answers later; the other codes answer here. A failed result gives an error,
     * and any code other than cancel also asks for permissions again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //1.拍照
                case 10:
                    // Photo path from the face capture page. The file is sent as PNG Base64 and
                    // then deleted.
                    String storePath = data.getStringExtra("STORE_PATH");
                    if (!TextUtils.isEmpty(storePath)) {
                        JSONObject path2Base64Object = img2Base64Object(storePath, null, Bitmap.CompressFormat.PNG);
                        mCallbackContext.success(path2Base64Object);
                        //3.删除照片
                        deleteFile(storePath);
                    } else {
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                    }
                    break;

                //人脸识别
                case 30:
                    // faceInfo may be empty but not absent. img2Base64Object keeps its JSON fields
                    // and adds base64Img.
                    String picFile = data.getStringExtra("recognize");
                    String faceInfo = data.getStringExtra("faceInfo");

                    //2。以Base64数据回调
                    if (!TextUtils.isEmpty(picFile) && faceInfo != null) {
                        JSONObject path2Base64Object = img2Base64Object(picFile, faceInfo, Bitmap.CompressFormat.PNG);
                        LogUtil.debug("YYSCameraPlugin", "onActivityResult(YYSCameraPlugin.java:133)" + picFile);
                        mCallbackContext.success(path2Base64Object);
                    } else {
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgFaceRecognitionFailed());
                    }
                    break;
                //2。获取自助终端图片
                case 60:
                    try {
                        String filePath = data.getStringExtra("card_path");
                        if (!TextUtils.isEmpty(filePath)) {
                            JSONObject jsonObject = new JSONObject();

                            // The file is decoded and re-encoded as PNG at quality 100. byteTo64
                            // uses NO_WRAP, so this string has no line breaks, unlike the DEFAULT
                            // output of imgToBase64.
                            byte[] imgBytes = bitmapToByte(filePath, null, Bitmap.CompressFormat.PNG);
                            String base64 = byteTo64(imgBytes);

                            jsonObject.put("base64Img", base64);
                            // The size goes back as a string.
                            String base64Size = String.valueOf(FileSizeUtil.get64Size(base64, -1));
                            jsonObject.put("base64ImgSize", base64Size);
                            mCallbackContext.success(jsonObject);
                            //删除图片
                            deleteFile(filePath);
                        } else {
                            mCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                        }
                    } catch (Exception e) {
                        LogUtil.warn("diss", "error: " + e.toString());
                        // Any failure lands here, including a null byte array that byteTo64
                        // rejects.
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
                    }
                    break;
                case 80:
                case 40:
                    //获取路径
                    String cardPath = data.getStringExtra("card_path");
                    // 2048 is used when the scan page omits card_size; it becomes the size string
                    // for compression.
                    int cardSize = data.getIntExtra("card_size", 2048);
                    if (!TextUtils.isEmpty(cardPath)) {
                        //交给后台线程压缩，完成后删除文件
                        Message message = Message.obtain(mThreadHandler);
                        // The Pair is (size, path). what -2 makes the worker delete the file after
                        // compressing it.
                        message.obj = new Pair<>("" + cardSize, cardPath);
                        message.what = -2;
                        mThreadHandler.sendMessage(message);
                    } else {
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                    }
                    break;
                //相册中图片转Base64
                case 50:
                    try {
                        Uri uri = data.getData();
                        String path = FileStorage.getPathFromUri(cordova.getActivity(), uri);
                        if (TextUtils.isEmpty(path)) {
                            mCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                        } else {
                            // Argument 0 is the size. An exception from getString is caught below
                            // and answered with the photo-plugin error.
                            String desPosition = mCordovaArgs.getString(0);
                            //交给后台线程压缩，不删除原图
                            Message message = Message.obtain(mThreadHandler);
                            message.obj = new Pair<>(desPosition, path);
                            // what -1 compresses without deleting the picked file.
                            message.what = -1;
                            mThreadHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        deleteFile((File) null);
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                        e.printStackTrace();
                    }
                    break;

                case 70:
                    File file = null;
                    try {
                        Uri uri = data.getData();
                        String path = FileStorage.getPathFromUri(cordova.getActivity(), uri);
                        if (TextUtils.isEmpty(path)) {
                            mCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                        } else {
                            // Unlike getString above, optString is used here. An empty or "null"
                            // value leaves desSize at "0".
                            String desPosition = mCordovaArgs.optString(0);
                            String desSize = "0";
                            if (!TextUtils.isEmpty(desPosition) && !"null".equals(desPosition)) {
                                desSize = desPosition;
                            }
                            // Temporary file under externalStorageDirectory; it is deleted after
                            // the callback and on failure.
                            file = FileStorage.createTempCompressFile(externalStorageDirectory);
                            // With a null result, the fallback below sends the picked file's bytes
                            // as they are, without re-encoding.
                            JSONObject jsonObject = newFetchAlbumPhoto(desSize, path, file);
                            if (null == jsonObject) {
                                jsonObject = new JSONObject();
                                byte[] bytes = FileStorage.readFileBytes(path);
                                String base64 = byteTo64(bytes);
                                jsonObject.put("base64Img", base64);
                                String desBase64Size = String.valueOf(FileSizeUtil.get64Size(base64, -1));
                                jsonObject.put("base64ImgSize", desBase64Size);
                            }
                            mCallbackContext.success(jsonObject);
                            deleteFile(file);
                        }
                    } catch (Exception e) {
                        deleteFile(file);
                        mCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Unknown request codes with RESULT_OK are reported as abandoned.
                    mCallbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
                    break;
            }
        } else {
            // When face recognition does not return OK, the container gets setLoad(true) if it has
            // a URL.
            if (requestCode == 30) {
                ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                if (!TextUtils.isEmpty(containerActivity.getUrl())) {
                    containerActivity.setLoad(true);
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                mCallbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
            } else {
                // Result codes other than OK and CANCELED are reported as missing authority, and
                // then camera and storage are asked for again.
                if (mCallbackContext != null) {
                    mCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
                }
                permissionReAsk(permissions);
            }
        }
    }

    /**
     * Set by startFetchCard on each card launch; when true, the plugin is not registered for the
     * result.
     */
    private boolean isNative;

    /**
     * mThread guards the setup, so both handlers are built together. After onDestroy clears them,
     * the next execute builds both again.
     */
    private void initThread() {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("pictrueCompress");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Album case: compresses to the requested size and answers; the picked file is
                // kept.
                if (message.what == -1) {
                    //相册图片：压缩后回调
                    if (message.obj != null) {
                        try {
                            // showLoading and hideLoading post to the main looper, so the view
                            // changes happen on the UI thread while this thread works.
                            showLoading();
                            // The unchecked cast relies on onActivityResult posting only
                            // Pair<String, String> objects.
                            Pair<String, String> descImg = (Pair<String, String>) message.obj;
                            JSONObject object = fetchAlbumPhoto(descImg.first, descImg.second);
                            mCallbackContext.success(object);
                            hideLoading();
                        } catch (Exception e) {
                            hideLoading();
                            mCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                            e.printStackTrace();
                        }
                    }
                } else if (message.what == -2) {
                    //证件图片：压缩后回调并删除文件
                    if (message.obj != null) {
                        Pair<String, String> descImg = (Pair<String, String>) message.obj;
                        try {
                            showLoading();
                            JSONObject object = fetchAlbumPhoto(descImg.first, descImg.second);
                            mCallbackContext.success(object);
                            // The card file is deleted on both success and failure.
                            deleteFile(descImg.second);
                            hideLoading();
                        } catch (Exception e) {
                            deleteFile(descImg.second);
                            hideLoading();
                            //失败
                            mCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        mLoadingHandler = new Handler(cordova.getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages can arrive after the page closes, so UI work stops once the activity is
                // gone or finishing.
                if (cordova.getActivity() == null || cordova.getActivity().isFinishing()) {
                    return;
                }
                if (msg.what == -1) {
                    // Only a ContainerActivity host gets the loading view; other hosts get no
                    // indicator.
                    if (cordova.getActivity() instanceof ContainerActivity) {
                        View viewById = cordova.getActivity().findViewById(R.id.loading);
                        viewById.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else if (msg.what == -2) {
                    if (cordova.getActivity() instanceof ContainerActivity) {
                        View viewById = cordova.getActivity().findViewById(R.id.loading);
                        viewById.setVisibility(View.GONE);
                    } else {
                        return;
                    }
                }
            }
        };
    }

    /**
     * 目前总是返回 null，由调用方直接读取原图数据
     */
    private JSONObject newFetchAlbumPhoto(String descPosition, String path, File cacheCompressFile) {
        // The arguments are ignored.
        return null;
    }

    /** A page may delete only the container's own files, those under its folder. */
    private boolean isOwnFile(String filePath) {
        try {
            // The trailing separator stops a sibling such as /base/dir2 from matching the folder
            // /base/dir. For example, /base/dir/a/../x.png resolves to /base/dir/x.png and passes.
            String folder = new File(AppDirectory.getDirectory(cordova.getActivity())).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(folder);
        } catch (IOException e) {
            // A path that cannot be resolved is refused.
            return false;
        }
    }

    /**
     * Skips null, missing files and directories; the result of delete is not checked.
     */
    public void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Same rules for a path string. There is no ownership check here; only the execute path calls
     * isOwnFile first.
     */
    public void deleteFile(String storePath) {
        if (storePath == null) {
            return;
        } else if (!new File(storePath).exists()) {
            return;
        }
        File file = new File(storePath);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * An empty or "null" size falls back to "300". For example, card code 40 without card_size
     * arrives as "2048" and is used as is.
     */
    private JSONObject fetchAlbumPhoto(String descPosition, String path) {
        descPosition = TextUtils.isEmpty(descPosition) || TextUtils.equals(descPosition, "null") ? "300" : descPosition;
        return compressImageToBase64(path, descPosition);
    }

    private JSONObject compressImageToBase64(String path, String size) {
        File file = new File(path);
        // A non-numeric size throws NumberFormatException, and the worker's catch turns it into
        // the photo-plugin error.
        int desSize = Integer.parseInt(size);
        JSONObject jsonObject = new JSONObject();
        String base64 = "";
        if (file.exists()) {
            try {
                // The target size goes to NativeUtil unchanged. The bytes are encoded with DEFAULT
                // flags, so the string has line breaks.
                base64 = Base64.encodeToString(NativeUtil.compressBitmap(path, desSize), Base64.DEFAULT);
            } catch (Exception e) {
                // Errors are sent through the callback, and the object is still returned, with an
                // empty base64Img.
                mCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
            }
        } else {
            mCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        try {
            jsonObject.put("base64Img", base64);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        return jsonObject;
    }

    /**
     * Loads the image through BitmapUtil, scales it to desSize with BitmapUtils and encodes it as
     * JPEG at quality 100; an unreadable image gives an empty base64Img.
     */
    private JSONObject zoomImageToBase64(String path, String size) {
        int desSize = Integer.parseInt(size);
        JSONObject jsonObject = new JSONObject();
        Bitmap bitmap = BitmapUtil.loadImage(path, 1080000, null);
        String imgBase64 = "";
        if (bitmap != null) {
            imgBase64 = imgToBase64(null, BitmapUtils.scaleSizeImage(bitmap, desSize), Bitmap.CompressFormat.JPEG);
        }
        try {
            jsonObject.put("base64Img", imgBase64);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        return jsonObject;
    }

    /**
     * Malformed Base64 throws IllegalArgumentException; bytes that are not an image give null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A non-empty imgPath wins over the bitmap passed in. Any exception, a null bitmap included,
     * gives null. DEFAULT flags put a line break after every 76 output characters.
     */
    public static String imgToBase64(String imgPath, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (imgPath != null && imgPath.length() > 0) {
            bitmap = readBitmap(imgPath);
        }

        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(format, 100, out);
            out.flush();
            out.close();

            byte[] imgBytes = out.toByteArray();

            return Base64.encodeToString(imgBytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 转换bitmap和imagePath至base64中间函数
     *
     * @param imgPath
     * @param format
     * @return
     */
    private static byte[] bitmapToByte(String imgPath, Bitmap bitmap, Bitmap.CompressFormat format) {
        // Same input rule as imgToBase64 but returns the raw compressed bytes, or null when the
        // bitmap cannot be read.
        if (imgPath != null && imgPath.length() > 0) {
            bitmap = readBitmap(imgPath);
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(format, 100, out);
            out.flush();
            out.close();

            byte[] imgBytes = out.toByteArray();
            LogUtil.debug("YYSCameraPlugin", "bitmapToByte(YYSCameraPlugin.java:763)length!!!" + imgBytes.length);
            return imgBytes;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String byteTo64(byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("imgbytes is null");
        // NO_WRAP gives one unbroken line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static Bitmap readBitmap(String imgPath) {
        try {
            // decodeFile returns null for an unreadable file; the log call then throws, and the
            // catch turns that into a null return.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            LogUtil.debug("YYSCameraPlugin", "readBitmap(YYSCameraPlugin.java:731)byte!!!" + bitmap.getByteCount());
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-empty faceInfo must be a JSON object string; its fields are kept and base64Img is
     * added or replaced. Malformed faceInfo sends an error and leaves the return value null.
     */
    private JSONObject img2Base64Object(String picFile, String faceInfo, Bitmap.CompressFormat png) {
        String base64 = imgToBase64(picFile, null, png);
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(faceInfo)) {
                jsonObject = new JSONObject(faceInfo);
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("base64Img", base64);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        return jsonObject;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(-1);
            mThreadHandler.removeMessages(-2);
            mThreadHandler = null;
        }
        if (mLoadingHandler != null) {
            mLoadingHandler.removeMessages(-1);
            mLoadingHandler.removeMessages(-2);
            mLoadingHandler = null;
        }
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }

    }

    private void showLoading() {
        //发送消息去显示
        if (mLoadingHandler != null) {
            Message msg = Message.obtain(mLoadingHandler);
            msg.what = -1;
            mLoadingHandler.sendMessage(msg);
        }
    }

    private void hideLoading() {
        //发送消息去隐藏
        if (mLoadingHandler != null) {
            Message msg = Message.obtain(mLoadingHandler);
            msg.what = -2;
            mLoadingHandler.sendMessage(msg);
        }
    }
}
