/*
 * Asks for a refresh of report lists without refreshing anything itself. For each ReportList in
 * the selection, it posts an event on the workbench window's IEventBroker with the list's instance
 * project name under "projectName". Selected elements of other types are ignored.
 */
package io.toro.coder.report.ui.operation;

import com.google.common.collect.ImmutableMap;

import io.toro.coder.report.ui.navigator.ReportList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler for refreshing Integrate Reports.
 **/
public class RefreshIntegrateReportsHandler extends AbstractHandler {

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        for (Object element : selection.toList()) {
            if (element instanceof ReportList) {
                ReportList reportList = (ReportList) element;

                // notify the report navigator through the event broker to refresh the entire list
                IEventBroker eventBroker =
                        HandlerUtil.getActiveWorkbenchWindow(event).getService(IEventBroker.class);
                // post delivers asynchronously; selecting several lists posts one event per list,
                // each carrying its own project name.
                eventBroker.post("coder/integrate/report/refresh",
                        ImmutableMap.of("projectName", reportList.getIntegrateInstanceProject().getName()));
            }
        }

        return null;
    }
}
