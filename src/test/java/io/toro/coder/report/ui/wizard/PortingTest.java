/*
 * Tests that reports survive the export and import wizards and a file drop on the Reports node,
 * all inside a running workbench. A report is saved, its JSON document is read back from the
 * server, and the report is deleted before each import so that only the import can bring it back.
 * Each check then compares the restored report with the original by equals. finish drives any
 * registered wizard the way the File menu would. reports() builds the Reports node used as the
 * selection and the drop target, and drop() builds the file drop event.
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
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.coder.ui.control.FileBrowseComposite;
import io.toro.integrate.report.Report;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.junit.jupiter.api.Test;

public class PortingTest {

    /** Runs the wizard as File > Export or File > Import opens it on the selection, with the file named. */
    private static void finish(IWizardRegistry registry, String id, Object selected, Path file, String refusal) throws Exception {
        // findWizard returns null for an id that is not registered, so a mistyped id fails here
        // with a NullPointerException.
        IWorkbenchWizard wizard = registry.findWizard(id).createWizard();
        // A null selection becomes StructuredSelection.EMPTY, which is what the import wizard sees
        // when File > Import is opened with nothing selected.
        wizard.init(PlatformUI.getWorkbench(), selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
        WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
        // Without this, open() would not return until the dialog closed, and the test could never
        // fill in the path or press Finish.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The page must open showing this message and refusing to finish until a file is named.
        assertEquals(refusal, dialog.getCurrentPage().getErrorMessage());
        // The predicate accepts any FileBrowseComposite, so the first one found gets the path.
        find(dialog.getShell(), FileBrowseComposite.class, c -> true).getTextControl().setText(file.toString());
        answer("Finish");
        // JFace clears the shell once the dialog closes, so this waits until Finish has done its
        // work.
        waitUntil(() -> dialog.getShell() == null);
    }

    private static ReportList reports() {
        // A new node is built on every call, so each drop or import sees the reports the server
        // holds at that moment.
        return new ReportList(CoderServiceUtil.getBundleService(IntegrateReportManager.class), instanceProject());
    }

    @Test
    public void exportedReportImportsBackAsTheSameReport() throws Exception {
        Report report = save("ported");
        // The stored document is read before exporting, so that the exported file can be compared
        // to it as a whole string.
        String document = API.getReportDocument(report.id()).get();
        // The folder is new, so the file does not exist until the export writes it.
        Path file = Files.createTempDirectory("export").resolve("ported.report");

        finish(PlatformUI.getWorkbench().getExportWizardRegistry(), "io.toro.coder.report.ui.wizard.ExportIntegrateReportWizard",
                report, file, "Choose destination directory");
        assertEquals(document, Files.readString(file));

        // From the Reports node of "local", then from File > Import with nothing selected: the combo's first instance.
        for (Object selected : new Object[] { reports(), null }) {
            // The first pass leaves a restored report behind, so the report is deleted again
            // before every import.
            API.deleteReport(report.id());
            finish(PlatformUI.getWorkbench().getImportWizardRegistry(), "io.toro.coder.report.ui.wizard.ImportIntegrateReportWizard",
                    selected, file, "Choose a valid Integrate Report file");
            assertEquals(report, API.getReportById(report.id()).get());
        }
    }

    @Test
    public void dropOnReportsNodeImportsOnlyReportFiles() throws Exception {
        Report report = save("dropped");
        Path folder = Files.createTempDirectory("drop");
        Path reportFile = Files.writeString(folder.resolve("dropped.report"), API.getReportDocument(report.id()).get());
        Path textFile = Files.writeString(folder.resolve("notes.txt"), "{}");
        API.deleteReport(report.id());
        ReportDropAdapterAssistant assistant = new ReportDropAdapterAssistant();

        // A drop holding only files that are not reports is cancelled.
        assertEquals(IStatus.CANCEL, assistant.handleDrop(null, drop(textFile), reports()).getSeverity());
        // In a mixed drop the report file is still imported.
        assertEquals(IStatus.OK, assistant.handleDrop(null, drop(reportFile, textFile), reports()).getSeverity());
        assertEquals(report, API.getReportById(report.id()).get());
        assertFalse(API.getReports().stream().anyMatch(r -> r.name() == null), "notes.txt was imported");
        // A drop onto the project itself, rather than its Reports node, is refused.
        assertEquals(IStatus.CANCEL, assistant.validateDrop(instanceProject(), 0, FileTransfer.getInstance().getSupportedTypes()[0])
                .getSeverity());
    }

    /** A drop of files from the desktop, as SWT hands it to the navigator's drop adapter. */
    private static DropTargetEvent drop(Path... files) throws Exception {
        // DNDEvent is not public, so it is built through reflection; DropTargetEvent's constructor
        // needs one.
        Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.widget = page().getWorkbenchWindow().getShell();
        DropTargetEvent drop = DropTargetEvent.class.getConstructor(event.getClass()).newInstance(event);
        // FileTransfer data is a String array of absolute paths, one for each dropped file.
        drop.data = Arrays.stream(files).map(Path::toString).toArray(String[]::new);
        return drop;
    }
}
