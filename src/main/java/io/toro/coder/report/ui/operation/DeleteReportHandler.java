/*
 * Asks for confirmation and then deletes every Report in the current tree selection. The selection
 * is read twice: once as a flat array, filtered to Report items, to count them and word the
 * dialog; and once as tree paths, to find for each report the root resource the report sits under.
 * Cancelling the dialog returns before any deletion. Each deletion goes to IntegrateReportManager
 * along with the instance name derived from that root resource.
 */
package io.toro.coder.report.ui.operation;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.integrate.report.Report;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler for deleting an Integrate Report.
 **/
public class DeleteReportHandler extends AbstractHandler {

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        // The selection must be a TreeSelection, because the deletion step needs each item's full
        // tree path and not just the item.
        TreeSelection treeSelection = (TreeSelection) selection;
        List<Report> reports =
                Stream.of(treeSelection.toArray()).filter(item -> item instanceof Report)
                        .map(item -> (Report) item).collect(Collectors.toList());
        // The count drives the dialog wording: with 3 reports the text reads "delete the 3
        // selected reports?", while exactly 1 report is named instead.
        int reportsSize = reports.size();
        String dialogMessage = String.format("Are you sure you want to delete the %s selected reports?", reportsSize);
        if (reportsSize == 1) {
            dialogMessage = String.format("Are you sure you want to delete '%s'", reports.get(0).name());
        }
        // openQuestion returns false on No or when the dialog is closed, so the handler ends
        // without deleting anything.
        if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Delete", dialogMessage)) {
            return null;
        }

        /* delete selected reports */
        // Each selected report is deleted from the instance named by the root resource of its own
        // path.
        IntegrateReportManager reportManager =
                CoderServiceUtil.getBundleService(IntegrateReportManager.class);
        Stream.of(treeSelection.getPaths()).filter(path -> path.getLastSegment() instanceof Report).forEach(path -> {
            // The first segment of each path is taken as the workspace resource at the root of the
            // tree, and its full path yields the instance name.
            IResource resource = (IResource) path.getFirstSegment();
            String instanceName = CoderResourceUtil.getInstanceName(resource.getFullPath());
            reportManager.deleteReport(instanceName, (Report) path.getLastSegment());
        });
        return null;
    }
}
