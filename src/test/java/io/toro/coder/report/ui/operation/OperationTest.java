/*
 * Runs the report commands from the navigator against two instances, "local" and "other", each
 * with its own server. It checks deletion with its confirmation, and opening a published report in
 * a browser.
 */
package io.toro.coder.report.ui.operation;

import static io.toro.coder.report.ui.Workbench.API;
import static io.toro.coder.report.ui.Workbench.OTHER;
import static io.toro.coder.report.ui.Workbench.SERVER;
import static io.toro.coder.report.ui.Workbench.answer;
import static io.toro.coder.report.ui.Workbench.instanceProject;
import static io.toro.coder.report.ui.Workbench.navigator;
import static io.toro.coder.report.ui.Workbench.page;
import static io.toro.coder.report.ui.Workbench.path;
import static io.toro.coder.report.ui.Workbench.run;
import static io.toro.coder.report.ui.Workbench.save;
import static io.toro.coder.report.ui.Workbench.select;
import static io.toro.coder.report.ui.Workbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.integrate.report.Report;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.Test;

public class OperationTest {

    @Test
    public void deleteRemovesEverySelectedReportFromItsInstanceOnYesAndNoneOnNo() throws Exception {
        Report first = save("first"), second = save(OTHER, "second");
        CommonViewer viewer = navigator();
        viewer.refresh();
        // Selects one report under each instance project, so a single delete has to reach both
        // servers.
        viewer.setSelection(new TreeSelection(new TreePath[] { path(instanceProject(), first),
                path(instanceProject("other"), second) }), true);

        // The confirmation dialog blocks run, so the answer is armed first; No leaves the report
        // on the server.
        answer("No");
        run("io.toro.coder.report.ui.delete");
        assertTrue(API.getReportById(first.id()).isPresent());

        answer("Yes");
        run("io.toro.coder.report.ui.delete");
        assertFalse(API.getReportById(first.id()).isPresent());
        assertFalse(OTHER.getReportById(second.id()).isPresent());
        // Tree items go away asynchronously once the deletion is noticed.
        waitUntil(() -> viewer.testFindItem(first) == null && viewer.testFindItem(second) == null);
    }

    @Test
    public void openInBrowserShowsPublishedReport() throws Exception {
        InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").putInt("browser-choice", 0); // the user's choice: internal
        Report report = save("browsed");
        CommonViewer viewer = navigator();
        viewer.refresh();
        select(viewer, report);

        // The command opens SERVER plus the report's path, here /reports/browsed, which the
        // browser editor gives as its tooltip.
        run("io.toro.coder.report.ui.openInBrowser");
        assertEquals("org.eclipse.ui.browser.editor", page().getActiveEditor().getSite().getId());
        assertEquals(SERVER + "/reports/browsed", page().getActiveEditor().getEditorInput().getToolTipText());
        page().closeAllEditors(false);
    }
}
