/*
 * Stand-in for the Integrate client's API factory: hands out the report API of one server.
 */
package io.toro.integrate.core;

import io.toro.integrate.report.ReportApi;

import java.net.URI;

public final class IntegrateApiFactory {

    private final URI serverUri;

    public IntegrateApiFactory(URI serverUri) {
        this.serverUri = serverUri;
    }

    public ReportApi getReportApi() {
        return new ReportApi(serverUri);
    }
}
