/*
 * Builds a wizard page where the user picks a connected Integrate instance and fills in the report
 * fields, then checks the entries as they change. validateReportName and validateUniquePath look
 * up the chosen instance's reports, store whether the name or path is taken in two flags, and then
 * call validateIntegrateReport. That method shows the first rule that fails as the page error, or
 * clears the error. The instance name field is shared state: it starts from the constructor and is
 * replaced on each combo selection, and both lookups do nothing while it is null.
 */
package io.toro.coder.report.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.editor.IntegrateReportComposite;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.coder.ui.util.IntegrateReportValidationUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.integrate.report.Report;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewIntegrateReportWizardPage extends AbstractCoderWizardPage {

    private IntegrateReportComposite integrateReportComposite;

    /**
     * Set by validateReportName and validateUniquePath and read by validateIntegrateReport; both
     * start false so no duplicate error shows before the first lookup.
     */
    private boolean reportNameExist = false;
    private boolean reportPathExist = false;
    /**
     * Used to preselect the combo entry with the same name; null means nothing is preselected and
     * the uniqueness lookups are skipped until the user picks an instance.
     */
    private String integrateInstanceName;
    private IntegrateReportManager reportManager;
    private ComboViewer instanceComboViewer;

    protected NewIntegrateReportWizardPage(String integrateInstanceName, IntegrateReportManager reportManager) {
        super("Create", "Create Integrate Report", null);
        this.integrateInstanceName = integrateInstanceName;
        this.reportManager = reportManager;
    }

    @Override
    protected Composite createPage(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        // Only connected instances are offered; if none are connected the combo stays empty and
        // the page keeps the "Choose an Integrate Instance" error.
        List<IntegrateInstance> integrateInstances = getCoderWizard().getIntegrateInstanceStore().getInstances().stream()
                .filter(IntegrateInstance::isConnected).collect(Collectors.toList());

        LabelBuilder.newLabel(composite, "Integrate Instance: ");
        instanceComboViewer = new ComboViewer(composite, SWT.READ_ONLY);
        instanceComboViewer.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        instanceComboViewer.setContentProvider(new ArrayContentProvider());
        instanceComboViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof IntegrateInstance) {
                    return ((IntegrateInstance) element).getName();
                }

                return super.getText(element);
            }
        });
        instanceComboViewer.setInput(integrateInstances);
        // If the name matches no connected instance, nothing is selected but the field keeps the
        // name, so lookups still run against it while the blank combo error takes precedence.
        if (integrateInstanceName != null) {
            integrateInstances.stream()
                    .filter(instance -> integrateInstanceName.equals(instance.getName()))
                    .findAny()
                    .ifPresent(instance -> instanceComboViewer.setSelection(new StructuredSelection(instance)));
        }
        // The combo text is the instance name from the label provider. A new instance means the
        // name and path uniqueness checks are redone against that instance's reports.
        instanceComboViewer.getCombo().addSelectionListener((ISelectionListener) e -> {
            integrateInstanceName = instanceComboViewer.getCombo().getText();
            validateReportName();
            validateUniquePath();
        });

        integrateReportComposite = new IntegrateReportComposite(composite);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).applyTo(integrateReportComposite);

        // Add text field listeners to validate report properties when changes occur.
        final IObservableValue reportNameObservable = WidgetProperties
                .text(SWT.Modify)
                .observeDelayed(300, integrateReportComposite.getReportNameText());

        // The debounced observable fires only after 300 ms without typing, so the report list
        // lookup runs once per pause rather than on every keystroke.
        reportNameObservable.addValueChangeListener(e -> {
            validateReportName();
        });

        // Version, favicon, title and description need no lookup, so this shared listener
        // revalidates on every keystroke.
        ModifyListener modifyListener = e -> {
            validateIntegrateReport();
        };

        final IObservableValue pathObservable = WidgetProperties
                .text(SWT.Modify)
                .observeDelayed(300, integrateReportComposite.getPathText());
        // Same 300 ms debounce as the name, since the path check also queries the instance's
        // reports.
        pathObservable.addValueChangeListener(e -> {
            validateUniquePath();
        });

        integrateReportComposite.getVersionText().addModifyListener(modifyListener);
        // Setting the default version fires the listener attached on the line above, so the
        // default goes through validation like typed text.
        integrateReportComposite.getVersionText().setText("1.0.0");

        integrateReportComposite.getFaviconText().addModifyListener(modifyListener);
        integrateReportComposite.getTitleText().addModifyListener(modifyListener);
        integrateReportComposite.getDescriptionText().addModifyListener(modifyListener);

        // Runs once so the page opens showing the first failing rule instead of no message.
        validateIntegrateReport();
        return integrateReportComposite;
    }

    public Report getReport() {
        return integrateReportComposite.getReport();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows at a
     * time: instance, duplicate name, name rules, path rules, duplicate path, version, title,
     * description. Favicon edits trigger this method but no rule here reads the favicon. Passing
     * null clears the message once all checks pass.
     */
    private void validateIntegrateReport() {
        if (StringUtils.isBlank(instanceComboViewer.getCombo().getText())) {
            updateErrorMessage("Choose an Integrate Instance");
            return;
        }

        // The flag reflects the last debounced lookup, so for up to 300 ms after typing it can
        // describe the previous name text.
        if (reportNameExist) {
            updateErrorMessage("'" + integrateReportComposite.getReportNameText().getText() + "'" + " already exists");
            return;
        }

        String nameSizeError = IntegrateReportValidationUtil.validateName(integrateReportComposite.getReportNameText().getText());
        if (nameSizeError != null) {
            updateErrorMessage(nameSizeError);
            return;
        }

        String emptyPathError = IntegrateReportValidationUtil.validatePath(integrateReportComposite.getPathText().getText());
        if (emptyPathError != null) {
            updateErrorMessage(emptyPathError);
            return;
        }

        if (reportPathExist) {
            updateErrorMessage("'" + integrateReportComposite.getPathText().getText() + "'" + " already exists");
            return;
        }

        String emptyVersionError = IntegrateReportValidationUtil.validateVersion(integrateReportComposite.getVersionText().getText());
        if (emptyVersionError != null) {
            updateErrorMessage(emptyVersionError);
            return;
        }

        String emptyTitleError = IntegrateReportValidationUtil.validateTitle(integrateReportComposite.getTitleText().getText());
        if (emptyTitleError != null) {
            updateErrorMessage(emptyTitleError);
            return;
        }

        String emptyDescriptionError = IntegrateReportValidationUtil.validateDescription(integrateReportComposite.getDescriptionText().getText());
        if (emptyDescriptionError != null) {
            updateErrorMessage(emptyDescriptionError);
            return;
        }

        updateErrorMessage(null);
    }

    public void validateReportName() {
        if (integrateInstanceName == null) {
            return;
        }

        // Exact, case-sensitive match on the untrimmed text, e.g. "Sales " does not match an
        // existing report named "Sales".
        reportNameExist = reportManager.getReports(integrateInstanceName)
                .stream()
                .filter(report -> report.name().equals(integrateReportComposite.getReportNameText().getText()))
                .findAny()
                .isPresent();
        validateIntegrateReport();
    }

    public void validateUniquePath() {
        if (integrateInstanceName == null) {
            return;
        }

        // Report paths are compared with the "/reports/" prefix added and the text trimmed, e.g.
        // typing " daily " checks for "/reports/daily".
        String path = "/reports/" + integrateReportComposite.getPathText().getText().trim();
        reportPathExist = reportManager.getReports(integrateInstanceName)
                .stream()
                .filter(report -> report.path().equals(path))
                .findAny()
                .isPresent();
        validateIntegrateReport();
    }

    /**
     * Holds the combo text from the latest selection, or the constructor value if the user never
     * changed the selection.
     */
    public String getIntegrateInstanceName() {
        return integrateInstanceName;
    }
}
