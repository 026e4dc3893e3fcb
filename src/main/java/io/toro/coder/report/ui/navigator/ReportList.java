/*
 * Tree node for one instance project's reports. It fetches them on demand through the manager and
 * holds no report data itself.
 */
package io.toro.coder.report.ui.navigator;

import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.integrate.report.Report;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * The Reports node of an Integrate instance project: the reports that the instance's server holds now.
 */
public class ReportList {

    private final IntegrateReportManager reportManager;
    private final IProject project;

    public ReportList(IntegrateReportManager reportManager, IProject project) {
        this.reportManager = reportManager;
        this.project = project;
    }

    public List<Report> getReports() {
        return reportManager.getReports(project.getName());
    }

    public IProject getIntegrateInstanceProject() {
        return project;
    }

    /**
     * Equality by project alone lets a newly built node match the one the viewer already shows,
     * which the refresh handler depends on. hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ReportList && project.equals(((ReportList) obj).project);
    }

    @Override
    public int hashCode() {
        return project.hashCode();
    }
}
