/*
 * Drives the New Report wizard in a non-blocking dialog: filling its metadata form, finishing to
 * save and open a report, and walking the page through each validation message. Pages are reached
 * with find, and every check waits through the event loop.
 */
package io.toro.coder.report.ui.wizard;

import static io.toro.coder.report.ui.Workbench.API;
import static io.toro.coder.report.ui.Workbench.answer;
import static io.toro.coder.report.ui.Workbench.find;
import static io.toro.coder.report.ui.Workbench.instanceProject;
import static io.toro.coder.report.ui.Workbench.page;
import static io.toro.coder.report.ui.Workbench.save;
import static io.toro.coder.report.ui.Workbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.editor.IntegrateReportComposite;
import io.toro.coder.report.ui.editor.IntegrateReportEditorInput;
import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.integrate.report.Report;

import java.util.Objects;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class NewReportWizardTest {

    /** The New wizard as File > New or the Reports node opens it, with the Reports node of "local" selected. */
    private static WizardDialog open() throws Exception {
        IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
                .findWizard("io.toro.coder.report.ui.wizard.NewIntegrateReportWizard").createWizard();
        // Unlike the navigator tests' ReportList, this one carries the report manager.
        ReportList reports = new ReportList(CoderServiceUtil.getBundleService(IntegrateReportManager.class), instanceProject());
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(reports));
        WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
        // Without blocking, open returns at once, so the test keeps control and drives the dialog
        // through the event loop in waitUntil.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /**
     * Leaves path and version to the page: finishing with the name "created" stores path
     * /reports/created and version 1.0.0.
     */
    private static IntegrateReportComposite fill(WizardDialog dialog, String name) {
        IntegrateReportComposite form = find(dialog.getShell(), IntegrateReportComposite.class, c -> true);
        form.getTitleText().setText(name + " title");
        form.getDescriptionText().setText(name + " description");
        form.getReportNameText().setText(name);
        return form;
    }

    @Test
    public void finishSavesReportOnInstanceAndOpensEditor() throws Exception {
        WizardDialog dialog = open();
        fill(dialog, "created");
        // Validation may finish after the typing, so Finish is pressed only once the page is
        // complete.
        waitUntil(() -> dialog.getCurrentPage().isPageComplete());
        answer("Finish");
        // A closed dialog has no shell, which shows that finishing is done.
        waitUntil(() -> dialog.getShell() == null);

        Report created = API.getReports().stream().filter(r -> r.name().equals("created")).findFirst().get();
        assertEquals(Report.builder().id(created.id()).name("created").path("/reports/created").version("1.0.0")
                .title("created title").description("created description").build(), created);
        // Finishing also opens the editor on the saved report.
        assertEquals(created, ((IntegrateReportEditorInput) page().getActiveEditor().getEditorInput()).getReport());
        page().closeAllEditors(false);
    }

    @Test
    public void pageRefusesTakenNameAndPathAndEachBadValue() throws Exception {
        save("taken");
        WizardDialog dialog = open();
        IntegrateReportComposite form = fill(dialog, "taken");
        try {
            // The name is checked against the reports already on the server, which gives the
            // taken-name message.
            expect(dialog, "'taken' already exists");
            form.getReportNameText().setText("free");
            form.getPathText().setText("taken");
            expect(dialog, "'taken' already exists");
            form.getPathText().setText("free");
            expect(dialog, null);
            // 101 characters is one over MAX_NAME_LENGTH.
            form.getReportNameText().setText("x".repeat(101));
            expect(dialog, "Name cannot be longer than 100 characters");
            // A single space is blank, and the blank check comes before the length check.
            form.getReportNameText().setText(" ");
            expect(dialog, "Name cannot be blank");
            form.getReportNameText().setText("free");
            form.getPathText().setText("");
            expect(dialog, "Path cannot be blank");
            form.getPathText().setText("free");
            // For version, title and description only completeness is checked; their messages are
            // not asserted.
            for (Text text : new Text[] { form.getVersionText(),
                    form.getTitleText(), form.getDescriptionText() }) {
                String value = text.getText();
                text.setText("");
                assertEquals(false, dialog.getCurrentPage().isPageComplete());
                text.setText(value);
                expect(dialog, null);
            }
            // "taken" exists only on the local server, so choosing "other" in the instance combo
            // clears the error.
            form.getPathText().setText("taken");
            expect(dialog, "'taken' already exists");
            Combo instances = find(dialog.getShell(), Combo.class, c -> true);
            instances.select(instances.indexOf("other"));
            // Combo.select sends no event, so the Selection event is fired by hand for the page to
            // react.
            instances.notifyListeners(SWT.Selection, new Event());
            expect(dialog, null);
        } finally {
            // Closed even when an assertion fails, so the dialog doesn't stay open into later
            // tests.
            dialog.close();
        }
    }

    /**
     * Waits for the message, with null meaning none, then checks that completeness matches it, as
     * updateErrorMessage sets it.
     */
    private static void expect(WizardDialog dialog, String message) {
        waitUntil(() -> Objects.equals(message, dialog.getCurrentPage().getErrorMessage()));
        assertEquals(message == null, dialog.getCurrentPage().isPageComplete());
    }
}
