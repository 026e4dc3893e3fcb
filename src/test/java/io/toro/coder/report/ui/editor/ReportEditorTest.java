/*
 * Exercises the report editor against the "local" server: saving from the designer page and the
 * Properties form, refusing a save with a taken name, closing when the report is deleted, and
 * restoring the input from a memento. Tests that open an editor close all editors without saving
 * at the end.
 */
package io.toro.coder.report.ui.editor;

import static io.toro.coder.report.ui.Workbench.API;
import static io.toro.coder.report.ui.Workbench.answer;
import static io.toro.coder.report.ui.Workbench.page;
import static io.toro.coder.report.ui.Workbench.save;
import static io.toro.coder.report.ui.Workbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.ReportUIConstants;
import io.toro.integrate.report.Report;

import java.util.Arrays;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.junit.jupiter.api.Test;

public class ReportEditorTest {

    /**
     * The Optional from getInstanceByName is read with get, so the "local" instance must exist.
     */
    private static IntegrateReportEditorInput input(Report report) {
        return new IntegrateReportEditorInput(
                CoderServiceUtil.getBundleService(IntegrateInstanceStore.class).getInstanceByName("local").get(), report);
    }

    private static IntegrateReportEditor open(Report report) throws Exception {
        return (IntegrateReportEditor) page().openEditor(input(report), ReportUIConstants.ID_INTEGRATE_REPORT_EDITOR);
    }

    /** The metadata form of the Properties view, shown for the editor. */
    private static IntegrateReportComposite properties(IntegrateReportEditor editor) throws Exception {
        page().showView(IPageLayout.ID_PROP_SHEET);
        page().activate(editor);
        // Showing the view and then activating the editor makes the Properties view show the
        // editor's page, whose control is the metadata form.
        return (IntegrateReportComposite) editor.getAdapter(IPropertySheetPage.class).getControl();
    }

    private static JsonNode stored(Report report) throws Exception {
        // Reads the stored document's raw JSON straight from the server, so the assertions see
        // what the save really sent.
        return new ObjectMapper().readTree(API.getReportDocument(report.id()).get());
    }

    @Test
    public void saveMergesPropertiesIntoDesignedPage() throws Exception {
        Report report = save("designed");
        // Hides the Properties view so that the first save happens before the metadata form has
        // ever been created.
        if (page().findView(IPageLayout.ID_PROP_SHEET) != null) {
            page().hideView(page().findView(IPageLayout.ID_PROP_SHEET));
        }
        IntegrateReportEditor editor = open(report);
        IntegrateReportDesignEditor design = (IntegrateReportDesignEditor) Arrays.stream(editor.findEditors(editor.getEditorInput()))
                .filter(IntegrateReportDesignEditor.class::isInstance).findFirst().get();
        // Sets the designer's body field and fires an input event, as typing would, so the editor
        // hears of the change.
        design.getBrowser().execute("var b = document.getElementById('body'); b.value = '<p>designed body</p>';"
                + " b.dispatchEvent(new Event('input'));");
        // The change arrives asynchronously from the browser, so the test waits for it instead of
        // asserting at once.
        waitUntil(editor::isDirty);
        editor.doSave(null); // the Properties view was never opened
        waitUntil(() -> !editor.isDirty() && API.getReportDocument(report.id()).get().contains("designed body"));

        IntegrateReportComposite form = properties(editor);
        form.getReportNameText().setText("redesigned");
        form.getTitleText().setText("Redesigned");

        editor.doSave(null);
        waitUntil(() -> API.getReportById(report.id()).get().name().equals("redesigned"));
        JsonNode stored = stored(report);
        // Renaming also moves the path to /reports/ plus the new name, while version and
        // description keep what save("designed") stored.
        assertEquals("/reports/redesigned", stored.get("path").asText());
        assertEquals("1.0.0", stored.get("meta").get("version").asText());
        assertEquals("designed description", stored.get("meta").get("description").asText());
        // The form's title lands in the document head, and the designer's body survives the
        // metadata save.
        assertEquals("Redesigned", stored.get("document").get("head").get("title").asText());
        assertEquals("<p>designed body</p>", stored.get("document").get("body").asText());
        assertEquals("redesigned", editor.getPartName());
        assertFalse(editor.isDirty());
        page().closeAllEditors(false);
    }

    @Test
    public void saveWithPropertyErrorStoresNothingAndDirtyFollowsMetadata() throws Exception {
        save("other");
        Report report = save("checked");
        IntegrateReportEditor editor = open(report);
        IntegrateReportComposite form = properties(editor);
        form.getTitleText().setText("Changed");
        assertTrue(editor.isDirty());
        // Setting the saved title, "checked title", back clears the dirty flag, so dirtiness
        // compares the form with the stored metadata rather than counting edits.
        form.getTitleText().setText(report.title());
        assertFalse(editor.isDirty());

        // The name "other" is already taken on the server; answer arms a press of OK for the error
        // dialog that the save opens.
        form.getReportNameText().setText("other");
        answer("OK");
        editor.doSave(null);
        assertEquals("checked", stored(report).get("name").asText());
        assertTrue(editor.isDirty());
        page().closeAllEditors(false);
    }

    @Test
    public void editorClosesWhenItsReportIsDeleted() throws Exception {
        Report report = save("doomed");
        IntegrateReportEditor editor = open(report);
        CoderServiceUtil.getBundleService(IntegrateReportManager.class).deleteReport("local", report);
        // The editor closes asynchronously after the deletion, so the test waits for its part to
        // go away.
        waitUntil(() -> page().findEditor(editor.getEditorInput()) == null);
    }

    @Test
    public void factoryRestoresInputWithReportFetchedAnewOrNotAtAll() throws Exception {
        Report report = save("restored");
        XMLMemento memento = XMLMemento.createWriteRoot("editor");
        input(report).saveState(memento);
        IElementFactory factory = PlatformUI.getWorkbench().getElementFactory(input(report).getFactoryId());

        // The factory fetches the report from the server again, so an equal input shows the round
        // trip works; after deletion it restores nothing.
        assertEquals(input(report), factory.createElement(memento));
        API.deleteReport(report.id());
        assertNull(factory.createElement(memento));
    }
}
