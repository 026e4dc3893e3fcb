/*
 * Shows the published report in an embedded browser with a link to the same page. The report URL
 * is built from the input's instance and the report's path. It is rebuilt whenever
 * setIntegrateReportEditorInput supplies a new input, updating both the browser and the link.
 * Clicking the link opens the URL with the system's default program when the primary modifier is
 * held, and in a workbench browser otherwise.
 */
package io.toro.coder.report.ui.editor;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.ui.browser.AbstractCoderBrowserEditor;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.integrate.report.Report;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.statushandlers.StatusManager;

public class IntegrateReportPreviewEditor extends AbstractCoderBrowserEditor
{
	private Report report;
	private Link link;

	public IntegrateReportPreviewEditor()
	{
	}

	@Override
	public void init( IEditorSite site, IEditorInput input ) throws PartInitException
	{
		if( !( input instanceof IntegrateReportEditorInput ) )
		{
			throw new PartInitException( "The input must be type of IntegrateReportEditorInput" );
		}

		super.init( site, input );
		this.setShowToolbar( false );

		IntegrateReportEditorInput reportEditorInput = ( IntegrateReportEditorInput )input;
		// The report must be stored before createBrowser runs, since that calls getHomeUrl, which
		// reads the report's path.
		this.report = reportEditorInput.getReport();
	}

	@Override
	protected void createBrowser( Composite parent )
	{
		// The link is created before the base browser, so it exists when setLinkUrl runs and comes
		// first among the parent's children.
		link = new Link( parent, SWT.NONE );
		setLinkUrl( getHomeUrl() );

		link.addSelectionListener( ( ISelectionListener )linkEvent->
		{
			String url = getHomeUrl();
			// MOD1 is Ctrl on most platforms and Command on macOS; when it is held, the URL goes
			// to the operating system's default program.
			if( ( linkEvent.stateMask & SWT.MOD1 ) != 0 )
			{
				Program.launch( url );
			}
			else
			{
				try
				{
					// Otherwise a workbench browser with location, navigation and status bars
					// opens the URL; failures are logged and shown to the user.
					PlatformUI.getWorkbench().getBrowserSupport().createBrowser( IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS, url, null, null ).openURL( new URL( url ) );
				}
				catch( PartInitException | MalformedURLException ex )
				{
					StatusManager.getManager().handle( ExceptionUtil.createMultiStatus( "Failed to open URL", ex ), StatusManager.LOG | StatusManager.SHOW );
				}
			}
		} );

		super.createBrowser( parent );
	}

	/**
	 * The URL is rebuilt from the instance and the report path on every call, and a malformed URL
	 * gives an empty string.
	 */
	public String getHomeUrl()
	{
		try
		{
			return CoderURIBuilder.make()
				.instance( getIntegrateInstance() )
				.path( report.path() )
				.build()
				.toURL()
				.toString();
		}
		catch( MalformedURLException e )
		{
			return "";
		}
	}

	public void setIntegrateReportEditorInput( IntegrateReportEditorInput reportEditorInput )
	{
		this.setInput( reportEditorInput );
		this.report = reportEditorInput.getReport();

		String url = getHomeUrl();
		// The browser must already exist here, so this runs only after the page has been created.
		getBrowser().setUrl( url );
		setLinkUrl( url );
	}

	private void setLinkUrl( String url )
	{
		// The link markup wraps the whole address, so all of it is clickable.
		link.setText( "URL: <a>" + url + "</a>" );
	}
}
