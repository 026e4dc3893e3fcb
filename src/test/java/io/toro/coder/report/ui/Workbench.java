/*
 * Helpers for the UI tests: they start two report servers on ports taken from system properties,
 * seed reports through their APIs and drive the workbench as a user would. Navigation defaults to
 * the "local" instance project. answer and waitUntil keep the SWT event loop turning, which is how
 * the tests press dialog buttons and see asynchronous updates.
 */
package io.toro.coder.report.ui;

import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.integrate.report.Report;
import io.toro.integrate.report.ReportApi;
import io.toro.integrate.server.ReportServer;

import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/** The test's side of the workbench: the stand-in server it starts, and the navigator as a user reaches it. */
public final class Workbench {

    /**
     * Initialised before the static block, from the same test.port property that the first server
     * starts on.
     */
    public static final String SERVER = "http://127.0.0.1:" + System.getProperty("test.port");
    public static final ReportApi API, OTHER;

    static {
        try {
            // Each server stores its reports in a fresh temporary directory, so a run starts with
            // none.
            ReportServer.start(Integer.getInteger("test.port"), Files.createTempDirectory("reports"));
            ReportServer.start(Integer.getInteger("other.port"), Files.createTempDirectory("other"));
        } catch (Exception e) {
            // A failed start fails class initialisation, so every test that uses these helpers
            // errors out.
            throw new ExceptionInInitializerError(e);
        }
        API = new ReportApi(URI.create(SERVER));
        OTHER = new ReportApi(URI.create("http://127.0.0.1:" + System.getProperty("other.port")));
    }

    private Workbench() {
    }

    public static Report save(String name) {
        return save(API, name);
    }

    /** Stores a report on the instance's server behind the IDE's back. */
    public static Report save(ReportApi api, String name) {
        // Example: save("designed") stores path /reports/designed, version 1.0.0, title "designed
        // title" and description "designed description", values the tests assert later.
        return api.saveReport(Report.builder().name(name).path("/reports/" + name).version("1.0.0").title(name + " title")
                .description(name + " description").build());
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    public static IProject instanceProject() {
        return instanceProject("local");
    }

    /** The instance's project, once the plug-in has opened it. */
    public static IProject instanceProject(String name) {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // Turns the event loop while it waits and fails after the waitUntil limit if the project
        // never opens.
        waitUntil(project::isOpen);
        return project;
    }

    /** Project Explorer, shown, with the Reports node of "local" expanded. */
    public static CommonViewer navigator() throws Exception {
        CommonNavigator explorer = (CommonNavigator) page().showView("org.eclipse.ui.navigator.ProjectExplorer");
        page().activate(explorer);
        CommonViewer viewer = explorer.getCommonViewer();
        // Expanding the Reports node one level creates tree items for its reports, which
        // testFindItem needs.
        viewer.expandToLevel(new ReportList(null, instanceProject()), 1);
        return viewer;
    }

    /** Selects reports of "local" in the navigator as a user would. */
    public static void select(CommonViewer viewer, Object... reports) {
        TreePath[] paths = new TreePath[reports.length];
        for (int i = 0; i < reports.length; i++) {
            paths[i] = path(instanceProject(), reports[i]);
        }
        // The first element decides the kind of selection: a ReportList is selected as a plain
        // StructuredSelection of the objects, anything else by the paths above. At least one
        // element is needed, because reports[0] is read.
        viewer.setSelection(reports[0] instanceof ReportList ? new StructuredSelection(reports) : new TreeSelection(paths), true);
    }

    /** The report's path in the navigator, under the instance project. */
    public static TreePath path(IProject project, Object report) {
        // The middle segment is a freshly built ReportList, so the path resolves only if the tree
        // matches it to its own Reports node.
        return new TreePath(new Object[] { project, new ReportList(null, project), report });
    }

    /** Runs the command as its menu entry does, on the active window's selection. */
    public static void run(String command) throws Exception {
        page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand(command, null);
    }

    /** Presses the button labelled so in the next dialog that opens. */
    public static void answer(String label) {
        Display display = Display.getCurrent();
        // Must be called before the action that opens the dialog, because that action blocks in
        // the dialog's event loop, which runs this timer. Every 200 ms it scans all shells and
        // re-arms itself until a matching button exists.
        display.timerExec(200, () -> {
            for (Shell shell : display.getShells()) {
                // Mnemonic markers are stripped, so "&Yes" matches "Yes".
                Button button = find(shell, Button.class, b -> b.getText().replace("&", "").equals(label));
                if (button != null) {
                    button.notifyListeners(SWT.Selection, null);
                    return;
                }
            }
            answer(label);
        });
    }

    /** The first control of the type under the root, depth first, that matches. */
    public static <T extends Control> T find(Control root, Class<T> type, Predicate<T> matches) {
        if (type.isInstance(root) && matches.test(type.cast(root))) {
            return type.cast(root);
        }
        for (Control child : root instanceof Composite ? ((Composite) root).getChildren() : new Control[0]) {
            T found = find(child, type, matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the event loop until the condition holds, for 20 seconds at most. */
    public static void waitUntil(BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                // When no event is pending, a 50 ms no-op timer limits the sleep, so a condition
                // that changes without any UI event, such as server state, is still checked again.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }
}
