/*
 * Turns a workbench part into an IContextProvider that is driven by the part's current selection.
 * Implementors supply only getContextId, and the default methods build the provider around it. The
 * provider reads the selection again on every request instead of keeping it, so the Help view
 * always reflects what is selected now.
 */
package io.toro.coder.help.provider;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Context help for the element selected in a view. Registered as an adapter factory of a view for
 * {@link IContextProvider}, it gives the Help view (F1) the context whose id {@link #getContextId} returns for
 * the first element selected in that view.
 */
public interface StructuredSelectionContextProvider extends IAdapterFactory {

    /**
     * Returns the help context id of the target, or null when this provider has none for it.
     */
    String getContextId(Object target, IStructuredSelection currentSelection);

    @Override
    default <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        // The cast requires the factory to be registered only for workbench parts. The selection
        // provider is fetched once, when the adapter is created.
        ISelectionProvider selectionProvider = ((IWorkbenchPart) adaptableObject).getSite().getSelectionProvider();
        return adapterType.cast(new IContextProvider() {

            @Override
            public IContext getContext(Object target) {
                ISelection selection = selectionProvider.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    // The first selected element is passed as the target, and the target the help
                    // system hands in is not used. A null id means no context.
                    String contextId = getContextId(structuredSelection.getFirstElement(), structuredSelection);
                    return contextId == null ? null : HelpSystem.getContext(contextId);
                }
                return null;
            }

            @Override
            public int getContextChangeMask() {
                // SELECTION makes the help system ask for the context again whenever the selection
                // changes.
                return SELECTION;
            }

            @Override
            public String getSearchExpression(Object target) {
                return null;
            }
        });
    }

    @Override
    default Class<?>[] getAdapterList() {
        return new Class<?>[] { IContextProvider.class };
    }
}
