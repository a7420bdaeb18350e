/*
 * Uploads a list of local files one at a time on a single background thread through the platform
 * Uploader. It retries network failures with growing delays and reports the collected successes
 * and failures to an UploadCallback once the queue runs dry. startUpload or retryUpload fills
 * requestQueue and calls startWorker, which submits uploadRunnable unless a running loop will pick
 * up the entries. The loop polls one entry, sleeps if it is a retry, re-encodes files of 2 MiB or
 * more into the app cache, hands the file to the uploader, then blocks on waitLock until a
 * listener callback signals or 60 s pass. Listener callbacks put each result in uploadSuccessMap,
 * back on requestQueue, or in uploadFailQueue, and wake the loop; release must come last.
 */
package com.gallarix.auditsdk.core.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.ClassNames;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.event.EventReporter;
import com.gallarix.auditsdk.core.upload.platform.Uploader;
import com.gallarix.auditsdk.core.upload.platform.UploaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.bither.util.NativeUtil;

public class UploadManager {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Future of the most recently submitted worker; startWorker checks it before submitting
     * another loop, and stop cancels it.
     */
    private Future<?> task;
    /**
     * Single-thread executor, so a newly submitted worker runs only after the previous one has
     * returned, never alongside it.
     */
    private final ExecutorService executor;
    /**
     * Chosen once in the constructor from the SDK's upload platform; every file of every round
     * goes through this instance.
     */
    private Uploader uploader;

    private final UploadCallback callback;

    /**
     * Set by startUpload and read when each success callback fires, so it is stamped on every
     * FileUploadStatus of the round.
     */
    private String baseUrl;
    /**
     * 上传队列
     */
    private final LinkedBlockingQueue<UploadStatus> requestQueue = new LinkedBlockingQueue<>();

    /**
     * 上传失败队列
     */
    private final LinkedBlockingQueue<UploadStatus> uploadFailQueue = new LinkedBlockingQueue<>();
    /**
     * 上传成功结果
     */
    private final Map<String, FileUploadStatus> uploadSuccessMap = new ConcurrentHashMap<>();

    /**
     * Monitor the worker waits on after handing a file to the uploader; notifyExecuteNext signals
     * it from whatever thread the listener runs on.
     */
    private final Object waitLock = new Object();
    /**
     * Cleared before each upload and set by notifyExecuteNext, both under waitLock, so a result
     * that comes before the worker waits is not lost.
     */
    private boolean resultArrived;
    /**
     * Set under this object's lock when the worker finds the queue empty and leaves its loop.
     */
    private boolean workerLeft;


    public UploadManager(UploadCallback callback) {
        this.callback = callback;
        executor = Executors.newSingleThreadExecutor();
        uploader = UploaderFactory.create(AuditSdk.get().getUploadPlatform());
    }

    /**
     * @param fileNames 要上传的文件路径列表
     */
    public synchronized void startUpload(String baseUrl, List<String> fileNames) {
        this.baseUrl = baseUrl;
        // enqueueFiles first clears both queues and the success map, so results of a previous
        // round not yet reported are dropped, while a loop still running simply carries on over
        // the new entries.
        enqueueFiles(fileNames);
    }

    public void retryUpload() {
        Logger.info(tag, "retryUpload() called");
        // Successes are cleared so the next report holds only files that succeed in this round.
        uploadSuccessMap.clear();
        // drainTo moves every failed entry to the tail of requestQueue with its retryCount kept,
        // so earlier network retries lengthen the next delay.
        uploadFailQueue.drainTo(requestQueue);
        startWorker();
    }

    /**
     * An upload already handed to the uploader can still add to these collections when its
     * listener fires after this call.
     */
    public void clear() {
        requestQueue.clear();
        uploadFailQueue.clear();
        uploadSuccessMap.clear();
    }

    private void enqueueFiles(List<String> fileNames) {
        clear();
        for (String fileName : fileNames) {
            // Each path gets a fresh UploadStatus with retryCount 0, so its first attempt has no
            // delay.
            requestQueue.add(new UploadStatus(fileName));
        }
        startWorker();
    }

    private synchronized void startWorker() {
        Logger.info(tag, "start() called");
        // A new worker is submitted only when none is running or the running one has left its
        // loop. Otherwise the running loop picks up the new entries.
        if (task == null || task.isDone() || workerLeft) {
            Logger.info(tag, "start() called,submit new task");
            // Reset before submitting. The old worker set it under this same lock, so an entry
            // added after the old loop's last poll always gets a fresh worker, queued behind the
            // old one on the single thread.
            workerLeft = false;
            task = executor.submit(uploadRunnable);
        }
    }

    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                Logger.info(tag, "wile loop>>>>");
                UploadStatus uploadStatus;
                // Polling and setting workerLeft under the manager's lock pairs with startWorker:
                // either this poll sees entries added there, or startWorker sees workerLeft and
                // submits a new loop.
                synchronized (UploadManager.this) {
                    uploadStatus = requestQueue.poll();
                    workerLeft = uploadStatus == null;
                }
                if (uploadStatus == null) {
                    Logger.info(tag, "run() called,uploadStatus == null,break");
                    break;
                }
                Logger.info(tag, "uploadStatus=" + uploadStatus.getFilePath());
                // Entries requeued by retryOnUploadFail or retryUpload wait first; for example,
                // retryCount 2 sleeps 2^2 * 100 = 400 ms.
                if (uploadStatus.getRetryCount() > 0) {
                    long retryDelay;
                    try {
                        retryDelay = uploadStatus.getRetryDelay();
                        Logger.info(tag, "retry,wait time=" + retryDelay);
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException e) {
                        // Cancelled by stop or release.
                        Logger.warn(tag, e.getMessage());
                        return;
                    }
                }
                synchronized (waitLock) {
                    resultArrived = false;
                }
                // Returns once uploader.upload returns; the outcome arrives later through the
                // listener, possibly on another thread.
                processTask(uploadStatus);
                // A result that came before this wait is remembered. If the listener never fires,
                // as with NullUploader, the worker waits the full 60 s.
                synchronized (waitLock) {
                    try {
                        Logger.info(tag, "wait start ---->requestQueue.size=" + requestQueue.size());
                        // Waits once, up to 60,000 ms. After a wakeup or a timeout the loop goes
                        // on to poll the next entry, whether or not this entry's result was
                        // recorded.
                        if (!resultArrived) {
                            waitLock.wait(60 * 1000);
                        }
                        Logger.info(tag, "wait end<----requestQueue.size=" + requestQueue.size());
                    } catch (InterruptedException e) {
                        // Cancelled by stop or release.
                        e.printStackTrace();
                        Logger.warn(tag, e.getMessage());
                        return;
                    }
                }
            }
            // Reached only when the queue was found empty; an interrupt returns earlier and skips
            // the report.
            checkResult();
        }
    };

    /**
     * Runs on the worker thread, so both callbacks are invoked there. Successes are copied into a
     * new list, and when both collections are empty no callback fires at all.
     */
    private void checkResult() {
        Logger.info(tag, "checkResult() called");
        //回调上传成功结果
        if (!uploadSuccessMap.isEmpty()) {
            final List<FileUploadStatus> result = new ArrayList<>();
            result.addAll(uploadSuccessMap.values());
            Logger.info(tag, "checkResult() called,result size=" + result.size());
            if (result.size() > 0) {
                callback.onUploadSuccess(result);
            }
        } else {
            Logger.info(tag, "checkResult() called,success size is empty");
        }
        // uploadFailQueue
        if (uploadFailQueue.size() > 0) {
            Logger.info(tag, "checkResult() called,uploadFailQueue.size=" + uploadFailQueue.size());
            // The live failure queue is passed, not a copy. Draining it in the callback also
            // empties it here, and that leaves nothing for retryUpload.
            callback.onUploadFailed(uploadFailQueue);
        }
    }

    /**
     * Files of 2 MiB or more are sent as a compressed copy, and targetPath, file name and size all
     * describe the file actually sent, while the original path stays the key for results.
     */
    private void processTask(final UploadStatus uploadStatus) {
        File file = new File(uploadStatus.getFilePath());
        // File.length gives 0 for a missing file, so such a file skips compression and goes to the
        // uploader as is.
        long fileSize = file.length();
        if (isExceedMaxFileSize(fileSize)) {
            file = compressFile(uploadStatus, file);
            Logger.info(tag, "compress pic success,length=" + (file.length() / 1024) + "kb");
        }
        final String fileName = file.getName();
        final String key = ClassNames.simpleName(fileName);
        uploadStatus.setTargetPath(file.getAbsolutePath());
        doUpload(uploadStatus, file, fileName, key, file.length());
    }

    /**
     * Decodes the image and writes the re-encoded output to the app cache directory under the same
     * file name, passing the 2 MiB figure to the native compressor. A cache file of that name left
     * from before is deleted first, so stale output is not picked up.
     */
    private File compressFile(UploadStatus uploadStatus, File file) {
        Logger.info(tag, "compPress3() uploadStatus = " + uploadStatus);
        File tmpCompressFile = new File(
                AuditSdk.get().getContext().getCacheDir(),
                file.getName());
        if (tmpCompressFile.exists()) {
            tmpCompressFile.delete();
        }
        try {
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            NativeUtil.directCompress(bmp,
                    tmpCompressFile.getAbsolutePath(),
                    1024 * 1024 * 2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tmpCompressFile;
    }

    private boolean isExceedMaxFileSize(long fileSize) {
        Logger.info(tag, "isExcceedMaxFileSize() called with: fileSize = " + fileSize / (1024 * 1024) + "Mb");
        // 1024 * 1024 * 2 is 2,097,152 bytes; a file of exactly that size counts as too big.
        return fileSize >= 1024 * 1024 * 2;
    }

    /**
     * Turns the listener outcome into the next queue state. Each branch reached here with a
     * non-null status ends in notifyExecuteNext, which wakes the blocked worker.
     */
    private void doUpload(final UploadStatus uploadStatus, File file, final String fileName, final String key, final long size) {
        Logger.info(tag, "upload()  status=" + uploadStatus);
        logFileSize(size);
        uploader.upload(file, new Uploader.UploadListener() {
            @Override
            public void onSuccess(String id) {
                EventReporter.reportEvent7501(fileName, id);
                FileUploadStatus fileUploadStatus = new FileUploadStatus(id, fileName, size,
                        key, baseUrl);
                // Keyed by the original path, so two queue entries for the same path leave a
                // single success entry, the later one.
                uploadSuccessMap.put(uploadStatus.getFilePath(), fileUploadStatus);
                continueNextUploadTask(false);
                Logger.info(tag, "chunkUpload success,fileId=" + id);
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.warn(tag, "upload fail,code= " + code + ",msg=" + msg);
                EventReporter.reportEvent7502(fileName, code, msg);
                // Only the network-error code 3016 is retried; any other code, including
                // uploader-specific ones, goes straight to the fail queue.
                if (code == UploadError.NET_ERROR.getCode()) {
                    retryOnUploadFail(uploadStatus);
                } else {
                    skipOnUploadFail(uploadStatus);
                }
            }
        });
    }

    /**
     * The retry flag is only logged.
     */
    private void continueNextUploadTask(boolean retry) {
        Logger.info(tag, "continueNextUploadTask() called,repeat=" + retry);
        notifyExecuteNext();
    }

    /**
     * Integer division picks the unit: 1,536 bytes logs as 1Kb, while exactly 1,024 bytes logs as
     * 1024byte.
     */
    private void logFileSize(long size) {
        if (size > 1024 * 1024) {
            Logger.info(tag, "fileSize=" + size / (1024 * 1024) + "Mb");
        } else if (size > 1024) {
            Logger.info(tag, "fileSize=" + size / (1024) + "Kb");
        } else {
            Logger.info(tag, "fileSize=" + size + "byte");
        }
    }

    private void retryOnUploadFail(UploadStatus uploadStatus) {
        Logger.info(tag, "retryOnUploadFail() called with: status = [" + uploadStatus + "]");
        uploadStatus.increaseRetryCount();
        // The count is raised first, so counts 1 and 2 go back to the tail with 200 ms and 400 ms
        // delays, and count 3 goes to the fail queue. After retryUpload the count is already 3 or
        // more, so one more network failure fails the entry at once.
        if (uploadStatus.getRetryCount() < 3) {
            Logger.info(tag, "requestQueue.offer,file=" + uploadStatus.getFilePath());
            requestQueue.offer(uploadStatus);
        } else {
            Logger.info(tag, "uploadFailQueue add flie,=" + uploadStatus.getFilePath());
            uploadFailQueue.add(uploadStatus);
        }
        notifyExecuteNext();
    }

    private void skipOnUploadFail(UploadStatus status) {
        if (status != null) {
            Logger.info(tag, "skipOnUploadFail() retryCount = " + status.toString());
            uploadFailQueue.add(status);
            notifyExecuteNext();
        }
    }

    private void notifyExecuteNext() {
        Logger.info(tag, "notifyExcuteNext() called");
        synchronized (waitLock) {
            resultArrived = true;
            waitLock.notifyAll();
        }
    }

    /**
     * cancel(true) interrupts the worker thread, so the loop returns from its sleep or wait
     * without calling checkResult, and entries left in the queues stay there. Does nothing if no
     * worker was ever submitted.
     */
    void stop() {
        if (task != null) {
            try {
                boolean cancel = task.cancel(true);
                Logger.debug(tag, "stop() called,cancelQA=" + cancel);
            } catch (Exception e) {
                Logger.warn(tag, e.getMessage());
            }
        }
    }

    /**
     * The order is: cancel the platform upload, cancel the task, then shut down the executor. It
     * waits 1 s, forces shutdown, then waits 1 s more. After this, startUpload and retryUpload
     * throw RejectedExecutionException on submit.
     */
    public void release() {
        Logger.info(tag, "release() called");
        cancelUpload();
        stop();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(1, TimeUnit.SECONDS))
                    Logger.debug(tag, "release() called, Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // caller can still see it.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private void cancelUpload() {
        uploader.cancel();
    }

    /**
     * 上传时的错误信息
     */
    enum UploadError {
        ARGS_ERROR(400001, "参数错误"),
        FILE_TYPE(400002, "文件类型不合法"),
        CFEATE_CHUNK(400003, "创建分片文件失败"),
        SLICE_NOT_EXIST(400004, "分片信息不存在"),
        SLICE_TYPE_ERROR(400005, "分片文件类型与源文件类型不一致"),
        REPEAT_FILE(400014, "文件已存在，请勿重复上传"),
        NET_ERROR(3016, "网络不好请稍后重试");

        private String message;
        private int code;

        UploadError(int code, String message) {
            this.message = message;
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "msg='" + message + '\'' +
                    '}';
        }
    }


    /**
     * Both methods are called on the manager's worker thread at the end of a round, with successes
     * reported first.
     */
    public interface UploadCallback {
        void onUploadSuccess(List<FileUploadStatus> result);

        void onUploadFailed(Queue<UploadStatus> queue);
    }
}
