/*
 * Lets a lambda serve as an SWT selection listener by ignoring default selection, such as Enter or
 * a double-click.
 */
package io.toro.coder.ui.util;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * A {@link SelectionListener} that only handles {@link #widgetSelected}, so that a lambda can be one.
 */
@FunctionalInterface
public interface ISelectionListener extends SelectionListener {

    @Override
    default void widgetDefaultSelected(SelectionEvent e) {
    }
}
