/*
 * Checks the question-and-answer audit screen that the web page opens through the
 * startMicroExpression plugin call. It runs against the rule's audit and file servers plus a
 * loopback video-chat server. Before each test the video port is handed to the audit server, the
 * session's permissions are granted, an audit is started, and its WebActivity is wrapped in a Page
 * so plugins can be called and their answers read. startSession makes the plugin call and builds
 * the audit screen from the intent it launched; pageResult passes the screen's result back to the
 * page and returns the page's answer. After each test every session created is destroyed and the
 * video server is stopped.
 */
package com.gallarix.auditsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fintech.h5container.Page;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;
import com.gallarix.auditsdk.web.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import localserver.VideoChatServer;
import testsupport.Await;

/** The audit session a page starts with startMicroExpression, against the audit, file and video-chat server replacements. */
@RunWith(RobolectricTestRunner.class)
public class AuditSessionTest {
    @Rule
    public AuditServers servers = new AuditServers();
    VideoChatServer video;
    /**
     * Wraps the container activity so plugin calls and answers can be made; its activity and
     * controller are used directly.
     */
    Page page;

    @Before
    public void openTheAuditPage() throws Exception {
        video = new VideoChatServer(0);
        // This must be set before the session starts, so that the audit server hands out the local
        // video server's port.
        servers.audit.set("anychatPort", String.valueOf(video.port()));
        // All permissions are granted up front so the plugin call goes straight to launching the
        // screen; the permission test later denies CAMERA to change that.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = servers.startAudit();
        page = new Page(Robolectric.buildActivity(WebActivity.class, launch).setup());
    }

    /** Sessions of this test, closed after it so that their question polling ends with it. */
    final java.util.List<ActivityController<AuditActivity>> sessions = new java.util.ArrayList<>();

    /**
     * Sessions are destroyed before the video server stops, so their question polling ends while
     * the server is still up.
     */
    @After
    public void stopVideo() throws Exception {
        for (ActivityController<AuditActivity> session : sessions) {
            session.pause().stop().destroy();
        }
        video.stop();
    }

    /**
     * The single attachment type has code "01", which the photo test expects as the uploaded
     * fileType; pageStylesTintTheSession adds pageStyles by replacing the closing "}]}".
     */
    static final String SESSION = "{\"auditNo\":\"A-1\",\"roomId\":\"7\",\"qaMode\":0,\"autoRead\":2,\"gpsSwitch\":\"off\","
            + "\"customerFeedBack\":\"on\",\"fileUploadSwitch\":\"on\",\"attachmentTypes\":[{\"code\":\"01\",\"name\":\"ID\"}]}";

    /** The page starts the session; returns the audit screen and the page's callback id. */
    ActivityController<AuditActivity> startSession(String json) {
        // Plugin arguments are a JSON array, so the session object is wrapped in brackets.
        page.call("YZTMicroPlugin", "startMicroExpression", "[" + json + "]");
        ShadowActivity.IntentForResult launch = shadowOf(page.activity).getNextStartedActivityForResult();
        // The screen is started for a result with request code 3000, and the assertion requires
        // that value.
        assertEquals(3000, launch.requestCode);
        ActivityController<AuditActivity> session = Robolectric.buildActivity(AuditActivity.class, launch.intent).setup();
        sessions.add(session);
        return session;
    }

    /** The audit screen's result goes back to the page, as the container hands it on. */
    JSONObject pageResult(AuditActivity audit) throws Exception {
        // Delivers the audit screen's result code and intent to the page activity as if that
        // screen had returned.
        shadowOf(page.activity).receiveResult(new Intent(page.activity, AuditActivity.class),
                shadowOf(audit).getResultCode(), shadowOf(audit).getResultIntent());
        // The page's answer to the plugin call carries the result as a JSONObject.
        return (JSONObject) page.answer().message;
    }

    static String text(AuditActivity audit, int id) {
        return ((TextView) audit.findViewById(id)).getText().toString();
    }

    @Test
    public void afterTheCountdownTheServersQuestionsComeOneAtATimeInOrderAndTheSessionEndsWithARating() throws Exception {
        // Questions arrive one second apart, so the two can be told apart in order.
        servers.audit.set("questionIntervalMs", "1000");
        // Logging is enabled so the SpeechHandler messages reach ShadowLog for the playTts check
        // below.
        com.gallarix.auditsdk.util.Logger.setEnabled(true);
        AuditActivity audit = startSession(SESSION).get();
        java.util.List<String> countdown = new java.util.ArrayList<>();
        ((TextView) audit.findViewById(R.id.btn_start_qa)).addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                countdown.add(text.toString());
            }

            @Override
            public void afterTextChanged(android.text.Editable text) {
            }
        });
        // Waiting for the first question also means the countdown has ended.
        Await.until(() -> text(audit, R.id.tv_smartqa_tts).equals("First question?"));
        // The countdown shows each count from 5 down to 1 once, and nothing else.
        assertEquals(java.util.Arrays.asList("开始(5)", "开始(4)", "开始(3)", "开始(2)", "开始(1)"), countdown);
        assertEquals(View.GONE, audit.findViewById(R.id.interView_waiting).getVisibility());
        Await.until(() -> text(audit, R.id.tv_smartqa_tts).equals("Second question?"));
        // After the last question the question panel becomes INVISIBLE.
        Await.until(() -> audit.findViewById(R.id.rl_quest_answer).getVisibility() == View.INVISIBLE);
        // Each playTts log holds its text in square brackets; the pattern pulls it out, so the
        // list shows each question spoken once, in order.
        assertEquals(java.util.Arrays.asList("First question?", "Second question?"), org.robolectric.shadows.ShadowLog
                .getLogsForTag("SpeechHandler").stream().filter(log -> log.msg.startsWith("playTts()"))
                .map(log -> log.msg.replaceAll(".*\\[(.*)\\].*", "$1")).collect(java.util.stream.Collectors.toList()));
        // No question query with sn=4 reached the server.
        assertTrue(servers.audit.records().stream().noneMatch(r -> r.contains("query/question") && r.contains("sn=4")));
        // The session asked the server for the video call of audit A-1.
        assertTrue(servers.audit.records().stream().anyMatch(r -> r.startsWith("GET /f2f/sdk/audit/call/video?auditNo=A-1")));

        // Cancelling opens the rating dialog; clicking the star at index 3 gives the score of 4
        // that the feedback record must carry.
        audit.findViewById(R.id.iv_cancel).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ViewGroup stars = rating.findViewById(R.id.pa_star_view);
        stars.getChildAt(3).performClick();
        rating.findViewById(R.id.text_confirm).performClick();
        // Finishing happens only after the feedback request, so the test polls for it.
        Await.until(audit::isFinishing);
        assertTrue(servers.audit.records().stream().anyMatch(r -> r.startsWith("POST /f2f/audit/feedback") && r.contains("feedBackScore=4")));
        JSONObject result = pageResult(audit);
        assertEquals("000", result.getString("code"));
        assertEquals("视频断开", result.getString("message"));
    }

    @Test
    public void anAuditorNotInTheRoomEndsTheSessionWith100() throws Exception {
        // The video server now reports the agent absent, so the screen shows a dialog fragment
        // tagged "106".
        video.setAgentInRoom(false);
        AuditActivity audit = startSession(SESSION).get();
        Await.until(() -> audit.getSupportFragmentManager().findFragmentByTag("106") != null);
        View dialog = ((androidx.fragment.app.DialogFragment) audit.getSupportFragmentManager().findFragmentByTag("106"))
                .getView();
        assertEquals(audit.getString(R.string.hintRemoteNotInRoom), ((TextView) dialog.findViewById(R.id.title_finish)).getText().toString());
        // Confirming that dialog finishes the screen, and the page receives code "100".
        dialog.findViewById(R.id.ok_finish).performClick();
        assertTrue(audit.isFinishing());
        assertEquals("100", pageResult(audit).getString("code"));
    }

    @Test
    public void aLostLinkOrTheAuditorsMessagesReachTheScreen() throws Exception {
        AuditActivity audit = startSession(SESSION).get();
        // A visible question panel shows the session is connected before the agent sends anything.
        Await.until(() -> audit.findViewById(R.id.rl_quest_answer).getVisibility() == View.VISIBLE);
        // A packet loss of 30 must show the entry at index 2 of the network status texts.
        video.agentSays("{\"type\":\"network\",\"data\":{\"packetLossRate\":30}}");
        Await.until(() -> audit.findViewById(R.id.network_status).getVisibility() == View.VISIBLE);
        assertEquals(audit.getResources().getStringArray(R.array.network_status)[2], text(audit, R.id.network_status));

        // Dropping the links makes the screen show its finish dialog; the condition checks each
        // step for null because the latest dialog may still be another one.
        video.dropLinks();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_finish) != null
                && audit.getString(R.string.finish_video_2).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.title_finish)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_finish).performClick();
        assertTrue(audit.isFinishing());
        // A lost link still ends with code "000".
        assertEquals("000", pageResult(audit).getString("code"));
    }

    /** The device's photos as MediaStore lists them: one folder holding one picture. */
    public static class Photos extends android.content.ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the projection, so callers must pass one.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(android.provider.MediaStore.Images.Media.DATA) ? path
                        : projection[i].equals(android.provider.MediaStore.Images.Media.BUCKET_ID) ? "b1" : "Camera";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoChosenInTheGalleryIsUploadedAndRecorded() throws Exception {
        // A 3000-byte file whose bytes are later compared with the copy the file server stored.
        java.io.File photo = servers.folder.newFile("IMG_1.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[3000]);
        Photos.path = photo.getPath();
        Robolectric.setupContentProvider(Photos.class, android.provider.MediaStore.AUTHORITY);
        AuditActivity audit = startSession(SESSION).get();
        // Tapping upload opens a confirm dialog; confirming it shows the folder list.
        audit.findViewById(R.id.uploadingView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_finish).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.ListView folders = findFirst(audit.getWindow().getDecorView(), android.widget.ListView.class);
        // The single folder is opened to show its picture grid.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView grid = findFirst(audit.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class);
        // The grid is measured and laid out by hand so that its first item view exists and can be
        // clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        // The done button is the second child of the first child of the grid's parent.
        TextView done = (TextView) ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(1);
        done.performClick();
        // The upload is finished once the status is saved with the audit server.
        Await.until(() -> servers.audit.records().stream().anyMatch(r -> r.startsWith("POST /f2f/file/saveFileUploadStatus")));
        String record = servers.audit.records().stream().filter(r -> r.startsWith("POST /f2f/file/saveFileUploadStatus")).findFirst().get();
        assertTrue(record, record.contains("\"fileType\":\"01\"") && record.contains("\"fileName\":\"IMG_1.jpg\""));
        // The recorded request body starts at the first '{'; its id is the name the file server
        // stored the document under.
        String id = new JSONObject(record.substring(record.indexOf('{'))).getString("id");
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(photo.toPath()),
                java.nio.file.Files.readAllBytes(servers.fps.document(id).toPath())));
    }

    /**
     * Searches depth-first and returns the first view, root included, that is an instance of type,
     * or null if there is none.
     */
    static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMockSessionRunsWithoutTheServersVideoChat() throws Exception {
        // Mock mode is set on the shared singleton, so the finally block turns it off again for
        // later tests.
        AuditSdk.get().setMockUI(true);
        try {
            AuditActivity audit = startSession("{\"auditNo\":\"M-1\",\"qaMode\":0,\"autoRead\":1}").get();
            // The question comes from the SDK's own mock data, and the video server receives no
            // texts.
            Await.until(() -> text(audit, R.id.tv_smartqa_tts).equals("您有几个手机号码在使用呢？"));
            assertEquals(View.VISIBLE, audit.findViewById(R.id.rl_quest_answer).getVisibility());
            assertEquals(0, video.texts.size());
        } finally {
            AuditSdk.get().setMockUI(false);
        }
    }

    @Test
    public void pageStylesTintTheSession() throws Exception {
        // Every style key gets the same colour, so any tinted view can be checked against
        // 0xFF112233.
        String colors = "\"#FF112233\"";
        StringBuilder style = new StringBuilder("{");
        for (String key : new String[]{"headerFont", "headerContent", "primaryFont", "primaryContent", "primaryBtnContent",
                "primaryDisabledBtnContent", "primaryBtnFont", "primaryDisabledBtnFont", "btnContent", "btnDisabledContent",
                "btnFont", "btnDisabledFont"}) {
            // A comma goes before every entry except the first, since only the opening brace is in
            // the builder.
            style.append(style.length() > 1 ? "," : "").append('"').append(key).append("\":").append(colors);
        }
        // The replacement puts a pageStyles array right after attachmentTypes.
        AuditActivity audit = startSession(SESSION.replace("}]}", "}],\"pageStyles\":[" + style.append('}') + "]}")).get();
        assertEquals(0xFF112233, ((TextView) audit.findViewById(R.id.tv_time)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, audit.findViewById(R.id.bgQaCoolCircle).getVisibility());
    }

    @Test
    public void aSessionLeftWithoutAResultIsAnsweredAbandoned() throws Exception {
        AuditActivity audit = startSession(SESSION).get();
        // Leaving without setting a result gives RESULT_CANCELED, and the page turns that into
        // code 1009.
        audit.finish();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(audit).getResultCode());
        assertEquals(1009, pageResult(audit).getInt("code"));
    }

    @Test
    public void withoutPermissionsTheSessionDoesNotStart() throws Exception {
        // Denying CAMERA overrides the grant made in the @Before method, so the plugin asks for
        // permissions instead of launching.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        page.call("YZTMicroPlugin", "startMicroExpression", "[" + SESSION + "]");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission is reported denied, which should show the permission tip
        // dialog.
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.activity.getString(R.string.audit_sdk_perm_tip), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void thePageReportsAnInvalidTokenAndClosesItself() throws Exception {
        // The page reports error 900001, and the host hears onAuthTokenInvalid with the page's
        // message.
        page.call("YZTH5ErrorPlugin", "onRequestError", "[{\"code\":\"900001\",\"msg\":\"token expired\"}]");
        assertTrue(servers.events.toString(), servers.events.contains("onAuthTokenInvalid token expired"));
        page.call("YZTNavigationbarPlugin", "closeAllPage", "[]");
        assertTrue(page.activity.isFinishing());
        // The exit callback comes only when the activity is destroyed, not when closeAllPage
        // finishes it.
        page.controller.pause().stop().destroy();
        assertTrue(servers.events.contains("onAuditSdkExit"));
    }
}
