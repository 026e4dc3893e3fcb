/*
 * Creates an SWT button with its label already set, then lets the caller chain listeners and
 * layout data before taking the widget from build.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonBuilder extends ControlBuilder<Button, ButtonBuilder> {

    private ButtonBuilder(Button button) {
        super(button);
    }

    public static ButtonBuilder newButton(Composite parent, int style, String text) {
        Button button = new Button(parent, style);
        button.setText(text);
        return new ButtonBuilder(button);
    }

    /**
     * Adds rather than replaces, so chaining this twice registers both listeners.
     */
    public ButtonBuilder selectionListener(SelectionListener listener) {
        control.addSelectionListener(listener);
        return this;
    }
}
