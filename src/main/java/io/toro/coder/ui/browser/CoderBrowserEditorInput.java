/*
 * Editor input that holds an Integrate instance and a home URL, which subclasses set through the
 * protected field. It takes its name from the instance and is not persisted across sessions.
 */
package io.toro.coder.ui.browser;

import io.toro.coder.integrate.api.IntegrateInstance;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of an editor that shows a page of an Integrate instance, starting at its home URL.
 */
public class CoderBrowserEditorInput implements IEditorInput {

    private final IntegrateInstance instance;
    /**
     * Null unless a subclass assigns it. It takes part in equality, so two inputs for the same
     * instance with different pages open separate editors.
     */
    protected String homeUrl;

    public CoderBrowserEditorInput(IntegrateInstance instance) {
        this.instance = instance;
    }

    public IntegrateInstance getInstance() {
        return instance;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    @Override
    public boolean exists() {
        return instance != null;
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return getName();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(instance, homeUrl);
    }

    @Override
    public boolean equals(Object obj) {
        // The exact same class is required, so inputs of different subclasses never match, even
        // for the same instance and URL.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CoderBrowserEditorInput other = (CoderBrowserEditorInput) obj;
        return Objects.equals(instance, other.instance) && Objects.equals(homeUrl, other.homeUrl);
    }
}
