/*
 * Tells whether a drag-and-drop transfer type is the platform's file list, so drop targets can
 * accept only files.
 */
package io.toro.coder.ui.dnd;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;

public final class CoderDNDUtil {

    private CoderDNDUtil() {
    }

    /**
     * True when the transfer carries files, such as files dragged from the desktop.
     */
    public static boolean isFileTransfer(TransferData transferType) {
        return FileTransfer.getInstance().isSupportedType(transferType);
    }
}
