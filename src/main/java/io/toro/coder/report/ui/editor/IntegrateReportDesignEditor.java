/*
 * Embeds the browser-based report designer as one page of the report editor and connects it to
 * Java. On creation it installs a JavaScript hook, reportHasChanged, that calls a browser function
 * to record the page's dirty state and have the owning editor recompute its own. serializeReport
 * pulls the designer's current report JSON from the page and overwrites its name, path, meta and
 * head values with those of a given Report. setEditor must be called before the page reports a
 * change, because the callback calls the editor.
 */
package io.toro.coder.report.ui.editor;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.ui.browser.AbstractCoderBrowserEditor;
import io.toro.integrate.report.Report;

import java.io.IOException;
import java.util.Map;

import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.statushandlers.StatusManager;

public class IntegrateReportDesignEditor extends AbstractCoderBrowserEditor
{
	/**
	 * Appending an empty string forces the script's result to a string, which the cast in
	 * getReportJson needs.
	 */
	private static final String JS_GET_REPORT =
		"return JSON.stringify( " +
		"window.coder.getReport() ) + \"\"";

	private IntegrateReportEditor editor;
	private boolean dirty = false;
	private ObjectMapper mapper;

	public IntegrateReportDesignEditor()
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
		// The mapper comes from the site's services and is used only by serializeReport.
		this.mapper = site.getService( ObjectMapper.class );
	}

	@Override
	protected void createBrowser( Composite parent )
	{
		try
		{
			super.createBrowser( parent );
			// The hook forwards to setDirty, the browser function registered just below; the
			// script resolves that name only when reportHasChanged runs.
			getBrowser().evaluate( "window.reportHasChanged = function (e) { setDirty(e) }" );

			new BrowserFunction( getBrowser(), "setDirty" )
			{
				@Override
				public Object function( Object[] arguments )
				{
					// The page must pass a boolean as the first argument, or the cast throws.
					setDirty( ( Boolean )arguments[0] );
					editor.propertiesChanged();
					return null;
				}
			};
		}
		catch( Exception e )
		{
			// A failure here is logged and not rethrown, so the editor still opens.
			StatusManager.getManager().handle( ExceptionUtil.createMultiStatus( "Failed to initialize web browser", e ), StatusManager.LOG );
		}
	}

	public void setEditor( IntegrateReportEditor integrateReportEditor )
	{
		this.editor = integrateReportEditor;
	}

	public void setIntegrateReportEditorInput( IntegrateReportEditorInput reportEditorInput )
	{
		this.setInput( reportEditorInput );
		// The home URL is taken from the input, which builds it from the report's id.
		this.setHomeUrl( reportEditorInput.getHomeUrl() );
	}

	public void setDirty( boolean dirty )
	{
		this.dirty = dirty;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public String getReportJson()
	{
		return ( String )getBrowser().evaluate( JS_GET_REPORT, true );
	}

	public String serializeReport( Report report ) throws IOException
	{
		String json = getReportJson();

		// The JSON must be an object with a meta object and a document object that holds a head
		// object; the casts and puts below depend on that shape.
		Map<String, Object> map = mapper.readValue( json, new TypeReference<Map<String, Object>>()
		{
		} );
		Map<String, Object> meta = ( Map<String, Object> )map.get( "meta" );
		Map<String, Object> document = ( Map<String, Object> )map.get( "document" );
		Map<String, Object> head = ( Map<String, Object> )document.get( "head" );

		// Only these six values are replaced; everything else the designer produced is written
		// back unchanged.
		map.put( "name", report.name() );
		map.put( "path", report.path() );
		meta.put( "description", report.description() );
		meta.put( "version", report.version() );
		head.put( "title", report.title() );
		head.put( "favicon", report.favicon() );

		return mapper.writeValueAsString( map );
	}
}
