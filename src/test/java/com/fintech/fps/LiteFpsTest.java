/*
 * Runs the LiteFps client against a local FpsServer that each test starts on a free port and stops
 * afterwards. The tests cover single and chunked uploads, ranged and plain downloads, duplicate
 * and differing files, error codes and cancellation, plus a chunk read beyond 2 GiB and
 * certificate pinning. Jobs answer through callbacks, so a test records the answer in an Answer or
 * a small array, waits with Await.until and only then asserts. Stored documents are fetched from
 * the server by id and compared byte for byte with what was sent.
 */
package com.fintech.fps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fintech.fps.api.Callback;
import com.fintech.fps.api.DownloadCallback;
import com.fintech.fps.api.InfoCallback;
import com.fintech.fps.api.LiteFps;
import com.fintech.fps.api.Service;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import localserver.FpsServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class LiteFpsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started fresh for each test on port 0, so the system picks a free port that base then
     * carries; its store lives in the temporary folder's server directory.
     */
    private FpsServer server;
    private String base;

    /** Records the one answer a job gives. */
    static class Answer implements Callback, DownloadCallback {
        String id;
        File file;
        Integer code;
        String message;

        @Override
        public void success(String fid) {
            id = fid;
        }

        @Override
        public void success(File file) {
            this.file = file;
        }

        @Override
        public void fail(int errorCode, String message) {
            code = errorCode;
            this.message = message;
        }

        /**
         * True once any of the three callbacks has fired; a failure counts because code is boxed
         * and stays null until fail runs.
         */
        boolean done() {
            return id != null || file != null || code != null;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new FpsServer(0, tmp.newFolder("server"));
        base = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private File randomFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content depend only on the length, so equal sizes give
        // equal bytes in every run.
        new Random(size).nextBytes(bytes);
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private String upload(File file, boolean chunked) {
        Answer answer = new Answer();
        if (chunked) {
            LiteFps.INSTANCE.chunkUpload(file, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, answer);
        } else {
            LiteFps.INSTANCE.upload(file, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, answer);
        }
        Await.until(answer::done);
        // Fails the test when the job reported an error, using the server's message as the
        // assertion text; success leaves code null.
        assertNull(answer.message, answer.code);
        return answer.id;
    }

    @Test
    public void aChunkPastTwoGigabytesIsReadFromItsPlace() throws Exception {
        File big = tmp.newFile("big.bin");
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(big, "rw")) {
            // 3L << 30 is 3 GiB and 1L << 31 is 2 GiB (2,147,483,648), one past Integer.MAX_VALUE,
            // so the marker byte sits where no int offset can reach.
            out.setLength(3L << 30);
            out.seek(1L << 31);
            out.write(7);
        }
        // With 1 MiB chunks, chunk 2049 starts at (2049 − 1) × 1,048,576 = 2^31, the marker, only
        // if chunks are counted from 1, so its first byte must be 7.
        assertEquals(7, FpsService.cut(1 << 20, 2049, big)[0]);
    }

    private static java.security.cert.X509Certificate pem(String name) throws Exception {
        return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(LiteFpsTest.class.getResourceAsStream("/pins/" + name + ".pem"));
    }

    @Test
    public void aPinnedCertificateVouchesOnlyForALeafItSigned() throws Exception {
        java.security.cert.X509Certificate ca = pem("ca");
        StringBuilder pin = new StringBuilder();
        // The pin is the SHA-256 of the CA's DER encoding, written as uppercase hex with no
        // separators: 64 characters for 32 bytes.
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(ca.getEncoded())) {
            pin.append(String.format("%02X", b));
        }
        com.fintech.net.HttpsSha256 pinned = new com.fintech.net.HttpsSha256(pin.toString());
        // A leaf the pinned CA signed must pass; the second chain carries the same CA beside a
        // leaf it did not sign and must throw IllegalArgumentException, so the CA merely appearing
        // in a chain is not enough.
        pinned.checkServerTrusted(new java.security.cert.X509Certificate[]{pem("leaf"), ca}, "RSA");
        try {
            pinned.checkServerTrusted(new java.security.cert.X509Certificate[]{pem("other"), ca}, "RSA");
            org.junit.Assert.fail("a leaf the pinned certificate did not sign was trusted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void singleUploadOfAFileAndOfBytes() throws Exception {
        File file = randomFile("photo.jpg", 3000);
        String id = upload(file, false);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(server.document(id).toPath()));

        byte[] png = new byte[64];
        // The first four bytes are the start of the PNG signature; the reply is expected to name
        // the file with a .png extension after an fps_ prefix and digits.
        png[0] = (byte) 0x89;
        png[1] = 'P';
        png[2] = 'N';
        png[3] = 'G';
        final JSONObject[] data = new JSONObject[1];
        LiteFps.INSTANCE.upload(png, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, new InfoCallback() {
            @Override
            public void success(String fid, JSONObject obj) {
                data[0] = obj;
            }

            @Override
            public void fail(int errorCode, String message, JSONObject obj) {
                // A failure stores an empty object so the wait still ends, and the fileSize check
                // below then fails with 0.
                data[0] = new JSONObject();
            }
        });
        Await.until(() -> data[0] != null);
        assertEquals(data[0].toString(), 64, data[0].optInt("fileSize"));
        assertEquals(".png", data[0].optString("fileName").replaceAll("^fps_\\d+", ""));
        assertArrayEquals(png, Files.readAllBytes(server.document(data[0].optString("documentId")).toPath()));
    }

    @Test
    public void chunkedUploadThenRangedAndPlainDownloads() throws Exception {
        // 300 × 1024 + 17 = 307,217 bytes, which is 3 × 102,400 + 17, so the length is not a
        // multiple of the 100 KiB passed to the ranged download.
        File file = randomFile("video.mp4", 300 * 1024 + 17);
        byte[] bytes = Files.readAllBytes(file.toPath());
        String id = upload(file, true);
        assertArrayEquals(bytes, Files.readAllBytes(server.document(id).toPath()));

        File folder = tmp.newFolder("down");
        Answer ranged = new Answer();
        LiteFps.INSTANCE.download(id, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, 100 * 1024, "ranged.mp4",
                folder.getPath(), ranged);
        Await.until(ranged::done);
        assertEquals(new File(folder, "ranged.mp4"), ranged.file);
        assertArrayEquals(bytes, Files.readAllBytes(ranged.file.toPath()));

        Answer plain = new Answer();
        // largeDownload takes no range argument and must write the same bytes to a second name in
        // the same folder.
        LiteFps.INSTANCE.largeDownload(id, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, "plain.mp4", folder.getPath(), plain);
        Await.until(plain::done);
        assertArrayEquals(bytes, Files.readAllBytes(plain.file.toPath()));
    }

    @Test
    public void aFileTheServerHoldsAlreadyGivesItsCodeAndId() throws Exception {
        File file = randomFile("again.bin", 5000);
        String id = upload(file, true);
        final Object[] fail = new Object[2];
        LiteFps.INSTANCE.chunkUpload(file, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, new InfoCallback() {
            @Override
            public void success(String fid, JSONObject obj) {
            }

            @Override
            public void fail(int errorCode, String message, JSONObject obj) {
                fail[0] = errorCode;
                fail[1] = obj.optString("docId");
            }
        });
        Await.until(() -> fail[0] != null);
        // Sending the same bytes again fails with 400014, and the failure's JSON carries the id of
        // the copy already stored.
        assertEquals(400014, fail[0]);
        assertEquals(id, fail[1]);
    }

    @Test
    public void aLocalFileThatDiffersFromTheServersGivesMinus200() throws Exception {
        String id = upload(randomFile("doc.pdf", 4096), false);
        File folder = tmp.newFolder("stale");
        File stale = new File(folder, "doc.pdf");
        // Same name and same 4,096-byte length as the uploaded file but all zeros, so only the
        // content differs from the server's copy.
        Files.write(stale.toPath(), new byte[4096]);
        Answer answer = new Answer();
        LiteFps.INSTANCE.download(id, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, 0, "doc.pdf", folder.getPath(), answer);
        Await.until(answer::done);
        // The download reports -200 and removes the differing local file rather than keeping it.
        assertEquals(Integer.valueOf(-200), answer.code);
        assertEquals(false, stale.exists());
    }

    @Test
    public void clientSideAndServerErrorsReachTheCallback() throws Exception {
        Answer missing = new Answer();
        // No Await here: a missing file fails with -1 before upload returns, and so does the
        // 19-byte array with its message.
        LiteFps.INSTANCE.upload(new File(tmp.getRoot(), "none"), base, FpsServer.APP_KEY, FpsServer.APP_SECRET, missing);
        assertEquals(Integer.valueOf(-1), missing.code);

        Answer shortBytes = new Answer();
        LiteFps.INSTANCE.upload(new byte[19], base, FpsServer.APP_KEY, FpsServer.APP_SECRET, shortBytes);
        assertEquals("bytes is error", shortBytes.message);

        Answer badKey = new Answer();
        // A wrong secret reaches the server, which answers 400001 asynchronously, hence the wait.
        LiteFps.INSTANCE.upload(randomFile("a.txt", 100), base, FpsServer.APP_KEY, "wrong-secret", badKey);
        Await.until(badKey::done);
        assertEquals(Integer.valueOf(400001), badKey.code);
    }

    @Test
    public void aCancelledJobStartsNoFurtherStep() throws Exception {
        File file = randomFile("cancel.bin", 200 * 1024);
        Answer answer = new Answer();
        Service service = LiteFps.INSTANCE.chunkUpload(file, base, FpsServer.APP_KEY, FpsServer.APP_SECRET, answer);
        // Cancelled straight after starting; after 1.5 s with neither answer, the server directory
        // must hold nothing besides its chunks entry, so no document was stored.
        service.cancel();
        Await.idle(1500);
        assertNull(answer.id);
        assertNull(answer.code);
        assertEquals(0, new File(tmp.getRoot(), "server").list((dir, name) -> !name.equals("chunks")).length);
    }
}
