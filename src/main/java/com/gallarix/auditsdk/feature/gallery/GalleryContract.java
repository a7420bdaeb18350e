package com.gallarix.auditsdk.feature.gallery;

import com.gallarix.auditsdk.core.upload.UploadStatus;

import java.util.Queue;

/**
 * Choosing photos of one attachment type and uploading them during the session.
 */
public interface GalleryContract {

    interface GalleryView {
        void warnNoPicChosen();

        void warnExceedPhotoNum(int limit);

        void onUploadStart();

        /** Some photos failed; with reachLimit the user is offered a retry. */
        void notifyUploadFail(Queue<UploadStatus> failed, boolean reachLimit);

        void notifyUploadSuccess();
    }

    interface Presenter {
        boolean isUploading();

        void clearPhotos();

        /** Tries the failed photos again, or gives them up. */
        void retryUpload(boolean retry);

        void release();

        PhotoSelector getPhotoSelector();

        /** The attachment type the chosen photos are uploaded as. */
        void setFileType(String attachmentCode);

        void upload();
    }

    /** The photos chosen in the picture page. */
    interface PhotoSelector {
        /** Chooses the photo, or unchooses it when chosen; false when the limit is reached. */
        boolean toggle(String path);

        boolean isSelected(String path);
    }
}
