/*
 * Describes one report on one instance as an editor input for the browser-based editors. The
 * constructor derives the designer's home URL from the report builder path and the report's id.
 * The input can be persisted: saveState and getFactoryId hand restoration to
 * IntegrateReportEditorInputFactory. Equality and hash combine the report with the base input, so
 * two inputs are equal only when their reports are also equal.
 */
package io.toro.coder.report.ui.editor;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.report.ui.ReportUIConstants;
import io.toro.coder.ui.browser.CoderBrowserEditorInput;
import io.toro.integrate.report.Report;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class IntegrateReportEditorInput extends CoderBrowserEditorInput implements IPersistableElement
{
	private Report report;

	public IntegrateReportEditorInput( IntegrateInstance instance, Report report )
	{
		super( instance );

		// A null report fails here at once; getName and saveState assume a report is set.
		Assert.isNotNull( report );
		this.report = report;

		try
		{
			// The URL joins the report builder path and the report's id onto the instance's
			// address.
			this.homeUrl = CoderURIBuilder.make()
				.instance( instance )
				.paths( new String[] { ReportUIConstants.REPORT_BUILDER_URL, report.id() } )
				.build()
				.toURL()
				.toString();
			// Decoding undoes percent-encoding in the built URL.
			this.homeUrl = URLDecoder.decode( this.homeUrl, "UTF-8" );
		}
		catch( MalformedURLException | UnsupportedEncodingException e )
		{
			e.printStackTrace();
			// If building or decoding fails, the home URL is left null.
			this.homeUrl = null;
		}
	}

	public void setReport( Report report )
	{
		this.report = report;
	}

	public Report getReport()
	{
		return report;
	}

	@Override
	public boolean exists()
	{
		if( report != null && super.exists() )
		{
			return true;
		}

		return false;
	}

	@Override
	public String getName()
	{
		// defaultIfEmpty maps a null or empty report name to an empty string, so the label never
		// reads "null".
		return super.getName() + ": " + StringUtils.defaultIfEmpty( report.name(), "" );
	}

	@Override
	public String getToolTipText()
	{
		return getName();
	}

	@Override
	public IPersistableElement getPersistable()
	{
		return this;
	}

	@Override
	public void saveState( IMemento memento )
	{
		IntegrateReportEditorInputFactory.saveState( memento, this );
	}

	@Override
	public String getFactoryId()
	{
		return IntegrateReportEditorInputFactory.ID_FACTORY;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// Standard 31-multiplier hash; a null report adds 0.
		result = prime * result + ( ( report == null) ? 0 : report.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		if( obj == null )
			return false;
		if( getClass() != obj.getClass() )
			return false;
		IntegrateReportEditorInput other = ( IntegrateReportEditorInput )obj;
		// Because setReport replaces the report, an input's equality and hash change after a save.
		if( report == null )
		{
			if( other.report != null )
				return false;
		}
		else if( !report.equals( other.getReport() ) )
			return false;
		return super.equals( obj );
	}
}
