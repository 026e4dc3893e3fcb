/*
 * Holds the widget that each subclass creates in its factory method; chained setters act on it at
 * once.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.widgets.Control;

/**
 * Base of the control builders: the control exists as soon as the builder does, and {@link #build} returns it.
 */
public abstract class ControlBuilder<C extends Control, B extends ControlBuilder<C, B>> {

    protected final C control;

    protected ControlBuilder(C control) {
        this.control = control;
    }

    /**
     * The cast holds as long as each subclass names itself as B, as every builder here does, so
     * the chain keeps the subclass's methods.
     */
    @SuppressWarnings("unchecked")
    public B layoutData(Object layoutData) {
        control.setLayoutData(layoutData);
        return (B) this;
    }

    public C build() {
        return control;
    }
}
