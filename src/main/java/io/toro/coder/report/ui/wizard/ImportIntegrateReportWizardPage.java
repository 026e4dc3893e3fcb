/*
 * Lets the user pick a connected instance and a .report file for the import wizard. An instance
 * given through setIntegrateInstance before createPage is reselected only if it is still
 * connected; otherwise the first connected instance is chosen. After that, selectedInstance is
 * read back from the combo, and a listener keeps it in step. validatePage checks the instance
 * first and then the file.
 */
package io.toro.coder.report.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.ui.control.FileBrowseComposite;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Allow the user to choose an Integrate Report file to import from disk.
 **/
public class ImportIntegrateReportWizardPage extends AbstractCoderWizardPage {

    /**
     * Holds the preselection until createPage; after that it mirrors the combo and is null when no
     * connected instance exists.
     */
    private IntegrateInstance selectedInstance;
    private FileBrowseComposite fileBrowser;

    public ImportIntegrateReportWizardPage() {
        super("Import", "Import Integrate Report", "Choose an Integrate Report to be imported");
    }

    /**
     * Get the selected Integrate Instance
     **/
    public IntegrateInstance getIntegrateInstance() {
        return selectedInstance;
    }

    /**
     * Reads the browser's file, so it is usable only after createPage.
     */
    public File getSelectedFile() {
        return fileBrowser.getFile();
    }

    public void setIntegrateInstance(IntegrateInstance integrateInstance) {
        this.selectedInstance = integrateInstance;
    }

    @Override
    protected Composite createPage(Composite composite) {
        Composite container = CompositeBuilder.newComposite(composite).build();
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(container);

        /* allow the user to select an Integrate instance */
        LabelBuilder.newLabel(container, SWT.NONE, "Integrate Instance:").build();
        ComboViewer instanceViewer = new ComboViewer(container, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(instanceViewer.getCombo());
        instanceViewer.setContentProvider(ArrayContentProvider.getInstance());
        instanceViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return ((IntegrateInstance) element).getName();
            }
        });
        List<IntegrateInstance> instances = getCoderWizard().getIntegrateInstanceStore().getInstances().stream()
                .filter(IntegrateInstance::isConnected).collect(Collectors.toList());
        instanceViewer.setInput(instances);

        /* allow the user to select a file */
        LabelBuilder.newLabel(container, SWT.NONE, "File (.report):")
                .build();
        fileBrowser = new FileBrowseComposite(container, SWT.NONE, getShell());
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fileBrowser);
        fileBrowser
                .setExtensionsAndNames(new String[] { "*.report", "Integrate Report (*.report)" });
        fileBrowser.getTextControl().addModifyListener(e -> validatePage());

        /* restore any previous selections */
        if ((selectedInstance != null) && selectedInstance.isConnected()) {
            instanceViewer.setSelection(new StructuredSelection(selectedInstance));
        } else if ((instances != null) && !instances.isEmpty()) {
            instanceViewer.setSelection(new StructuredSelection(instances.get(0)));
        }
        // The listener is added only after setSelection, so the initial choice is read back here.
        // For example, a disconnected preset is replaced by the first connected instance, or by
        // null when none is connected.
        selectedInstance = (IntegrateInstance) instanceViewer.getStructuredSelection().getFirstElement();
        instanceViewer.addSelectionChangedListener(e -> {
            selectedInstance = (IntegrateInstance) instanceViewer.getStructuredSelection().getFirstElement();
            validatePage();
        });

        // Validating once at creation lets the page open already showing what is missing.
        validatePage();
        return container;
    }

    /**
     * The instance is checked before the file, and each failure returns at once so only one
     * message is shown; null clears the message.
     */
    private void validatePage() {
        if (selectedInstance == null) {
            updateErrorMessage("Choose an Integrate instance");
            return;
        }
        if (!fileBrowser.isValidFileOrUrl()) {
            updateErrorMessage("Choose a valid Integrate Report file");
            return;
        }
        updateErrorMessage(null);
    }

}
