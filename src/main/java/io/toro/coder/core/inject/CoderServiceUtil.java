/*
 * Looks up OSGi services through the bundle context of the bundle that loaded this class, so
 * callers need no context of their own.
 */
package io.toro.coder.core.inject;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Looks up the OSGi services that the IDE's bundles declare.
 */
public final class CoderServiceUtil {

    private CoderServiceUtil() {
    }

    /**
     * Returns the service registered under the given type, or null when none is registered.
     */
    public static <T> T getBundleService(Class<T> type) {
        BundleContext context = FrameworkUtil.getBundle(CoderServiceUtil.class).getBundleContext();
        // When several services match the type, OSGi returns the highest-ranked reference; with
        // none registered, the method returns null instead of throwing.
        ServiceReference<T> reference = context.getServiceReference(type);
        return reference == null ? null : context.getService(reference);
    }
}
