// Stand-in for the audit server that the audit SDK (com.gallarix.auditsdk) talks to, which this
// machine can't reach: a small working replacement on a loopback port, plain http. It checks the
// gateway's Authorization header (a wrong one is answered 900001), issues a token for the known app
// key (an unknown key is refused with 400401), gives the storage configuration from its settings,
// asks the questions of its data file in order, as an auditor would (question n, and then the end,
// no sooner than audit.questionIntervalMs after n-1 was first handed out; until then the question
// being asked is answered again), records what the SDK pushes to it, answers 404 to paths the SDK
// doesn't call, and serves a minimal audit page at /h5/audit.html.
// Start: bash stubs/servers/run AuditServer PORT [QUESTIONS_FILE]
// Settings (-D): audit.appKey, audit.authorization, audit.storageType (fps|iobs), audit.uploadHost
// (the file server, e.g. http://127.0.0.1:8081), audit.fpsAppKey, audit.fpsAppSecret,
// audit.anychatHost, audit.anychatPort, audit.questionIntervalMs (12000).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AuditServer {
    public static final String APP_KEY = System.getProperty("audit.appKey", "audit-app-key");
    public static final String AUTHORIZATION = System.getProperty("audit.authorization", "audit-gateway-token");
    /** The paths the SDK calls. */
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/f2f/api/getAppToken", "/f2f/api/sdk/file/storage/info",
            "/f2f/api/sdk/file/storage/token", "/f2f/sdk/audit/query/question", "/f2f/audit/feedback", "/f2f/sdk/audit/call/video",
            "/f2f/sdk/audit/cancel", "/f2f/sdk/audit/push/location", "/f2f/sdk/audit/event/record",
            "/f2f/file/saveFileUploadStatus", "/file/upload", "/f2f/admin/audit/modify/channel"));

    private final HttpServer server;
    private final List<String[]> questions = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    /** Each request the SDK made: "METHOD path?query" and its body. */
    private final List<String> records = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> settings = new HashMap<>();
    /** Per audit, when each question (and then the end) was first handed out. */
    private final Map<String, List<Long>> handedOut = new HashMap<>();

    public AuditServer(int port, List<String> questionLines) throws IOException {
        for (String line : questionLines) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                questions.add(new String[]{line.substring(0, tab), line.substring(tab + 1)});
            }
        }
        for (String key : new String[]{"storageType=fps", "uploadHost=http://127.0.0.1:8081", "fpsAppKey=fps-app-key",
                "fpsAppSecret=fps-app-secret", "anychatHost=127.0.0.1", "anychatPort=8906", "questionIntervalMs=12000"}) {
            String[] pair = key.split("=", 2);
            settings.put(pair[0], System.getProperty("audit." + pair[0], pair[1]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 1 ? args[1] : "stubs/servers/localserver/questions.txt";
        AuditServer server = new AuditServer(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(file)));
        System.out.println("audit server on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Changes a setting of the storage configuration, e.g. "storageType" or "uploadHost". */
    public void set(String name, String value) {
        settings.put(name, value);
    }

    public List<String> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = FpsServer.parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(FpsServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.equals("/h5/audit.html")) {
                page(exchange);
                return;
            } else if (!PATHS.contains(path)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            records.add(exchange.getRequestMethod() + " " + path + (query.isEmpty() ? "" : "?" + exchange.getRequestURI().getRawQuery())
                    + (body.isEmpty() ? "" : " " + body));
            if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                json(exchange, "900001", "gateway token invalid", "null");
            } else if (path.equals("/f2f/api/getAppToken")) {
                if (APP_KEY.equals(query.get("appKey"))) {
                    String token = "tok-" + UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    json(exchange, "000000", "ok", quote(token));
                } else {
                    json(exchange, "400401", "unknown appKey", "null");
                }
            } else if (query.containsKey("token") && !tokens.contains(query.get("token"))) {
                json(exchange, "400002", "token unknown", "null");
            } else if (path.equals("/f2f/api/sdk/file/storage/info")) {
                json(exchange, "000000", "ok", "{\"config\":{\"storageType\":" + quote(settings.get("storageType"))
                        + ",\"uploadHost\":" + quote(settings.get("uploadHost")) + ",\"appKey\":" + quote(settings.get("fpsAppKey"))
                        + ",\"secretKey\":" + quote(settings.get("fpsAppSecret")) + ",\"bucket\":\"audit\"},"
                        + "\"anychat\":{\"host\":" + quote(settings.get("anychatHost")) + ",\"port\":" + quote(settings.get("anychatPort"))
                        + "},\"auditPage\":{\"sdkUrl\":\"/h5/audit.html\"}}");
            } else if (path.equals("/f2f/api/sdk/file/storage/token")) {
                json(exchange, "000000", "ok", quote("up-" + UUID.randomUUID().toString().replace("-", "")));
            } else if (path.equals("/f2f/sdk/audit/query/question")) {
                int sn = nextQuestion(query.get("auditNo"), Integer.parseInt(query.getOrDefault("sn", "1")));
                boolean end = sn > questions.size();
                String[] question = end ? new String[]{"end", ""} : questions.get(sn - 1);
                json(exchange, "000000", "ok", "{\"sn\":" + sn + ",\"code\":" + quote(question[0]) + ",\"question\":"
                        + quote(question[1]) + ",\"qaStatus\":\"" + (end ? "2" : "0") + "\",\"timestamp\":\"" + sn + "\"}");
            } else {
                json(exchange, "000000", "ok", "\"ok\"");
            }
        } catch (Exception e) {
            json(exchange, "500000", e.toString(), "null");
        } finally {
            exchange.close();
        }
    }

    /** The question to answer for a request of sn: sn itself once it is due, else the one being asked. */
    private synchronized int nextQuestion(String auditNo, int sn) {
        List<Long> times = handedOut.computeIfAbsent(auditNo, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        if (sn == times.size() + 1 && sn <= questions.size() + 1
                && (times.isEmpty() || now - times.get(times.size() - 1) >= Long.parseLong(settings.get("questionIntervalMs")))) {
            times.add(now);
        }
        return Math.max(1, Math.min(sn, times.size()));
    }

    /** The audit page: it loads the container's bridge script, shows pushed messages and starts the audit session. */
    private void page(HttpExchange exchange) throws IOException {
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Audit</title>"
                + "<script src=\"/local_intercept/www/cordova.js\"></script></head><body>"
                + "<p id=\"msg\"></p><button onclick=\"start()\">Start</button><script>"
                + "function notifyMessage(m){document.getElementById('msg').textContent=m;}"
                + "function start(){cordova.exec(function(r){notifyMessage(JSON.stringify(r));},null,"
                + "'YZTMicroPlugin','startMicroExpression',[{auditNo:'A-1',qaMode:0,autoRead:1}]);}"
                + "</script></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
    }

    private static void json(HttpExchange exchange, String code, String message, String data) throws IOException {
        byte[] bytes = ("{\"code\":\"" + code + "\",\"message\":" + quote(message) + ",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
