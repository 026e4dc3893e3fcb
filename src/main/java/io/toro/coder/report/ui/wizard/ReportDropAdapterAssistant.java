/*
 * Gates drops by target and transfer type, then imports each dropped file whose name ends in
 * ".report" into the Integrate instance named by the target list's project. validateDrop accepts
 * only a ReportList target with a file transfer, and isSupportedType accepts only file transfers.
 * handleDrop relies on both checks when it casts the event data to file paths and the target to
 * ReportList.
 */
package io.toro.coder.report.ui.wizard;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.coder.ui.dnd.CoderDNDUtil;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

/**
 * Handles file drops onto a report list in the navigator tree,
 * importing the dropped ".report" files.
 */
public class ReportDropAdapterAssistant extends CommonDropAdapterAssistant {

    @Override
    public IStatus validateDrop(Object target, int operation, TransferData transferType) {
        if (target instanceof ReportList && CoderDNDUtil.isFileTransfer(transferType)) {
            return Status.OK_STATUS;
        }

        return Status.CANCEL_STATUS;
    }

    @Override
    public IStatus handleDrop(CommonDropAdapter commonDropAdapter, DropTargetEvent dropTargetEvent, Object target) {
        // A file transfer delivers the dropped files as an array of path strings; the cast holds
        // because validateDrop accepted only file transfers.
        String[] filePaths = (String[]) dropTargetEvent.data;

        // The suffix match is case-sensitive, e.g. "a.REPORT" is skipped; if no file qualifies,
        // the drop is cancelled and nothing is imported.
        List<String> reportFilePaths = Stream.of(filePaths)
                .filter(filePath -> filePath.endsWith(".report"))
                .collect(Collectors.toList());
        if (reportFilePaths.isEmpty()) {
            return Status.CANCEL_STATUS;
        }

        IntegrateReportManager reportManager = CoderServiceUtil.getBundleService(IntegrateReportManager.class);
        ReportList reportList = (ReportList) target;
        // Each qualifying file is imported separately, all into the same instance, named after the
        // target list's project.
        reportFilePaths.forEach(filePath -> {
            File file = new File(filePath);
            reportManager.importReport(reportList.getIntegrateInstanceProject().getName(), file);
        });

        return Status.OK_STATUS;
    }

    @Override
    public boolean isSupportedType(TransferData transferType) {
        return CoderDNDUtil.isFileTransfer(transferType);
    }
}
