/*
 * Creates a new Integrate Report and opens it in the report editor. init picks the page's starting
 * instance name: when launched from a ReportList, it finds the instance whose location matches the
 * list project's full path; otherwise it passes null. performFinish saves the page's report to the
 * named instance. If the store knows that name, it then opens the saved report in the report
 * editor.
 */
package io.toro.coder.report.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.ReportUIConstants;
import io.toro.coder.report.ui.editor.IntegrateReportEditorInput;
import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.integrate.report.Report;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that controls the creation of a new Integrate report
 *
 * @see IntegrateReportManager
 **/
public class NewIntegrateReportWizard extends AbstractCoderWizard {

    private NewIntegrateReportWizardPage page;
    private ReportList reportsList;
    private IntegrateReportManager reportManager;

    public NewIntegrateReportWizard() {
        super("Create Integrate Report", CoderUIPlugin.getImageDescriptor(Images.REPORT_WIZARD));
    }

    @Override
    public boolean performFinish() {
        Report report = page.getReport();
        // The editor gets the report returned by saveReport rather than the page's own object.
        Report createdReport = reportManager.saveReport(page.getIntegrateInstanceName(), report);
        // The editor opens only when the instance name resolves in the store; otherwise the report
        // is saved without opening.
        getIntegrateInstanceStore().getInstanceByName(page.getIntegrateInstanceName()).ifPresent(
                instance -> WorkbenchUtil.openEditor(new IntegrateReportEditorInput(instance, createdReport),
                        ReportUIConstants.ID_INTEGRATE_REPORT_EDITOR));
        return true;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        reportManager = getService(IntegrateReportManager.class);

        if (selection.getFirstElement() instanceof ReportList) {
            reportsList = (ReportList) selection.getFirstElement();
            // The lookup is by the project's full workspace path, not by name; Optional.get throws
            // NoSuchElementException when no instance has that location.
            IntegrateInstance integrateInstance =
                    getIntegrateInstanceStore()
                            .getInstanceByLocation(reportsList.getIntegrateInstanceProject().getFullPath().toString())
                            .get();
            page = new NewIntegrateReportWizardPage(integrateInstance.getName(), reportManager);
        } else {
            // With no ReportList selected, the page starts without an instance name.
            page = new NewIntegrateReportWizardPage(null, reportManager);
        }
    }

    @Override
    public void addPages() {
        addPage(page);
    }

}
