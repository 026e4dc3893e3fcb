/*
 * Opens an editor on the active workbench page; when the part can't start, it reports the error to
 * the user instead of throwing.
 */
package io.toro.coder.ui.util;

import io.toro.coder.core.util.ExceptionUtil;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public final class WorkbenchUtil {

    private WorkbenchUtil() {
    }

    /**
     * Opens the input in the editor of that id on the active page, or reports why it can't; null then.
     */
    public static IEditorPart openEditor(IEditorInput input, String editorId) {
        try {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorId);
        } catch (PartInitException e) {
            // LOG | SHOW writes the status to the error log and also shows it in a dialog; callers
            // must cope with the null that follows.
            StatusManager.getManager().handle(ExceptionUtil.createMultiStatus("Failed to open editor", e),
                    StatusManager.LOG | StatusManager.SHOW);
            return null;
        }
    }
}
