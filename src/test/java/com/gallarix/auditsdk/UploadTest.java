/*
 * Checks UploadManager against the rule's file server, with each test starting an audit first.
 * Failures come back through onUploadFailed as a queue of statuses, and successes come through
 * onUploadSuccess. One test restarts the file server on the same port and retries. Another has
 * eleven missing files fail together while a new list, started from the failure callback, still
 * completes. The last checks that object storage asks the audit server for an upload token.
 */
package com.gallarix.auditsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarix.auditsdk.core.upload.FileUploadStatus;
import com.gallarix.auditsdk.core.upload.UploadManager;
import com.gallarix.auditsdk.core.upload.UploadStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import localserver.FpsServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public AuditServers servers = new AuditServers();

    private final List<FileUploadStatus> uploaded = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private final UploadManager.UploadCallback callback = new UploadManager.UploadCallback() {
        @Override
        public void onUploadSuccess(List<FileUploadStatus> result) {
            uploaded.addAll(result);
        }

        @Override
        public void onUploadFailed(Queue<UploadStatus> queue) {
            for (UploadStatus status : queue) {
                failed.add(status.getFilePath());
            }
        }
    };

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte depends on its index and the name's length, so files of different names
            // differ; for "a.jpg", byte 1 is 1*31+5 = 36.
            bytes[i] = (byte) (i * 31 + name.length());
        }
        File file = new File(servers.folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void aFailedUploadIsReportedAndARetrySendsIt() throws Exception {
        servers.startAudit();
        File file = file("selfie.jpg", 5000);
        int port = servers.fps.port();
        // The port is kept so a new server can take it, letting the retry reach the same address.
        servers.fps.stop();
        UploadManager manager = new UploadManager(callback);
        manager.startUpload("http://h5.test/", Arrays.asList(file.getPath()));
        Await.until(() -> !failed.isEmpty());
        assertEquals(file.getPath(), failed.get(0));
        assertTrue(uploaded.isEmpty());

        File stored = servers.folder.newFolder("fps-again");
        // A fresh server on the old port stores into a new folder, so the only file there is the
        // retried one.
        servers.fps = new FpsServer(port, stored);
        // retryUpload sends the queue that failed, not a new list.
        manager.retryUpload();
        Await.until(() -> !uploaded.isEmpty());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored.listFiles(File::isFile)[0].toPath()));
    }

    @Test
    public void elevenFilesThatFailAtOnceAreAllReportedWithoutStallingAndAListStartedMeanwhileRuns() throws Exception {
        servers.startAudit();
        List<String> missing = new ArrayList<>();
        // Eleven paths that were never created, so each upload fails.
        for (int i = 0; i < 11; i++) {
            missing.add(new File(servers.folder.getRoot(), "missing" + i + ".jpg").getPath());
        }
        File later = file("later.jpg", 3000);
        final UploadManager[] manager = new UploadManager[1];
        manager[0] = new UploadManager(new UploadManager.UploadCallback() {
            @Override
            public void onUploadSuccess(List<FileUploadStatus> result) {
                uploaded.addAll(result);
            }

            @Override
            public void onUploadFailed(Queue<UploadStatus> queue) {
                callback.onUploadFailed(queue);
                // A new list is started from inside the failure callback; the test passes only if
                // that upload still completes.
                manager[0].startUpload("http://h5.test/", Arrays.asList(later.getPath()));
            }
        });
        manager[0].startUpload("http://h5.test/", missing);
        Await.until(() -> !uploaded.isEmpty());
        // Every missing path is reported as failed, in the order it was given.
        assertEquals(missing, failed);
    }

    @Test
    public void theObjectStoragePlatformAsksTheAuditServerForAnUploadToken() throws Exception {
        servers.audit.set("storageType", "iobs");
        // Port 1 on loopback is unreachable, so the upload itself fails and the test only checks
        // the token request made before it.
        servers.audit.set("uploadHost", "https://127.0.0.1:1");
        servers.startAudit();
        new UploadManager(callback).startUpload("http://h5.test/", Arrays.asList(file("a.jpg", 100).getPath()));
        Await.until(() -> !failed.isEmpty());
        assertTrue(servers.audit.records().toString(), servers.audit.records().stream()
                .anyMatch(r -> r.startsWith("GET /f2f/api/sdk/file/storage/token?token=tok-")));
    }
}
