/*
 * A one-page wizard that imports a report file into an Integrate instance. init gets the report
 * manager and, when launched from a ReportList, looks up the instance named like the list's
 * project and keeps it. addPages creates the page and passes that instance as the preselection,
 * which may be null. performFinish imports the page's chosen file into the page's chosen instance.
 */
package io.toro.coder.report.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.wizard.AbstractCoderWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that controls import of an Integrate Report from disk into an Integrate instance
 **/
public class ImportIntegrateReportWizard extends AbstractCoderWizard {

    private IntegrateReportManager reportManager;
    private ImportIntegrateReportWizardPage page;
    private IntegrateInstance selectedInstance;

    public ImportIntegrateReportWizard() {
        super("Import Integrate Report", CoderUIPlugin.getImageDescriptor(Images.REPORT_WIZARD));
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        reportManager = getService(IntegrateReportManager.class);

        /* if the wizard was started from a report list in the navigator, preselect the Integrate Instance
         * the report list belongs to */
        if ((selection != null) && !selection.isEmpty() && (selection.getFirstElement() instanceof ReportList)) {
            ReportList reportList = (ReportList) selection.getFirstElement();
            // If the store has no instance with the project's name, nothing is preselected.
            getIntegrateInstanceStore().getInstanceByName(reportList.getIntegrateInstanceProject().getName())
                    .ifPresent(instance -> selectedInstance = instance);
        }
    }

    @Override
    public boolean performFinish() {
        // Uses the page's instance, which can differ from the preselected one if the user changed
        // the combo.
        reportManager.importReport(page.getIntegrateInstance().getName(), page.getSelectedFile());
        return true;
    }

    @Override
    public void addPages() {
        page = new ImportIntegrateReportWizardPage();
        page.setIntegrateInstance(selectedInstance);
        addPage(page);
    }
}
