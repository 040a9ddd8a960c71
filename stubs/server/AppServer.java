package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import utils.Inf;

/**
 * Stands in for everything the app talks to over HTTP: its back-end (the multipart POSTs to
 * Inf.UrlTest/UrlStaging + an Inf path, fields in the "sign" JSON, pictures as file parts), the
 * host of the pictures, agreement page and update files it downloads, and the courier tracking
 * service at Inf.deliverDetailsUrl. The work is done by {@link State}, in memory.
 * Operators' deeds (checking papers, confirming payments, shipping invoices) are State methods,
 * also reachable as GET /admin/&lt;name&gt;?... for a person running {@link #main}.
 */
public class AppServer {
    public static final int PORT = 18080;
    static final String API = URI.create(Inf.UrlTest).getPath();                  // "/btc/api/"
    static final String ROOT = API.substring(0, API.lastIndexOf("/api/"));        // "/btc"
    static final String DELIVER = "/deliver";   // the path of Inf.deliverDetailsUrl (not read here: that loads Inf, whose paths need Android)
    private static final String HOST = URI.create(Inf.UrlTest).getHost();

    private static HttpServer http;
    private static int port;
    private static volatile State state = new State();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Server on http://" + HOST + ":" + port + API + " (admin: GET /admin/passMember?mobile=,"
                + " failMember?mobile=&reason=, passCar?car_id=, failCar?car_id=&reason=, pay?out_trade_no=,"
                + " ship?invoice_id=&express_name=&express_code=&tracking_number=, step?invoice_id=&context=,"
                + " reserve?mobile=&car_id=, car?plate=, book?mobile=&cents=, endSession?mobile=&code=&device=,"
                + " version?code=&name=&details=&enforce=&apk=FILE, patch?from=&file=FILE)");
    }

    /** Starts the server once; later calls while it runs do nothing. */
    public static synchronized void start(int p) throws IOException {
        if (http != null) return;
        http = HttpServer.create(new InetSocketAddress(p), 0);
        http.createContext("/", AppServer::handle);
        http.start();
        port = http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The server's state: operator calls and settings. */
    public static State state() {
        return state;
    }

    /** Forgets every member, car, order and setting. */
    public static void reset() {
        state = new State();
    }

    /** Full URL of a path on this server. */
    static String url(String path) {
        return "http://" + HOST + ":" + port + path;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            Map<String, String> fields = new HashMap<>();
            Map<String, List<byte[]>> files = new HashMap<>();
            parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), fields, files);
            State s = state;
            if (path.startsWith(API)) {
                String sign = fields.containsKey("sign") ? fields.get("sign") : query.get("sign");
                JSONObject in = sign == null || sign.isEmpty() ? new JSONObject() : new JSONObject(sign);
                send(ex, 200, "application/json; charset=utf-8", s.api(path.substring(API.length()), in, files).toString());
            } else if (path.equals(DELIVER)) {
                send(ex, 200, "application/json; charset=utf-8", s.deliver(query.get("type"), query.get("postid")).toString());
            } else if (path.equals("/admin/car")) {
                String car = s.describeCar(query.getOrDefault("plate", ""));
                send(ex, 200, "text/plain; charset=utf-8", car == null ? "not found" : car);
            } else if (path.startsWith("/admin/")) {
                send(ex, 200, "text/plain; charset=utf-8", s.admin(path.substring(7), query) ? "ok" : "not found");
            } else {
                byte[] body = s.download(path.substring(Math.min(path.length(), ROOT.length())));
                if (!path.startsWith(ROOT) || body == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".jpg")
                        ? "image/jpeg" : "application/octet-stream", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /**
     * Splits a multipart/form-data body into text fields and file parts (by part name, in order).
     * A file part with an empty file name (the app's stand-in for an empty picture list) is skipped.
     */
    static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, List<byte[]>> files) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) return;
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
            if (name.find()) {
                if (!file.find()) fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                else if (!file.group(1).isEmpty()) files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(content);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
