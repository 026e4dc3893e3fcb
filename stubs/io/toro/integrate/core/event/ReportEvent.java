/*
 * Stand-in for the Integrate client's report event: what happened to which report.
 */
package io.toro.integrate.core.event;

import io.toro.integrate.report.Report;

public final class ReportEvent {

    public enum Event {
        DELETED
    }

    private final Event event;
    private final Report report;

    public ReportEvent(Event event, Report report) {
        this.event = event;
        this.report = report;
    }

    public Event event() {
        return event;
    }

    public Report report() {
        return report;
    }
}
