/*
 * Stand-in for the Integrate client's report API: reads and writes the report JSON documents of one
 * server (the stand-in server of io.toro.integrate.server) over HTTP.
 */
package io.toro.integrate.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ReportApi {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private final URI reportsUri;

    public ReportApi(URI serverUri) {
        this.reportsUri = serverUri.resolve("/api/reports/");
    }

    public List<Report> getReports() {
        List<Report> reports = new ArrayList<>();
        read(send(HttpRequest.newBuilder(reportsUri).GET(), 200)).forEach(document -> reports.add(toReport(document)));
        return reports;
    }

    public Optional<Report> getReportById(String id) {
        return getReportDocument(id).map(document -> toReport(read(document)));
    }

    /** The report's whole JSON document, or empty when the server has no report of that id. */
    public Optional<String> getReportDocument(String id) {
        HttpResponse<String> response = request(HttpRequest.newBuilder(reportsUri.resolve(id)).GET());
        return response.statusCode() == 200 ? Optional.of(response.body()) : Optional.empty();
    }

    /** Saves a new report as a document with an empty body; the server gives it its id. */
    public Report saveReport(Report report) {
        ObjectNode document = MAPPER.createObjectNode();
        document.put("id", report.id()).put("name", report.name()).put("path", report.path());
        document.putObject("meta").put("version", report.version()).put("description", report.description());
        ObjectNode content = document.putObject("document");
        content.putObject("head").put("title", report.title()).put("favicon", report.favicon());
        content.put("body", "");
        return saveReportDocument(document.toString());
    }

    /** Saves a whole JSON document, replacing the report of the same id, and returns the stored report. */
    public Report saveReportDocument(String json) {
        return toReport(read(send(HttpRequest.newBuilder(reportsUri).POST(HttpRequest.BodyPublishers.ofString(json)), 200)));
    }

    public void deleteReport(String id) {
        send(HttpRequest.newBuilder(reportsUri.resolve(id)).DELETE(), 204);
    }

    private static Report toReport(JsonNode document) {
        JsonNode meta = document.path("meta");
        JsonNode head = document.path("document").path("head");
        return Report.builder().id(document.path("id").asText(null)).name(document.path("name").asText(null))
                .path(document.path("path").asText(null)).version(meta.path("version").asText(null))
                .description(meta.path("description").asText(null)).title(head.path("title").asText(null))
                .favicon(head.path("favicon").asText(null)).build();
    }

    private static JsonNode read(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String send(HttpRequest.Builder request, int expectedStatus) {
        HttpResponse<String> response = request(request);
        if (response.statusCode() != expectedStatus) {
            throw new IllegalStateException(response.statusCode() + " " + response.body());
        }
        return response.body();
    }

    private static HttpResponse<String> request(HttpRequest.Builder request) {
        try {
            return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
