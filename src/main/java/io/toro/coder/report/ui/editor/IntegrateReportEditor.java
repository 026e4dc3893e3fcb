/*
 * Hosts a multipage editor for one report: a Design page backed by the browser designer, a Preview
 * page showing the published report, and a properties sheet for the report's fields. Dirty state
 * combines two sources: the report built from the properties sheet, compared with the last saved
 * one, and the design page's own flag. Saving builds the report from the properties sheet, merges
 * it into the designer's JSON, and hands that to the report manager asynchronously. It then pushes
 * the new report into the shared input and both pages. A subscription to report events closes the
 * editor when its report is deleted, and dispose removes it.
 */
package io.toro.coder.report.ui.editor;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.integrate.api.event.CoderIntegrateEvent;
import io.toro.coder.report.api.IntegrateReportManager;
import io.toro.coder.ui.editor.AbstractCoderMultipageEditor;
import io.toro.integrate.core.event.ReportEvent;
import io.toro.integrate.report.Report;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class IntegrateReportEditor extends AbstractCoderMultipageEditor
{
	private IntegrateReportManager reportManager;
	/**
	 * This is the report as last loaded or saved, which propertiesChanged compares against to
	 * decide dirtiness.
	 */
	private Report report;
	private IntegrateReportDesignEditor editingPage;
	private IntegrateReportPreviewEditor previewer;
	private ReportPropertySheetPage propertySheetPage;
	private IntegrateReportEditorInput reportEditorInput;
	private EventHandler reportEventHandler;
	private IEventBroker eventBroker;

	public IntegrateReportEditor()
	{
		super();
	}

	@Override
	public void init( IEditorSite site, IEditorInput input ) throws PartInitException
	{
		if( !( input instanceof IntegrateReportEditorInput ) )
		{
			throw new PartInitException( "The input must be type of IntegrateReportEditorInput" );
		}

		super.init( site, input );
		reportManager = CoderServiceUtil.getBundleService( IntegrateReportManager.class );
		reportEditorInput = (IntegrateReportEditorInput)input;
		report = reportEditorInput.getReport();
		setPartName( report.name() );

		eventBroker = site.getService( IEventBroker.class );
		// The handler is kept in a field so dispose can unsubscribe the same instance.
		eventBroker.subscribe( "coder/integrate/report", reportEventHandler = this::handleReportEvent );
	}

	@Override
	protected void createPages()
	{
		try
		{
			// The design page is added first, so it gets the first tab; if either page throws, the
			// error is shown in a dialog and page creation stops there.
			createEditorPage();
			createPreviewPage();
		}
		catch( PartInitException e )
		{
			MultiStatus status = ExceptionUtil.createMultiStatus( e.getLocalizedMessage(), e );
			ErrorDialog.openError( getContainer().getShell(), "Error", null, status );
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave( IProgressMonitor monitor )
	{
		// The properties sheet is otherwise only created when getAdapter is asked for
		// IPropertySheetPage; without its form it holds the report as loaded.
		if( propertySheetPage == null )
		{
			createPropertySheetPage();
		}
		// An error in the sheet blocks the save with a message and leaves the report and dirty
		// state as they were.
		if( propertySheetPage.hasError() )
		{
			MessageDialog.openError( getContainer().getShell(), "Errors", "Editor contains errors, please fix them before saving" );
			return;
		}

		// From here on, the built report becomes the baseline that propertiesChanged compares
		// against.
		report = propertySheetPage.buildReport();

		String json = null;
		try
		{
			json = editingPage.serializeReport( report );
		}
		catch( IOException e )
		{
			MultiStatus status = ExceptionUtil.createMultiStatus( e.getLocalizedMessage(), e );
			ErrorDialog.openError( getContainer().getShell(), "Error", null, status );
			return;
		}

		InputStream inputStream = new ByteArrayInputStream( json.getBytes( StandardCharsets.UTF_8 ) );
		// The save runs asynchronously, and the editor marks itself clean below without waiting
		// for its outcome.
		reportManager.saveReportPageAsync(reportEditorInput.getInstance().getName(), inputStream );

		// The same input object is updated and handed to both pages, so the design URL (built from
		// the id) and the preview URL (built from the path) follow the saved report.
		reportEditorInput.setReport( report );
		editingPage.setIntegrateReportEditorInput( reportEditorInput );
		previewer.setIntegrateReportEditorInput( reportEditorInput );
		setInput( reportEditorInput );
		setPartName( report.name() );

		// Both the design page's flag and this editor's flag are cleared, then listeners are told
		// the dirty property changed.
		editingPage.setDirty( false );
		this.dirty = false;
		firePropertyChange( PROP_DIRTY );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	@Override
	public void doSaveAs()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	@Override
	public boolean isSaveAsAllowed()
	{
		return false;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public <T> T getAdapter( Class<T> adapter )
	{
		// The properties sheet is created on first request and reused afterwards; doSave also
		// creates it if it is still missing.
		if( adapter == IPropertySheetPage.class )
		{
			if( propertySheetPage == null )
			{
				createPropertySheetPage();
			}

			return ( T )propertySheetPage;
		}

		return super.getAdapter( adapter );
	}

	@Override
	public IDocument getDocument()
	{
		return null;
	}

	@Override
	public void dispose()
	{
		// Unsubscribing before disposal stops the event handler from acting on a closed editor.
		eventBroker.unsubscribe( reportEventHandler );
		super.dispose();
	}

	public void propertiesChanged()
	{
		// Without a properties sheet, the previous property result is kept. Example: sheet matches
		// the saved report but the designer says true, so the editor is dirty.
		if( propertySheetPage != null )
		{
			this.dirty = !report.equals( propertySheetPage.buildReport() );
		}

		setDirty( this.dirty || editingPage.isDirty() );
	}

	private void createEditorPage() throws PartInitException
	{
		editingPage = new IntegrateReportDesignEditor();
		editingPage.setEditor( this );

		int index = addPage( editingPage, getEditorInput() );
		setPageText( index, "Design" );
	}

	private void createPreviewPage() throws PartInitException
	{
		previewer = new IntegrateReportPreviewEditor();

		int index = addPage( previewer, getEditorInput() );
		setPageText( index, "Preview" );
	}

	private void createPropertySheetPage()
	{
		// The sheet starts from the current baseline report.
		propertySheetPage = new ReportPropertySheetPage( report, this, reportEditorInput.getInstance().getName(), reportManager );
	}

	private void handleReportEvent( Event event )
	{
		// The event's data property is cast unchecked to a report event wrapper; only DELETED
		// events are acted on.
		CoderIntegrateEvent<ReportEvent> reportEvent =
			( CoderIntegrateEvent<ReportEvent> )event.getProperty( "data" );

		if( reportEvent.getEvent().event() == ReportEvent.Event.DELETED )
		{
			IntegrateReportEditorInput input = ( IntegrateReportEditorInput )getEditorInput();

			// Reports are matched by name against the current input's report; on a match the
			// editor closes without prompting to save.
			if( input.getReport().name().equals( reportEvent.getEvent().report().name() ) )
			{
				getEditorSite().getPage().closeEditor( this, false );
			}
		}
	}
}
