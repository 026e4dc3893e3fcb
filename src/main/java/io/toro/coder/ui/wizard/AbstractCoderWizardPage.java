/*
 * Gives each wizard page a grid-laid composite as its control and lets the subclass fill it. It
 * then stretches any top-level child left without layout data, and ties page completeness to the
 * error message.
 */
package io.toro.coder.ui.wizard;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base of the IDE's wizard pages: the page builds its controls in {@link #createPage}, whose top composites fill
 * the page unless they have their own layout data, and shows at most one error message, which also decides whether
 * the page is complete.
 */
public abstract class AbstractCoderWizardPage extends WizardPage {

    protected AbstractCoderWizardPage(String pageName, String title, String description) {
        super(pageName, title, null);
        setDescription(description);
    }

    @Override
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(control);
        // The control is set before createPage runs, so code in createPage can already reach it
        // through getControl.
        setControl(control);
        createPage(control);
        // Only direct children are touched; a child that createPage gave layout data keeps it.
        for (Control child : control.getChildren()) {
            if (child.getLayoutData() == null) {
                GridDataFactory.fillDefaults().grab(true, true).applyTo(child);
            }
        }
    }

    /**
     * Builds the page's controls in the given composite.
     */
    protected abstract Composite createPage(Composite parent);

    /**
     * Assumes the page belongs to an AbstractCoderWizard; under any other wizard the cast throws.
     */
    public AbstractCoderWizard getCoderWizard() {
        return (AbstractCoderWizard) getWizard();
    }

    /**
     * Shows the message, or clears it when null; the page is complete only without a message.
     */
    protected void updateErrorMessage(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }
}
