/*
 * Stand-in for the forum server, which cannot be had here: a small HTTP server on 127.0.0.1
 * answering the forum SDK (sh.lilith.lilithforum). It keeps state and checks signatures:
 *   /api/forum/env                 env config {url: this server's base url, access_type, game_server}
 *   /api/v1/public/quick_login     signed form -> {success}
 *   /api/v1/public/notifications   signed form -> {count} of the role's unread items
 *   /api/v1/public/oss_logs        signed JSON -> recorded, {success}
 *   /upload                        multipart form -> recorded, {error_code: 0} when it has a file
 *   /stub/notify                   form role_id=..&text=.. adds an unread item (for runs)
 * Signatures are the lower-case hex MD5 of "access_type=..&game_server=..&role_id=..&timestamp=.."
 * with the SDK's salt appended, as SignatureUtil computes them.
 * Run: java stubs/forum-server/ForumServer.java [port]   (default 18731)
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumServer {
    public static final int DEFAULT_PORT = 18731;
    public static final String SALT = "YOUR_SIGNATURE_SALT";

    public static class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public int fileSize = -1;
    }

    public final HttpServer server;
    public final String baseUrl;
    public String accessType = "forum_sdk";
    public String gameServer = "local";
    public final Map<String, List<String>> unread = Collections.synchronizedMap(new HashMap<String, List<String>>());
    public final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> ossLogs = Collections.synchronizedList(new ArrayList<String>());
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

    public ForumServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/forum/env", ex -> reply(ex, 200, "{\"url\":" + quote(baseUrl)
                + ",\"access_type\":" + quote(accessType) + ",\"game_server\":" + quote(gameServer) + "}"));
        server.createContext("/api/v1/public/quick_login", ex -> {
            Map<String, String> form = form(body(ex));
            boolean ok = signed(form);
            if (ok) {
                logins.add(form.get("role_id"));
            }
            reply(ex, 200, "{\"success\":" + ok + "}");
        });
        server.createContext("/api/v1/public/notifications", ex -> {
            Map<String, String> form = form(body(ex));
            if (!signed(form)) {
                reply(ex, 403, "{\"error\":\"bad signature\"}");
                return;
            }
            reply(ex, 200, "{\"count\":" + items(form.get("role_id")).size() + "}");
        });
        server.createContext("/api/v1/public/oss_logs", ex -> {
            String json = body(ex);
            Map<String, String> fields = new HashMap<>();
            Matcher m = Pattern.compile("\"(\\w+)\":(?:\"([^\"]*)\"|(-?\\d+))").matcher(json);
            while (m.find()) {
                fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
            if (!signed(fields)) {
                reply(ex, 403, "{\"error\":\"bad signature\"}");
                return;
            }
            ossLogs.add(json);
            reply(ex, 200, "{\"success\":true}");
        });
        server.createContext("/upload", ex -> {
            Upload upload = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body(ex));
            uploads.add(upload);
            reply(ex, 200, "{\"error_code\":" + (upload.fileName != null ? 0 : 1) + "}");
        });
        server.createContext("/stub/notify", ex -> {
            Map<String, String> form = form(body(ex));
            addNotification(form.get("role_id"), form.get("text"));
            reply(ex, 200, "{\"success\":true}");
        });
        server.start();
    }

    public void addNotification(String roleId, String text) {
        items(roleId).add(text);
    }

    public void stop() {
        server.stop(0);
    }

    private List<String> items(String roleId) {
        synchronized (unread) {
            return unread.computeIfAbsent(String.valueOf(roleId), k -> Collections.synchronizedList(new ArrayList<String>()));
        }
    }

    static boolean signed(Map<String, String> p) {
        String text = "access_type=" + p.get("access_type") + "&game_server=" + p.get("game_server")
                + "&role_id=" + p.get("role_id") + "&timestamp=" + p.get("timestamp") + SALT;
        return md5(text).equals(p.get("signature"));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The SDK sends its form values as they are, not URL-encoded.
    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    // Bytes are kept one char each (ISO-8859-1) so file parts keep their size.
    static Upload multipart(String contentType, String body) {
        Upload upload = new Upload();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return upload;
        }
        for (String part : body.split("--" + contentType.substring(at + 9).replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                upload.fileName = file.group(1);
                upload.fileSize = value.length();
            } else {
                upload.fields.put(name.group(1), value);
            }
        }
        return upload;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Forum server stand-in on " + server.baseUrl);
    }
}
