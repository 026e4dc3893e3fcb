/*
 * Gives the IDE's wizards one base that can be registered as a New, Import or Export wizard. It
 * sets the dialog title and the default page image, and lets pages reach bundle services through
 * the wizard.
 */
package io.toro.coder.ui.wizard;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Base of the IDE's New, Import and Export wizards, with its title and image and access to the IDE's services.
 */
public abstract class AbstractCoderWizard extends Wizard implements INewWizard, IImportWizard, IExportWizard {

    protected AbstractCoderWizard(String title, ImageDescriptor image) {
        setWindowTitle(title);
        setDefaultPageImageDescriptor(image);
    }

    /**
     * Ignores the workbench and the selection; a wizard that needs the selection overrides this.
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public <T> T getService(Class<T> type) {
        return CoderServiceUtil.getBundleService(type);
    }

    /**
     * Looks the store of Integrate instances up again through getService on every call.
     */
    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return getService(IntegrateInstanceStore.class);
    }
}
