/*
 * Stand-in for the centre's server, which can't be had here: a small HTTP server on localhost that
 * answers the app's "query_get_new_*_list" POSTs and the file GETs from its own data files
 * (stubs/server/data, one JSON record a line, and stubs/server/files).
 *
 * Start: java stubs/server/CentreServer.java [port] [folder of data/ and files/]
 * (defaults: 8765, the folder of this file), from the project's root.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CentreServer {

    /** One kind of record: its data file, the key of the answer, its column prefix, a list or one. */
    private static final class Kind {
        final String file, key, prefix;
        final boolean list;

        Kind(String file, String key, String prefix, boolean list) {
            this.file = file;
            this.key = key;
            this.prefix = prefix;
            this.list = list;
        }
    }

    /** By the KIND of "/api/get_new_KIND_list" and of "/files/KIND/", as the app's query_* strings name them. */
    private static final Map<String, Kind> KINDS = new HashMap<>();

    static {
        KINDS.put("config", new Kind("config", "config", "con", false));
        KINDS.put("info_pratique", new Kind("infos", "infos", "inf", false));
        KINDS.put("carte_cadeau", new Kind("carte_cadeau", "carte_cadeau", "car", false));
        KINDS.put("carte_fidelite", new Kind("carte_fidelite", "carte_fidelite", "car", false));
        KINDS.put("services", new Kind("services", "services", "ser", false));
        KINDS.put("actu", new Kind("actus", "actuList", "act", true));
        KINDS.put("boutique", new Kind("boutiques", "boutiqueList", "bou", true));
        KINDS.put("ouverture", new Kind("ouvertures", "ouvertureList", "ouv", true));
    }

    /** "img0-12-a.png", "logo-3-l.png", "fileI-1-plan.pdf", "fileCF-1-r.pdf": prefix, id and name. */
    private static final Pattern FILE_NAME = Pattern.compile("(img0|logo|fileI|fileCF)-(\\d+)-(.+)");

    private final File folder;
    private final HttpServer server;

    public CentreServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::answerQuery);
        server.createContext("/files/", this::answerFile);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = args.length > 1 ? new File(args[1]) : new File("stubs/server");
        new CentreServer(port, folder).start();
        System.out.println("Centre server stand-in on http://localhost:" + port + "/ serving " + folder);
    }

    /** POST /api/get_new_KIND_list with l, p, center and date: the centre's records updated after date. */
    private void answerQuery(HttpExchange exchange) throws IOException {
        Matcher name = Pattern.compile("/api/get_new_(\\w+)_list").matcher(exchange.getRequestURI().getPath());
        Kind kind = name.matches() ? KINDS.get(name.group(1)) : null;
        if (kind == null || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String center = form.getOrDefault("center", "");
        String after = form.getOrDefault("date", "");

        StringBuilder records = new StringBuilder();
        String last = null;
        String lastUpdate = null;
        for (String record : records(kind)) {
            String update = field(record, kind.prefix + "_update");
            if (center.equals(field(record, kind.prefix + "_cen_id")) && update != null && update.compareTo(after) > 0) {
                if (records.length() > 0) {
                    records.append(',');
                }
                records.append(record);
                if (lastUpdate == null || update.compareTo(lastUpdate) >= 0) {
                    last = record;
                    lastUpdate = update;
                }
            }
        }
        String answer = "{\"result\":\"ok\",\"date\":\"" + now + "\"";
        if (kind.list) {
            answer += ",\"" + kind.key + "\":[" + records + "]";
        } else if (last != null) {
            answer += ",\"" + kind.key + "\":" + last;
        }
        send(exchange, 200, "application/json; charset=utf-8", (answer + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/KIND/NAME: the file that a record of that kind names, 404 for any other. */
    private void answerFile(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Kind kind = path.length == 4 ? KINDS.get(path[2]) : null;
        Matcher name = FILE_NAME.matcher(path.length == 4 ? path[3] : "");
        File file = name.matches() ? new File(new File(folder, "files"), name.group(3)) : null;
        boolean named = false;
        if (kind != null && file != null && file.isFile()) {
            for (String record : records(kind)) {
                named |= name.group(2).equals(field(record, kind.prefix + "_id")) && record.contains("\":\"" + name.group(3) + "\"");
            }
        }
        if (named) {
            send(exchange, 200, file.getName().endsWith(".pdf") ? "application/pdf" : "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The records of a kind, one JSON object a line, read again on each request. */
    private List<String> records(Kind kind) throws IOException {
        return Files.readAllLines(new File(new File(folder, "data"), kind.file + ".jsonl").toPath(), StandardCharsets.UTF_8);
    }

    /** The text of a top-level string or number field of a one-line record, null when absent or null. */
    private static String field(String record, String key) {
        Matcher value = Pattern.compile("\"" + key + "\":(\"([^\"]*)\"|(-?\\d+))").matcher(record);
        return value.find() ? (value.group(2) != null ? value.group(2) : value.group(3)) : null;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = exchange.getRequestBody().read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
