/*
 * Holds shared string constants: the report builder's URL path and the report editor's identifier.
 */
package io.toro.coder.report.ui;

public interface ReportUIConstants
{
	static final String REPORT_BUILDER_URL = "/coder/reportbuilder#!/report-builder/";

	static final String ID_INTEGRATE_REPORT_EDITOR = "io.toro.coder.report.ui.editor.IntegrateReportEditor";
}
