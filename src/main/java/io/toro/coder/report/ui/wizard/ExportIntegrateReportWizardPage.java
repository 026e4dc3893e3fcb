/*
 * Collects a connected instance, a report and a destination for the export wizard. Choosing an
 * instance in the combo rebuilds reportList for the workspace project of the same name, and drops
 * the current report if that list does not contain it. Browse opens a tree dialog over reportList;
 * choosing a report fills the report text and the default file name. validatePage runs after each
 * change and shows the first missing value. The wizard reads the results through the getters.
 */
package io.toro.coder.report.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.navigator.ReportContentProvider;
import io.toro.coder.report.ui.navigator.ReportLabelProvider;
import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.coder.ui.control.FileBrowseComposite;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.integrate.report.Report;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Allow the user to choose an Integrate instance and report to export to disk
 **/
public class ExportIntegrateReportWizardPage extends AbstractCoderWizardPage {

    private IntegrateReportManager reportManager;
    /**
     * Set only by the combo's selection listener, to the instance picked last.
     */
    private IntegrateInstance selectedInstance;
    private Text reportText;
    private FileBrowseComposite destFileBrowser;
    /**
     * May be given by setReport before createPage, so that the report text and the default file
     * name start filled in.
     */
    private Report report;
    /**
     * Stays null until an instance is chosen, and is null when no workspace project has that
     * instance's name; in that case Browse does nothing.
     */
    private ReportList reportList;

    public ExportIntegrateReportWizardPage() {
        super("Export", "Export Integrate Report", "Choose an Integrate Report to be exported");
    }

    /**
     * Must be called before an instance is chosen, because getReportList passes this manager to
     * each new ReportList.
     */
    public void setIntegrateReportsManager(IntegrateReportManager reportManager) {
        this.reportManager = reportManager;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * Reads the destination browser's text, a control that only exists after createPage.
     */
    public String getDestinationDirectory() {
        return destFileBrowser.getText();
    }

    public Report getReport() {
        return report;
    }

    public IntegrateInstance getIntegrateInstance() {
        return selectedInstance;
    }

    @Override
    protected Composite createPage(Composite composite) {
        Composite container = CompositeBuilder.newComposite(composite).build();
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(container);

        /* select Integrate instance */
        LabelBuilder.newLabel(container, SWT.NONE, "Integrate Instance:").build();
        // READ_ONLY limits the choice to the listed instances; the user cannot type a name.
        ComboViewer instanceViewer = new ComboViewer(container, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(instanceViewer.getCombo());
        instanceViewer.setContentProvider(ArrayContentProvider.getInstance());
        instanceViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return ((IntegrateInstance) element).getName();
            }
        });
        // Only connected instances are offered; disconnected ones never appear in the combo.
        List<IntegrateInstance> instances = getCoderWizard().getIntegrateInstanceStore().getInstances().stream()
                .filter(IntegrateInstance::isConnected).collect(Collectors.toList());
        instanceViewer.setInput(instances);
        instanceViewer.addSelectionChangedListener(e -> {
            IntegrateInstance instance = (IntegrateInstance) instanceViewer.getStructuredSelection().getFirstElement();
            // Instances are compared by identity. On the first selection selectedInstance is still
            // null, so a list is always built then.
            if (instance != selectedInstance) {
                reportList = getReportList(instance.getName());
                // The report is cleared only when a list exists and lacks it. For example, a
                // report preselected from instance A is dropped on switching to B when B's list
                // does not contain it. With no project for B, the report is kept.
                if ((reportList != null) && !reportList.getReports().contains(report)) {
                    reportText.setText("");
                    report = null;
                }
            }
            // Assigned after the comparison so the check above sees the previously chosen
            // instance.
            selectedInstance = instance;
            validatePage();
        });

        /* allow the user to select an Integrate Report */
        LabelBuilder.newLabel(container, SWT.NONE, "Report name:").build();
        // The text is read-only and changes only through Browse or the clearing in the combo
        // listener; either change revalidates through the modify listener.
        reportText = TextBuilder.newText(container)
                .text(report == null ? "" : report.name())
                .editable(false)
                .modifyListener(e -> validatePage())
                .layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create())
                .build();
        ButtonBuilder.newButton(container, SWT.PUSH, "Browse...")
                .selectionListener((ISelectionListener) e -> selectIntegrateReport())
                .layoutData(GridDataFactory.swtDefaults().create())
                .build();

        /* select destination directory */
        LabelBuilder.newLabel(container, SWT.NONE, "Destination directory:")
                .layoutData(GridDataFactory.swtDefaults().create())
                .build();
        destFileBrowser = new FileBrowseComposite(container, SWT.NONE, SWT.SAVE, getShell());
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(destFileBrowser);
        destFileBrowser.getTextControl().addModifyListener(e -> validatePage());
        // The default file name is the report name plus ".report", e.g. report "sales" gives
        // "sales.report"; with no report it is empty.
        destFileBrowser.setDefaultFileName(report == null ? ""
                : String.format("%s.%s", report.name(), "report"));

        /* restore any previous selections */
        if ((selectedInstance != null) && selectedInstance.isConnected()) {
            instanceViewer.setSelection(new StructuredSelection(selectedInstance));
        } else if ((instances != null) && !instances.isEmpty()) {
            instanceViewer.setSelection(new StructuredSelection(instances.get(0)));
        }

        return container;
    }

    private void selectIntegrateReport() {
        // Without a report list there is nothing to browse, so no dialog opens.
        if (reportList == null) {
            return;
        }
        ElementTreeSelectionDialog dlg = new ElementTreeSelectionDialog(getShell(), new ReportLabelProvider(),
                new ReportContentProvider());
        dlg.setTitle("Select");
        dlg.setMessage("Select an Integrate Report");
        dlg.setInput(reportList);
        dlg.setAllowMultiple(false);
        // An empty selection returns an ERROR status, which keeps the dialog's OK disabled until
        // one report is picked.
        dlg.setValidator(selection -> {
            if (selection.length <= 0) {
                return new Status(IStatus.ERROR, "io.toro.coder.ui", "Select an Integrate Report");
            }
            return new Status(IStatus.OK, "io.toro.coder.ui", "");
        });
        if (dlg.open() == Window.OK) {
            // Setting reportText fires its modify listener, so validation also runs here before
            // the explicit call below.
            report = (Report) dlg.getFirstResult();
            String reportName = report.name();
            reportText.setText(reportName);

            /* default the file name to the name of the selected report */
            destFileBrowser
                    .setDefaultFileName(String.format("%s.%s", reportName, "report"));
        }
        // Runs on cancel too, so the message reflects the current fields either way.
        validatePage();
    }

    private ReportList getReportList(String instanceName) {
        // getProject returns a handle whether or not the project exists, so exists() decides
        // whether a list is built or null is returned.
        IProject project =
                ResourcesPlugin.getWorkspace().getRoot().getProject(instanceName);
        return ((project != null) && project.exists()) ? new ReportList(reportManager, project) : null;
    }

    private void validatePage() {
        // Checks run in order and only the first failure is shown; e.g. with instance and report
        // set but a blank destination, the message is "Choose destination directory", and null
        // clears it.
        if (selectedInstance == null) {
            updateErrorMessage("Integrate Instance cannot be blank");
        } else if (StringUtils.isBlank(reportText.getText())) {
            updateErrorMessage("Report name cannot be blank");
        } else if (StringUtils.isBlank(destFileBrowser.getText())) {
            updateErrorMessage("Choose destination directory");
        } else {
            updateErrorMessage(null);
        }
    }
}
