/*
 * Maps workspace paths and projects to Integrate instances. The first path segment names the
 * instance, and a project counts as an instance project when the store knows its full path as a
 * location.
 */
package io.toro.coder.filesystem.resources;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Relates workspace resources to the Integrate instances whose projects hold them.
 */
public final class CoderResourceUtil {

    private CoderResourceUtil() {
    }

    /**
     * The name of the instance whose project holds the resource at this workspace path: its first segment.
     */
    public static String getInstanceName(IPath path) {
        // For "/local/reports/a.report" this returns "local".
        return path.segment(0);
    }

    /**
     * True when the project is the workspace project of an Integrate instance of the store.
     */
    public static boolean isIntegrateInstanceProject(IProject project) {
        return CoderServiceUtil.getBundleService(IntegrateInstanceStore.class)
                .getInstanceByLocation(project.getFullPath().toString()).isPresent();
    }
}
