/*
 * Serves as both the presenter and the picture page's selector: toggle and isSelected guard an
 * ordered set of chosen paths, and upload moves them out to an UploadManager created on first use.
 * When the manager reports the stored files, record saves each one through DataSource with the
 * current file type and audit number. The view hears success only after every save has answered. A
 * failed upload hands the failed queue to the view, whose answer comes back through retryUpload.
 * uploading is set at the start and cleared when all saves answer or the failed photos are given
 * up.
 */
package com.gallarix.auditsdk.feature.gallery;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.upload.FileUploadStatus;
import com.gallarix.auditsdk.core.upload.UploadManager;
import com.gallarix.auditsdk.core.upload.UploadStatus;
import com.gallarix.auditsdk.data.net.DataSource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the chosen photos, uploads them through the {@link UploadManager} to the storage the audit
 * config names, and records each stored file with the audit server under the chosen type.
 */
public class GalleryPresenter implements GalleryContract.Presenter, GalleryContract.PhotoSelector {
    /** As many photos as the upload queue takes. */
    static final int PHOTO_LIMIT = 10;

    private final GalleryContract.GalleryView view;
    private final AuditPageConfig config;
    /**
     * Insertion-ordered, so photos are handed over in the order chosen; every access holds this
     * object's lock.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private UploadManager uploadManager;
    private String fileType;
    /**
     * Volatile because it is written from callbacks and read through isUploading.
     */
    private volatile boolean uploading;

    public GalleryPresenter(GalleryContract.GalleryView view, AuditPageConfig config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public boolean isUploading() {
        return uploading;
    }

    @Override
    public synchronized void clearPhotos() {
        selected.clear();
    }

    @Override
    public GalleryContract.PhotoSelector getPhotoSelector() {
        return this;
    }

    @Override
    public synchronized boolean toggle(String path) {
        // Unchoosing always succeeds, even when the limit is reached.
        if (selected.remove(path)) {
            return true;
        }
        // With 10 photos chosen, an 11th is refused and the view is warned.
        if (selected.size() >= PHOTO_LIMIT) {
            view.warnExceedPhotoNum(PHOTO_LIMIT);
            return false;
        }
        selected.add(path);
        return true;
    }

    @Override
    public synchronized boolean isSelected(String path) {
        return selected.contains(path);
    }

    @Override
    public void setFileType(String attachmentCode) {
        this.fileType = attachmentCode;
    }

    @Override
    public void upload() {
        List<String> paths;
        // Copying and clearing under the lock empties the set for the next round, whatever the
        // upload's outcome.
        synchronized (this) {
            paths = new ArrayList<>(selected);
            selected.clear();
        }
        if (paths.isEmpty()) {
            view.warnNoPicChosen();
            return;
        }
        // One manager per presenter, reused by later uploads and by retryUpload.
        if (uploadManager == null) {
            uploadManager = new UploadManager(new UploadManager.UploadCallback() {
                @Override
                public void onUploadSuccess(List<FileUploadStatus> result) {
                    record(result);
                }

                @Override
                public void onUploadFailed(Queue<UploadStatus> queue) {
                    view.notifyUploadFail(queue, true);
                }
            });
        }
        uploading = true;
        view.onUploadStart();
        uploadManager.startUpload(AuditSdk.get().getDataHelper().getUploadHost(), paths);
    }

    /** Tells the audit server of each stored photo; the view hears once all are told. */
    private void record(final List<FileUploadStatus> result) {
        // Counts down once per answered save, success or error alike. With three files, the view
        // is notified on the third answer.
        final AtomicInteger left = new AtomicInteger(result.size());
        for (FileUploadStatus status : result) {
            // Uses the type most recently given to setFileType when the upload finishes.
            status.setFileType(fileType);
            status.setAuditNo(config.getAuditNo());
            DataSource.getInstance().saveFileUploadStatus(status, new DataSource.Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    done();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    done();
                }

                private void done() {
                    if (left.decrementAndGet() == 0) {
                        uploading = false;
                        view.notifyUploadSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void retryUpload(boolean retry) {
        if (retry) {
            uploadManager.retryUpload();
        } else {
            uploading = false;
            uploadManager.clear();
        }
    }

    @Override
    public void release() {
        if (uploadManager != null) {
            uploadManager.release();
        }
    }
}
