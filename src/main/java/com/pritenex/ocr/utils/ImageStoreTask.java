/*
 * Saves a detected face frame in the background as two JPEGs, the decoded image and its scaled
 * version, in a Pictures/ocft folder. It then asks the media scanner to index each file.
 * doInBackground decodes the frame, builds paths that share one timestamp, and saves the source
 * before the scaled copy. Any failure posts onError and returns false, while onPostExecute calls
 * onSuccess only on true. Context and callback are held weakly, so a collected callback receives
 * nothing.
 */
package com.pritenex.ocr.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.telravo.facedetect.library.facedetector.OcftFaceDetectFrame;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageStoreTask extends AsyncTask<OcftFaceDetectFrame, Void, Boolean> {
  /**
   * Each task has its own formatter and uses it only from its background work. The output is a
   * date stamp, an underscore, and a time stamp.
   */
  private final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
  private final WeakReference<Context> mContextReferences;
  private final WeakReference<ImageStoreCallback> mCallbackReferences;
  /**
   * Both paths stay null until prepareStorePath succeeds. notifySuccess passes them on after the
   * saves.
   */
  private File mSrcStorePath;
  private File mMaskStorePath;

  public ImageStoreTask(Context context, ImageStoreCallback callback) {
    mContextReferences = new WeakReference<>(context);
    mCallbackReferences = new WeakReference<>(callback);
  }

  @Override
  protected Boolean doInBackground(OcftFaceDetectFrame... frames) {
    if (frames == null || frames.length == 0) {
      // notifyError hands onError to the main thread, where onSuccess also arrives.
      notifyError("frame == null");
      return false;
    }

    // Only the first frame is used, and any extra frames are ignored.
    OcftFaceDetectFrame frame = frames[0];
    Bitmap bitmap = BitmapUtil.decodeFrame(frame);
    Bitmap scaleBitmap = BitmapUtil.scaleFrame(frame, bitmap);

    if (!prepareStorePath()) {
      notifyError("invoke mkdirs failure");
      return false;
    }

    // If the source save fails, the scaled copy is never attempted. If the scaled save fails, the
    // source file already written stays on disk.
    if (!saveBitmapAndBroadcast(bitmap, mSrcStorePath)) {
      notifyError("An error occurred while bitmap saving, file path : " + mSrcStorePath.getAbsolutePath());
      return false;
    }

    if (!saveBitmapAndBroadcast(scaleBitmap, mMaskStorePath)) {
      notifyError("An error occurred while bitmap saving, file path : " + mMaskStorePath.getAbsolutePath());
      return false;
    }

    return true;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    // A false result has already posted onError, so only success needs handling here.
    if (success) {
      notifySuccess();
    }
  }

  /**
   * Both names share one timestamp, so the pair can be matched. Two tasks started within the same
   * second get identical names.
   */
  private boolean prepareStorePath() {
    File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    File ocftPictureFolder = new File(pictureFolder, "ocft");
    if (ocftPictureFolder.exists() || ocftPictureFolder.mkdirs()) {
      String time = getTimeString();
      mSrcStorePath = new File(ocftPictureFolder, "原图_" + time + ".jpg");
      mMaskStorePath = new File(ocftPictureFolder, "抠图_" + time + ".jpg");
      return true;
    }

    LogUtils.e("ImageStoreTask | prepareStorePath, mkdir failure");
    return false;
  }

  private String getTimeString() {
    return format.format(new Date(System.currentTimeMillis()));
  }

  private boolean saveBitmapAndBroadcast(Bitmap bitmap, File savePath) {
    boolean saveSuccess = ImageStoreUtils.saveBitmap(bitmap, savePath);
    if (saveSuccess) {
      Context context = mContextReferences.get();
      // If the Context has been collected, the save counts as a failure even though saveBitmap
      // reported success.
      if (context == null) {
        return false;
      }

      // The scan broadcast lets gallery apps see the new file without a rescan.
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      Uri uri = Uri.fromFile(savePath);
      intent.setData(uri);
      context.sendBroadcast(intent);
      return true;
    }

    LogUtils.e("ImageStoreTask | saveBitmapAndBroadcast, save bitmap savePath = " + savePath);
    return false;
  }

  private void notifySuccess() {
    ImageStoreCallback callback = mCallbackReferences.get();
    if (callback != null) {
      callback.onSuccess(mSrcStorePath, mMaskStorePath);
    }
  }

  /**
   * The callback is looked up when posting. If it has been collected, only the log line remains.
   */
  private void notifyError(final String message) {
    LogUtils.e("ImageStoreTask | notifyError, message = " + message);

    final ImageStoreCallback callback = mCallbackReferences.get();
    if (callback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          callback.onError(message);
        }
      });
    }
  }

  /**
   * onSuccess receives the source file first and the scaled file second.
   */
  public interface ImageStoreCallback {
    void onSuccess(File srcFile, File maskFile);

    void onError(String message);
  }
}
