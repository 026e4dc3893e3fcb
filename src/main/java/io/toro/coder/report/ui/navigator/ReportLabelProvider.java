/*
 * Supplies navigator text and shared workbench icons for the Reports node and for each report.
 */
package io.toro.coder.report.ui.navigator;

import io.toro.integrate.report.Report;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels the Reports node and each report by its name.
 */
public class ReportLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof ReportList) {
            return "Reports";
        }
        return element instanceof Report ? ((Report) element).name() : null;
    }

    @Override
    public Image getImage(Object element) {
        // Everything that is not a Reports node, reports included, gets the shared file icon.
        // Shared images belong to the workbench and are not disposed here.
        String image = element instanceof ReportList ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
        return PlatformUI.getWorkbench().getSharedImages().getImage(image);
    }
}
