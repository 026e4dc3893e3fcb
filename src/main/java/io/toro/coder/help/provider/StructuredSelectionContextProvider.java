package io.toro.coder.help.provider;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Context help for the element selected in a view. Registered as an adapter factory of a view for
 * {@link IContextProvider}, it gives the Help view (F1) the context whose id {@link #getContextId} returns for
 * the first selected element.
 */
public interface StructuredSelectionContextProvider extends IContextProvider, IAdapterFactory {

    /**
     * Returns the help context id of the target, or null when this provider has none for it.
     */
    String getContextId(Object target, IStructuredSelection currentSelection);

    @Override
    default IContext getContext(Object target) {
        ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            String contextId = getContextId(structuredSelection.getFirstElement(), structuredSelection);
            return contextId == null ? null : HelpSystem.getContext(contextId);
        }
        return null;
    }

    @Override
    default int getContextChangeMask() {
        return SELECTION;
    }

    @Override
    default String getSearchExpression(Object target) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    default <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        return adapterType == IContextProvider.class ? (T) this : null;
    }

    @Override
    default Class<?>[] getAdapterList() {
        return new Class<?>[] { IContextProvider.class };
    }
}
