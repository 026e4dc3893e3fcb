/*
 * Each operation resolves a new ReportApi for the named instance through the service registry, and
 * that step probes the server first. So each call fails with IllegalStateException while the
 * instance is unknown or does not answer. Changes run the server call first and post the refresh
 * only after it returns, so a failed call leaves the navigator as it was. Only page saving runs in
 * a background job; the other methods block their caller.
 */
package io.toro.coder.report.api;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.event.CoderIntegrateEvent;
import io.toro.integrate.core.event.ReportEvent;
import io.toro.integrate.report.Report;
import io.toro.integrate.report.ReportApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.PlatformUI;

/**
 * Reads and changes the reports of the Integrate instances, each named by its instance. Every change posts
 * "coder/integrate/report/refresh" for the instance's project, so that the report navigator shows it.
 */
public class IntegrateReportManager {

    public List<Report> getReports(String instanceName) {
        return api(instanceName).getReports();
    }

    /**
     * Stores a new report on the instance, which gives it its id, and returns the stored report.
     */
    public Report saveReport(String instanceName, Report report) {
        // The refresh comes after the save, so the navigator reloads a list that already holds the
        // new report.
        Report saved = api(instanceName).saveReport(report);
        refresh(instanceName);
        return saved;
    }

    /**
     * Stores a report page's JSON document in the background.
     */
    public void saveReportPageAsync(String instanceName, InputStream page) {
        Job.create("Saving report", monitor -> {
            // try-with-resources closes the stream whether the save succeeds or fails. The bytes
            // are decoded as UTF-8.
            try (page) {
                api(instanceName).saveReportDocument(new String(page.readAllBytes(), StandardCharsets.UTF_8));
                refresh(instanceName);
                return Status.OK_STATUS;
            } catch (IOException | RuntimeException e) {
                // Errors become the job's result status instead of being thrown, so the Jobs
                // framework reports them, and no refresh is posted.
                return ExceptionUtil.createMultiStatus("Failed to save report", e);
            }
        }).schedule();
    }

    /**
     * Deletes the report and posts "coder/integrate/report" with its {@link ReportEvent.Event#DELETED} event.
     */
    public void deleteReport(String instanceName, Report report) {
        // The DELETED event is posted only after the server delete returns, and it carries the
        // report as the caller passed it.
        api(instanceName).deleteReport(report.id());
        eventBroker().post("coder/integrate/report",
                Map.of("data", new CoderIntegrateEvent<>(new ReportEvent(ReportEvent.Event.DELETED, report))));
        refresh(instanceName);
    }

    /**
     * Stores the report document of a .report file on the instance.
     */
    public void importReport(String instanceName, File file) {
        try {
            // Files.readString decodes the file as UTF-8.
            api(instanceName).saveReportDocument(Files.readString(file.toPath()));
        } catch (IOException e) {
            // The I/O error is rethrown unchecked before the refresh, so nothing is posted.
            throw new UncheckedIOException(e);
        }
        refresh(instanceName);
    }

    /**
     * Writes the report's whole JSON document, as the instance holds it, to the file.
     */
    public void exportReport(String instanceName, Report report, File file) {
        // An empty result means the instance no longer holds the report. The message names both
        // the report and the instance.
        String document = api(instanceName).getReportDocument(report.id())
                .orElseThrow(() -> new IllegalStateException("No report " + report.name() + " on " + instanceName));
        try {
            // writeString creates the file or truncates an existing one, and writes UTF-8.
            Files.writeString(file.toPath(), document);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ReportApi api(String instanceName) {
        // An unknown instance name and a server that does not answer both end in the same
        // not-connected exception.
        IntegrateInstanceManager instanceManager = CoderServiceUtil.getBundleService(IntegrateInstanceManager.class);
        return instanceManager.getIntegrateInstanceStore().getInstanceByName(instanceName)
                .flatMap(instanceManager::getApiFactory)
                .orElseThrow(() -> new IllegalStateException("Integrate instance " + instanceName + " is not connected"))
                .getReportApi();
    }

    private void refresh(String instanceName) {
        // The project name is the instance name, because each instance's project is named after
        // it.
        eventBroker().post("coder/integrate/report/refresh", Map.of("projectName", instanceName));
    }

    private IEventBroker eventBroker() {
        return PlatformUI.getWorkbench().getService(IEventBroker.class);
    }
}
