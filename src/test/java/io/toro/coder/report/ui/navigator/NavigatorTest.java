/*
 * Checks what the report plug-in adds to Project Explorer: a Reports node under instance projects
 * only, refresh picking up reports added on the server, double-click opening the editor, and F1
 * help for reports and the Reports node.
 */
package io.toro.coder.report.ui.navigator;

import static io.toro.coder.report.ui.Workbench.instanceProject;
import static io.toro.coder.report.ui.Workbench.navigator;
import static io.toro.coder.report.ui.Workbench.page;
import static io.toro.coder.report.ui.Workbench.run;
import static io.toro.coder.report.ui.Workbench.save;
import static io.toro.coder.report.ui.Workbench.select;
import static io.toro.coder.report.ui.Workbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.report.ui.ReportUIConstants;
import io.toro.coder.report.ui.editor.IntegrateReportEditorInput;
import io.toro.coder.report.ui.help.ReportHelpContexts;
import io.toro.coder.report.ui.help.ReportNavigatorHelpContextProvider;
import io.toro.integrate.report.Report;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.Test;

public class NavigatorTest {

    @Test
    public void instanceProjectShowsItsReportsAndPlainProjectNone() throws Exception {
        Report report = save("navigated");
        IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plain");
        // The workspace outlives single tests, so the project is created only when absent and
        // opened either way.
        if (!plain.exists()) {
            plain.create(null);
        }
        plain.open(null);
        ITreeContentProvider content = (ITreeContentProvider) navigator().getContentProvider();

        Object[] children = content.getChildren(instanceProject());
        ReportList reports = (ReportList) Arrays.stream(children).filter(ReportList.class::isInstance).findFirst().get();
        // Children come straight from the content provider, whatever the tree has expanded.
        assertTrue(Arrays.asList(content.getChildren(reports)).contains(report));
        // A project that is not an instance gets no Reports node.
        assertTrue(Arrays.stream(content.getChildren(plain)).noneMatch(ReportList.class::isInstance));
        assertEquals("Reports", new ReportLabelProvider().getText(reports));
    }

    @Test
    public void refreshShowsReportAddedBehindTheNavigatorsBack() throws Exception {
        CommonViewer viewer = navigator();
        ReportList reports = new ReportList(null, instanceProject());
        Report added = save("behind");
        // Saved after the tree was built, the report has no item yet.
        assertNull(viewer.testFindItem(added));

        // The refresh command acts on the selection, so the Reports node is selected first.
        select(viewer, reports);
        run("io.toro.coder.report.ui.refresh");
        waitUntil(() -> viewer.testFindItem(added) != null);
    }

    @Test
    public void doubleClickOpensReportEditor() throws Exception {
        CommonViewer viewer = navigator();
        Report report = save("opened");
        // Refreshing first gives the newly saved report a tree item to select.
        viewer.refresh();
        select(viewer, report);
        // A DefaultSelection event on the tree is what a double-click sends.
        viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());

        IEditorPart editor = page().getActiveEditor();
        assertEquals(ReportUIConstants.ID_INTEGRATE_REPORT_EDITOR, editor.getSite().getId());
        assertEquals(report, ((IntegrateReportEditorInput) editor.getEditorInput()).getReport());
        page().closeAllEditors(false);
    }

    @Test
    public void f1OnReportOrReportsNodeShowsNavigatorContextOnly() throws Exception {
        CommonViewer viewer = navigator();
        Report report = save("helped");
        viewer.refresh();
        // The provider is taken from the navigator while it is the active part, before the
        // Properties view opens.
        IContextProvider provider = Adapters.adapt(page().getActivePart(), IContextProvider.class);
        ReportList reports = new ReportList(null, instanceProject());

        select(viewer, report);
        page().showView(IPageLayout.ID_PROP_SHEET);
        // With a report selected, the navigator gives the Reports node's text, which is the same
        // id the provider gives the Reports node itself.
        assertTrue(provider.getContext(viewer.getControl()).getText().startsWith("The Reports node"));
        assertEquals(ReportHelpContexts.NAVIGATOR_REPORT,
                new ReportNavigatorHelpContextProvider().getContextId(reports, new StructuredSelection(reports)));
        viewer.setSelection(new StructuredSelection(instanceProject()));
        assertNull(provider.getContext(viewer.getControl()));
    }
}
