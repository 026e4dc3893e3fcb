/*
 * Base editor whose input must be a CoderBrowserEditorInput. init takes the home URL from the
 * input, and createPartControl builds the optional toolbar and then the browser. Subclasses set
 * setShowToolbar and may replace the URL with setHomeUrl before the part control is created,
 * because both are read there. The editor is never dirty and never saves.
 */
package io.toro.coder.ui.browser;

import io.toro.coder.integrate.api.IntegrateInstance;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor that shows a page of an Integrate instance in an embedded browser, optionally under a toolbar with
 * Back, Forward and Home.
 */
public abstract class AbstractCoderBrowserEditor extends EditorPart {

    /** How long {@link #createBrowser} waits for the home page, so that subclasses can script it. */
    private static final long LOAD_TIMEOUT_MILLIS = 15000;

    private Browser browser;
    /**
     * Read when the browser is created and each time Home is pressed. A setHomeUrl call after
     * creation therefore only changes where Home goes.
     */
    private String homeUrl;
    private boolean showToolbar = true;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        homeUrl = ((CoderBrowserEditorInput) input).getHomeUrl();
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        if (showToolbar) {
            ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
            // The actions read the browser field only when clicked, because createBrowser assigns
            // it after the toolbar exists.
            newToolItem(toolBar, "Back", () -> browser.back());
            newToolItem(toolBar, "Forward", () -> browser.forward());
            newToolItem(toolBar, "Home", () -> browser.setUrl(getHomeUrl()));
        }
        // The browser is added after the toolbar, so in the one-column grid it sits below the
        // toolbar and takes the remaining space.
        createBrowser(composite);
    }

    /**
     * Creates the browser in the parent and loads the home page, returning once it is loaded.
     */
    protected void createBrowser(Composite parent) {
        browser = new Browser(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
        // A one-element array is used because the lambda can capture only effectively final
        // locals, yet it must set the flag.
        boolean[] loaded = { false };
        ProgressListener listener = ProgressListener.completedAdapter(e -> loaded[0] = true);
        browser.addProgressListener(listener);
        browser.setUrl(getHomeUrl());
        Display display = parent.getDisplay();
        long end = System.currentTimeMillis() + LOAD_TIMEOUT_MILLIS;
        // Runs a nested event loop on the UI thread until the page completes, the deadline passes,
        // or the browser is disposed. The UI keeps painting and handling input while the caller
        // waits.
        while (!loaded[0] && System.currentTimeMillis() < end && !browser.isDisposed()) {
            if (!display.readAndDispatch()) {
                // The empty timer wakes sleep after 100 ms, so the loop checks the clock again
                // even when no events arrive.
                display.timerExec(100, () -> { });
                display.sleep();
            }
        }
        if (!browser.isDisposed()) {
            // The listener serves only this wait. Once it is removed, later loads are not tracked.
            browser.removeProgressListener(listener);
        }
    }

    public Browser getBrowser() {
        return browser;
    }

    public void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public IntegrateInstance getIntegrateInstance() {
        return ((CoderBrowserEditorInput) getEditorInput()).getInstance();
    }

    @Override
    public void setFocus() {
        browser.setFocus();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    private static void newToolItem(ToolBar toolBar, String text, Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }
}
