// Stand-in for the vocabulary web service that AboutActivity downloads from (@string/api_address).
// Run: java stubs/VocabServer.java [port] [dataDir]   (defaults: 8765 and stubs/data)
// GET /api?id=<id, or -1 for a new one>&os=android[&created=<seconds>] answers JSON with the
// categories of dataDir/categories.txt and the words of dataDir/words.txt (only those created
// later, with created), or the plain text "wrong pw" for an id it never issued. GET /media/<file>
// serves dataDir/media/<file>. Data and media are read per request, so they can change while it runs.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VocabServer {
    private static final Map<Integer, String> issued = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static Path data;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", VocabServer::api);
        server.createContext("/media/", VocabServer::media);
        server.start();
        System.out.println("VocabServer on http://127.0.0.1:" + port + "/api serving " + data.toAbsolutePath());
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int id;
        try {
            id = Integer.parseInt(query.getOrDefault("id", "-1"));
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id == -1) {
            id = nextId.getAndIncrement();
            issued.put(id, UUID.randomUUID().toString());
        } else if (!issued.containsKey(id)) {
            send(ex, 200, "text/plain", "wrong pw".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long created = Long.parseLong(query.getOrDefault("created", "0"));
        String media = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/";
        StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"token\":" + str(issued.get(id)) + ",\"categories\":[");
        String sep = "";
        for (String[] c : rows("categories.txt")) {
            // id|name|paid|picture|sound|song title|song title in English|lyrics
            json.append(sep).append("{\"id\":").append(c[0]).append(",\"name\":").append(str(c[1]))
                    .append(",\"paid\":").append(c[2]).append(",\"img\":").append(url(media, c[3]))
                    .append(",\"sound\":").append(url(media, c[4])).append(",\"lasong\":").append(str(c[5]))
                    .append(",\"ensong\":").append(str(c[6])).append(",\"lyrics\":").append(str(c[7])).append('}');
            sep = ",";
        }
        json.append("],\"words\":[");
        sep = "";
        for (String[] w : rows("words.txt")) {
            // id|category id|English|lang text|picture|sound|created
            if (Long.parseLong(w[6]) > created) {
                json.append(sep).append("{\"id\":").append(w[0]).append(",\"category\":").append(w[1])
                        .append(",\"en\":").append(str(w[2])).append(",\"la\":").append(str(w[3]))
                        .append(",\"img\":").append(url(media, w[4])).append(",\"sound\":").append(url(media, w[5]))
                        .append(",\"created\":").append(w[6]).append('}');
                sep = ",";
            }
        }
        send(ex, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        Path file = data.resolve("media").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
        }
    }

    /** The '|'-separated fields of each line of a data file, skipping blank and '#' lines. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    private static String url(String media, String file) {
        return file.isEmpty() ? "null" : str(media + file);
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
