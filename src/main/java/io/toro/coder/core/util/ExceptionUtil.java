/*
 * Wraps a throwable and its whole cause chain in one error MultiStatus, so a dialog can list every
 * level of the failure.
 */
package io.toro.coder.core.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Turns exceptions into statuses for the status manager and error dialogs.
 */
public final class ExceptionUtil {

    private static final String PLUGIN_ID = "io.toro.coder.report.ui";

    private ExceptionUtil() {
    }

    /**
     * An error status with the message, whose children are the throwable and each of its causes.
     */
    public static MultiStatus createMultiStatus(String message, Throwable throwable) {
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, message, throwable);
        // The walk starts at the throwable itself, so its own text is the first child: an
        // IOException caused by a SocketException yields two children, in that order.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, cause.toString()));
        }
        return status;
    }
}
