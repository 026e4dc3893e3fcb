/*
 * Keeps the editor's dirty flag itself and tells the workbench each time it is set, so the title
 * marker and the Save action follow it.
 */
package io.toro.coder.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Base of the IDE's multi-page editors, whose dirty state is kept by the editor itself rather than by its pages.
 */
public abstract class AbstractCoderMultipageEditor extends MultiPageEditorPart {

    protected boolean dirty;

    /**
     * Fires even when the value is unchanged; listeners then just read the same isDirty again.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * The document the editor edits, or null when it edits none.
     */
    public abstract IDocument getDocument();
}
