/*
 * Loads images from this bundle and, once the workbench has started, looks up the instance store
 * service.
 */
package io.toro.coder.ui;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.IStartup;

/**
 * The IDE's UI plug-in: its images, and at workbench start the instance store, which opens the instance projects.
 */
public class CoderUIPlugin implements IStartup {

    public static ImageDescriptor getImageDescriptor(String path) {
        return ResourceLocator.imageDescriptorFromBundle(CoderUIPlugin.class, path).orElse(null);
    }

    @Override
    public void earlyStartup() {
        // The returned store is not used; the call is made only for the effect of obtaining the
        // service.
        CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
    }
}
