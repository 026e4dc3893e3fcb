package io.toro.coder.report.ui.help;

import io.toro.coder.help.provider.StructuredSelectionContextProvider;
import io.toro.coder.report.ui.navigator.ReportList;
import io.toro.integrate.report.Report;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Implementation of a {@link StructuredSelectionContextProvider} that provides the corresponding help context id for
 * {@link ReportList ReportList} and {@link Report Report} elements in the navigator.
 */
public class ReportNavigatorHelpContextProvider implements StructuredSelectionContextProvider {
   /**
    * Returns the help context id of this model element.
    *
    * @param target           the object for which help is requested.
    * @param currentSelection the structured selection that contains <var>target</var>.
    * @return the help context id of this model element or <code>null</code> if <var>target</var> is neither a
    * {@link ReportList ReportList} nor a {@link Report Report} element.
    */
   @Override
   public String getContextId(final Object target, final IStructuredSelection currentSelection) {

      // The returned help context id.
      String contextId = null;

      // If the target is an instance of ReportList or Report then we return the help context id that refers to the
      // corresponding help page for this element.
      if (target instanceof ReportList || target instanceof Report) {
         // Report lists and single reports share one navigator help page. Any other target,
         // including null because instanceof is false for null, leaves the id null, which the
         // method documents as meaning no help context for that element.
         contextId = ReportHelpContexts.NAVIGATOR_REPORT;
      }

      // Return the help context id that has been determined.
      return contextId;
   }
}
