/*
 * Shows one report's metadata form in the Properties view and checks it on every keystroke. An
 * edit in any of six text fields notifies the editor and updates the status-line error. The editor
 * reads the result back through buildReport and hasError. Every check also lists the instance's
 * reports from its server.
 */
package io.toro.coder.report.ui.editor;

import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.ui.util.IntegrateReportValidationUtil;
import io.toro.integrate.report.Report;

import java.util.stream.Stream;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Properties view page of the report editor: the report's metadata form, with the New wizard's rules. Each edit
 * tells the editor and shows the first broken rule in the status line.
 */
public class ReportPropertySheetPage extends Page implements IPropertySheetPage
{
	private final Report report;
	private final IntegrateReportEditor editor;
	private final String instanceName;
	private final IntegrateReportManager reportManager;
	/**
	 * Null until createControl runs. buildReport and getErrorMessage treat null as a form that was
	 * never shown.
	 */
	private IntegrateReportComposite composite;

	public ReportPropertySheetPage( Report report, IntegrateReportEditor editor, String instanceName, IntegrateReportManager reportManager )
	{
		this.report = report;
		this.editor = editor;
		this.instanceName = instanceName;
		this.reportManager = reportManager;
	}

	@Override
	public void createControl( Composite parent )
	{
		composite = new IntegrateReportComposite( parent );
		composite.setReport( report );
		// One listener serves all six fields. Passing a null message clears the status-line error
		// once every rule holds.
		ModifyListener listener = e -> {
			editor.propertiesChanged();
			getSite().getActionBars().getStatusLineManager().setErrorMessage( getErrorMessage() );
		};
		Stream.of( composite.getReportNameText(), composite.getPathText(), composite.getVersionText(),
			composite.getFaviconText(), composite.getTitleText(), composite.getDescriptionText() )
			.forEach( text -> text.addModifyListener( listener ) );
	}

	@Override
	public Control getControl()
	{
		return composite;
	}

	@Override
	public void setFocus()
	{
		composite.setFocus();
	}

	/**
	 * The form shows one fixed report, so the workbench selection is ignored.
	 */
	@Override
	public void selectionChanged( IWorkbenchPart part, ISelection selection )
	{
	}

	public boolean hasError()
	{
		// Runs the full check, including the server query, on every call.
		return getErrorMessage() != null;
	}

	/**
	 * The report as the form holds it, or as the editor gave it while the form was never shown.
	 */
	public Report buildReport()
	{
		return composite == null ? report : composite.getReport();
	}

	/**
	 * The first broken rule: a name or path that another report of the instance has,
	 * then the field checks.
	 */
	private String getErrorMessage()
	{
		if( composite == null )
		{
			return null;
		}
		Report edited = composite.getReport();
		// The edited report is excluded by id, so its own unchanged name and path don't count as
		// taken. When another report clashes, a name match wins over a path match. For a path
		// match, the raw field text is shown, as in "'sales' already exists".
		String taken = reportManager.getReports( instanceName ).stream()
			.filter( other -> !other.id().equals( report.id() ) )
			.map( other -> other.name().equals( edited.name() ) ? edited.name()
				: other.path().equals( edited.path() ) ? composite.getPathText().getText() : null )
			.filter( value -> value != null )
			.findFirst()
			.map( value -> "'" + value + "' already exists" )
			.orElse( null );
		// The server clash is checked first, then name, path, version, title and description. The
		// favicon field triggers a check but has no rule of its own.
		return Stream.of( taken,
			IntegrateReportValidationUtil.validateName( composite.getReportNameText().getText() ),
			IntegrateReportValidationUtil.validatePath( composite.getPathText().getText() ),
			IntegrateReportValidationUtil.validateVersion( composite.getVersionText().getText() ),
			IntegrateReportValidationUtil.validateTitle( composite.getTitleText().getText() ),
			IntegrateReportValidationUtil.validateDescription( composite.getDescriptionText().getText() ) )
			.filter( message -> message != null )
			.findFirst()
			.orElse( null );
	}
}
