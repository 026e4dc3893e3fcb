/*
 * Opens the first selected Report in a workbench browser with location, navigation and status
 * bars. It takes the first tree path of the first selected element and requires that path's root
 * to be an IProject that CoderResourceUtil accepts as an Integrate instance project. It then finds
 * the instance of the same name in IntegrateInstanceStore and has getUrl build the address from
 * that instance and the report's path. Any check that fails makes the handler do nothing. Errors
 * while building the URL or opening the browser are logged and shown through StatusManager.
 */
package io.toro.coder.report.ui.operation;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.integrate.report.Report;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Command handler that will open the selected Integrate Report Navigator resource in the Eclipse browser.
 **/
public class OpenInBrowserHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IntegrateInstanceStore instanceStore =
                CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
        IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        if (selection instanceof ITreeSelection) {
            ITreeSelection treeSelection = (ITreeSelection) selection;
            // An element shown under several parents has several paths; only the first one is used
            // to find the owning project.
            TreePath[] paths = treeSelection.getPathsFor(selection.getFirstElement());
            if (paths.length > 0) {
                Object firstSegment = paths[0].getFirstSegment();
                if (firstSegment instanceof IProject) {
                    IProject instanceProject = (IProject) firstSegment;
                    if (CoderResourceUtil.isIntegrateInstanceProject(instanceProject)) {
                        // The project name doubles as the instance name; when the store has no
                        // instance of that name, nothing is opened.
                        instanceStore.getInstanceByName(instanceProject.getName()).ifPresent(instance -> {
                            // getUrl returns null both for non-Report elements and when the URL
                            // cannot be formed, so one check covers both cases.
                            URL url = getUrl(instance, selection.getFirstElement());
                            if (url != null) {
                                try {
                                    // The URL string is passed as the browser id, so opening the
                                    // same report again reuses the browser registered under that
                                    // id; name and tooltip are left null.
                                    PlatformUI.getWorkbench().getBrowserSupport()
                                            .createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR
                                                    | IWorkbenchBrowserSupport.NAVIGATION_BAR
                                                    | IWorkbenchBrowserSupport.STATUS, url.toString(), null,
                                                    null).openURL(url);
                                } catch (PartInitException e) {
                                    // LOG | SHOW both records the failure and shows it to the user
                                    // in a status dialog.
                                    StatusManager.getManager().handle(
                                            ExceptionUtil.createMultiStatus("Failed to open URL", e),
                                            StatusManager.LOG | StatusManager.SHOW);
                                }
                            }
                        });
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get a URL for the Integrate Report resource that is referenced in the Eclipse navigator.
     **/
    private URL getUrl(IntegrateInstance integrateInstance, Object element) {
        // Builds the address with CoderURIBuilder from the instance and the report's path, for
        // example an instance base plus a report path such as "/reports/x". Non-Report elements
        // leave url null. A MalformedURLException is reported through StatusManager and turned
        // into a null result.
        try {
            URL url = null;
            if (element instanceof Report) {
                Report report = (Report) element;
                url = CoderURIBuilder.make().instance(integrateInstance).path(report.path()).build().toURL();
            }
            return url;
        } catch (MalformedURLException e) {
            StatusManager.getManager()
                    .handle(ExceptionUtil.createMultiStatus("Failed to create URL", e),
                            StatusManager.LOG | StatusManager.SHOW);
        }
        return null;
    }
}
