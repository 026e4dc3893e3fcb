/*
 * Adds one Reports node under each open Integrate instance project and lists the instance's
 * reports under it. It binds to the first CommonViewer it is given: it becomes that viewer's open
 * listener and subscribes the refresh handler at the same moment. Reports are fetched from the
 * server each time children are requested, so nothing is cached here.
 */
package io.toro.coder.report.ui.navigator;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.ReportUIConstants;
import io.toro.coder.report.ui.editor.IntegrateReportEditorInput;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.integrate.report.Report;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.osgi.service.event.EventHandler;

/**
 * Gives each Integrate instance project its Reports node, whose children are the instance's reports. In the
 * navigator it also opens a report in the report editor and refreshes an instance's node on
 * "coder/integrate/report/refresh" (key "projectName").
 */
public class ReportContentProvider implements ITreeContentProvider, IOpenListener {

    /**
     * Shared empty result, returned for every element that has no children.
     */
    private static final Object[] NONE = new Object[0];

    private CommonViewer viewer;
    /**
     * Builds a new ReportList for the project. Since equality is by project, the viewer matches it
     * to the node it already shows and refreshes that node.
     */
    private final EventHandler refreshHandler = event -> {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject((String) event.getProperty("projectName"));
        // The viewer may be unset or disposed by the time an event arrives; the event is then
        // ignored.
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.refresh(new ReportList(reportManager(), project));
        }
    };

    @Override
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // The check goes through hasChildren, so closed projects and projects of no instance get
        // no node.
        if (parentElement instanceof IProject && hasChildren(parentElement)) {
            return new Object[] { new ReportList(reportManager(), (IProject) parentElement) };
        }
        if (parentElement instanceof ReportList) {
            // A server failure, such as an instance that is not connected, is logged. The node
            // then shows no children instead of breaking the tree.
            try {
                return ((ReportList) parentElement).getReports().toArray();
            } catch (RuntimeException e) {
                ILog.get().error("Failed to read the reports of " + ((ReportList) parentElement).getIntegrateInstanceProject().getName(), e);
            }
        }
        return NONE;
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof ReportList ? ((ReportList) element).getIntegrateInstanceProject() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IProject) {
            IProject project = (IProject) element;
            // The open check comes first, so a closed project never triggers the store lookup.
            return project.isOpen() && CoderResourceUtil.isIntegrateInstanceProject(project);
        }
        // A Reports node always claims children, before the server has been asked.
        return element instanceof ReportList;
    }

    @Override
    public void inputChanged(Viewer changedViewer, Object oldInput, Object newInput) {
        // Only the first CommonViewer is kept. Later input changes add no second open listener and
        // no second subscription.
        if (viewer == null && changedViewer instanceof CommonViewer) {
            viewer = (CommonViewer) changedViewer;
            viewer.addOpenListener(this);
            eventBroker().subscribe("coder/integrate/report/refresh", refreshHandler);
        }
    }

    @Override
    public void dispose() {
        // Unsubscribes only when a viewer was bound, which is exactly when the subscription was
        // made.
        if (viewer != null) {
            eventBroker().unsubscribe(refreshHandler);
        }
    }

    /**
     * Opens each selected report in the report editor, for the instance of the project above it.
     */
    @Override
    public void open(OpenEvent event) {
        // A path's first segment is the project and its last is the report, so a multi-selection
        // opens one editor per report. A project with no matching instance opens nothing.
        ITreeSelection selection = (ITreeSelection) event.getSelection();
        IntegrateInstanceStore instanceStore = CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
        for (TreePath path : selection.getPaths()) {
            if (path.getLastSegment() instanceof Report && path.getFirstSegment() instanceof IProject) {
                instanceStore.getInstanceByName(((IProject) path.getFirstSegment()).getName())
                        .ifPresent(instance -> WorkbenchUtil.openEditor(
                                new IntegrateReportEditorInput(instance, (Report) path.getLastSegment()),
                                ReportUIConstants.ID_INTEGRATE_REPORT_EDITOR));
            }
        }
    }

    private static IntegrateReportManager reportManager() {
        return CoderServiceUtil.getBundleService(IntegrateReportManager.class);
    }

    private static IEventBroker eventBroker() {
        return PlatformUI.getWorkbench().getService(IEventBroker.class);
    }
}
