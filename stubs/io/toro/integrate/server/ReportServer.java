/*
 * Stand-in for an Integrate server, which can't be had here: a small HTTP server on 127.0.0.1 that keeps
 * report JSON documents as files in a folder, serves them under /api/reports, serves the report builder
 * page at /coder/reportbuilder and each published report at its own path.
 * Run: java -cp <classes and Jackson jars> io.toro.integrate.server.ReportServer <port> <folder>
 */
package io.toro.integrate.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

public final class ReportServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The builder page edits the body of the report named by the id after the last slash of its fragment. */
    private static final String BUILDER_PAGE = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><title>Report Builder</title></head><body>
            <h3 id="title"></h3><textarea id="body" style="width:100%;height:300px"></textarea>
            <script>
            var request = new XMLHttpRequest();
            request.open('GET', '/api/reports/' + location.hash.split('/').pop(), false);
            request.send();
            var report = JSON.parse(request.responseText);
            document.getElementById('title').textContent = report.document.head.title;
            var body = document.getElementById('body');
            body.value = report.document.body || '';
            body.oninput = function () { window.reportHasChanged(true); };
            window.coder = { getReport: function () { report.document.body = body.value; return report; } };
            </script></body></html>
            """;

    private final Path folder;

    private ReportServer(Path folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ReportServer reports = new ReportServer(folder);
        server.createContext("/", exchange -> {
            try {
                reports.handle(exchange);
            } catch (RuntimeException e) {
                reports.send(exchange, 500, "text/plain", e.toString());
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Integrate server stand-in on http://127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/api/reports")) {
            String id = path.replaceFirst("^/api/reports/?", "");
            Path file = folder.resolve(id + ".json");
            if (id.isEmpty() && method.equals("GET")) {
                ArrayNode list = MAPPER.createArrayNode();
                documents().forEach(list::add);
                send(exchange, 200, "application/json", list.toString());
            } else if (id.isEmpty() && method.equals("POST")) {
                ObjectNode document = (ObjectNode) MAPPER.readTree(exchange.getRequestBody());
                if (!document.hasNonNull("id") || document.get("id").asText().isEmpty()) {
                    document.put("id", UUID.randomUUID().toString());
                }
                Files.writeString(folder.resolve(document.get("id").asText() + ".json"), document.toString());
                send(exchange, 200, "application/json", document.toString());
            } else if (!Files.isRegularFile(file) || id.contains("/")) {
                send(exchange, 404, "text/plain", "no report " + id);
            } else if (method.equals("DELETE")) {
                Files.delete(file);
                send(exchange, 204, "text/plain", null);
            } else {
                send(exchange, 200, "application/json", Files.readString(file));
            }
        } else if (path.equals("/coder/reportbuilder")) {
            send(exchange, 200, "text/html", BUILDER_PAGE);
        } else if (path.equals("/")) {
            send(exchange, 200, "text/plain", "Integrate server stand-in");
        } else {
            ObjectNode report = documents().stream().filter(d -> path.equals(d.path("path").asText())).findFirst()
                    .orElse(null);
            if (report == null) {
                send(exchange, 404, "text/plain", "no report at " + path);
                return;
            }
            String title = report.path("document").path("head").path("title").asText("")
                    .replace("&", "&amp;").replace("<", "&lt;");
            send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><div>"
                    + report.path("document").path("body").asText("") + "</div></body></html>");
        }
    }

    private List<ObjectNode> documents() throws IOException {
        List<ObjectNode> documents = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                documents.add((ObjectNode) MAPPER.readTree(file.toFile()));
            }
        }
        return documents;
    }

    private void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
