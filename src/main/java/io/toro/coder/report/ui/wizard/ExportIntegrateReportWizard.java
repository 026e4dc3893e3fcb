/*
 * A one-page wizard that exports an Integrate Report to disk. init gets the report manager,
 * creates the page, hands the manager to it and, if the first selected element is a Report,
 * preselects that report. addPages then adds that same page, so init must run first. performFinish
 * reads the instance, report and destination from the page and passes them to exportReport.
 */
package io.toro.coder.report.ui.wizard;

import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.integrate.report.Report;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that controls exporting of an Integrate Report.
 **/
public class ExportIntegrateReportWizard extends AbstractCoderWizard {

    private ExportIntegrateReportWizardPage page;
    private IntegrateReportManager reportManager;

    public ExportIntegrateReportWizard() {
        super("Export Integrate Report", CoderUIPlugin.getImageDescriptor(Images.REPORT_WIZARD));
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        reportManager = getService(IntegrateReportManager.class);
        page = new ExportIntegrateReportWizardPage();
        page.setIntegrateReportsManager(reportManager);

        /* set the Integrate Report if it was previously selected */
        if (selection != null && !selection.isEmpty()) {
            Object element = selection.getFirstElement();
            if (element instanceof Report) {
                page.setReport((Report) element);
            }
        }
    }

    @Override
    public boolean performFinish() {
        // The destination text is wrapped as a File; it is exported under the instance's name, and
        // returning true lets the wizard close.
        File destFile = new File(page.getDestinationDirectory());
        reportManager.exportReport(page.getIntegrateInstance().getName(), page.getReport(), destFile);
        return true;
    }

    @Override
    public void addPages() {
        addPage(page);
    }
}
