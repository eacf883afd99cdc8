/*
 * Stands in for the codes web API that ItemDataImpl.URL_BASE names, which can't be reached from
 * here. It answers from codes.tsv beside it (run from the project's root), on 127.0.0.1:
 *   java stubs/codesapi/CodesApiServer.java PORT
 * and serves /api/ as the app asks it: no query gives the code sets; code_set=S the top level of
 * S; with parent=P the children of P, with code_details=C the item C, with search=K the items of
 * S whose code or title holds K. Each answer is a JSON array.
 */
package codesapi;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CodesApiServer {

    /**
     * Its columns: set, parent, code, title, post, notes, link. A code set has no set.
     */
    static final String DATA = "stubs/codesapi/codes.tsv";
    private static final String[] FIELDS = {"code", "title", "post", "notes", "link"};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Codes API on http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    /**
     * Port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        final List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            byte[] body = answer(rows, query(exchange.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String answer(List<String[]> rows, Map<String, String> query) {
        String set = query.getOrDefault("code_set", "");
        String parent = query.getOrDefault("parent", "");
        String details = query.get("code_details");
        String search = query.get("search");
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rows) {
            boolean match;
            if (!row[0].equals(set)) {
                match = false;
            } else if (details != null) {
                match = row[2].equals(details);
            } else if (search != null) {
                String key = search.toLowerCase(Locale.ROOT);
                match = (row[2] + "\t" + row[3]).toLowerCase(Locale.ROOT).contains(key);
            } else {
                match = row[1].equals(parent);
            }
            if (match) {
                json.append(json.length() > 1 ? ",{" : "{");
                for (int i = 0; i < FIELDS.length; i++) {
                    json.append(quote(FIELDS[i])).append(':').append(quote(row[i + 2])).append(',');
                }
                json.append("\"has_children\":\"").append(hasChildren(rows, row) ? 1 : 0).append("\"}");
            }
        }
        return json.append(']').toString();
    }

    private static boolean hasChildren(List<String[]> rows, String[] item) {
        for (String[] row : rows) {
            if (row[0].equals(item[0]) && row[1].equals(item[2])) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String value) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
