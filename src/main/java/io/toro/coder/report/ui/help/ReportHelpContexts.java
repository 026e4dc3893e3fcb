/*
 * Declares the report UI plug-in's help context ids as string constants, each prefixed with the
 * plug-in id named in the annotation.
 */
package io.toro.coder.report.ui.help;

import io.toro.coder.help.HelpContextConstants;

/**
 * Class that contains all help context ids contributed by this plug-in.
 */
@HelpContextConstants(pluginId = "io.toro.coder.report.ui")
public abstract class ReportHelpContexts {
   public static final String REPORT_BUILDER = "io.toro.coder.report.ui.report_builder";
   public static final String IMPORT_REPORT_WIZARD = "io.toro.coder.report.ui.import_report_wizard";
   public static final String EXPORT_REPORT_WIZARD = "io.toro.coder.report.ui.export_report_wizard";
   public static final String NEW_REPORT_WIZARD = "io.toro.coder.report.ui.new_report_wizard";
   /**
    * Returned for both ReportList and Report navigator elements, so both open one help page.
    */
   public static final String NAVIGATOR_REPORT = "io.toro.coder.report.ui.navigator_report";

   private ReportHelpContexts() {
      // Throwing also stops creation through reflection, which can bypass the private modifier.
      throw new UnsupportedOperationException();
   }
}
