/*
 * Restores and stores report editor inputs across workbench sessions. saveState writes only the
 * report id and instance name into a memento. createElement reads them back, looks the instance up
 * by name, gets its API factory, and fetches the report by id to build a fresh input. If any of
 * these lookups comes back empty, createElement returns null and no input is restored.
 */
package io.toro.coder.report.ui.editor;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.integrate.core.IntegrateApiFactory;
import io.toro.integrate.report.Report;

import java.util.Optional;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class IntegrateReportEditorInputFactory implements IElementFactory
{
	/**
	 * This must equal both the id the input returns from getFactoryId and the id under which this
	 * factory is registered with the workbench.
	 */
	public static final String ID_FACTORY = IntegrateReportEditorInputFactory.class.getName();

	private static final String TAG_REPORT_ID = "reportId";
	private static final String TAG_INSTANCE_NAME = "instanceName";

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
	 */
	@Override
	public IAdaptable createElement( IMemento memento )
	{
		String reportId = memento.getString( TAG_REPORT_ID );
		String instanceName = memento.getString( TAG_INSTANCE_NAME );

		IntegrateInstanceManager instanceManager = CoderServiceUtil.getBundleService( IntegrateInstanceManager.class );
		IntegrateInstanceStore instanceStore = instanceManager.getIntegrateInstanceStore();

		Optional<IntegrateInstance> instance = instanceStore.getInstanceByName( instanceName );
		if( instance.isPresent() )
		{
			IntegrateInstance integrateInstance = instance.get();
			Optional<IntegrateApiFactory> factory = instanceManager.getApiFactory( integrateInstance );
			if( factory.isPresent() )
			{
				// The report is fetched again from the instance, so the restored input holds its
				// current state rather than what was open when the session ended.
				Optional<Report> report = factory.get().getReportApi().getReportById( reportId );
				if( report.isPresent() )
				{
					return new IntegrateReportEditorInput( integrateInstance, report.get() );
				}
			}
		}

		return null;
	}

	/**
	 * Saves the state of the given integrate report editor input in the given
	 * memento.
	 *
	 * @param memento the storage for the state
	 * @param input the input to be stored
	 */
	public static void saveState( IMemento memento, IntegrateReportEditorInput input )
	{
		Report report = input.getReport();

		// Only identifiers are stored; none of the report's other fields are written to the
		// memento.
		memento.putString( TAG_REPORT_ID, report.id() );
		memento.putString( TAG_INSTANCE_NAME, input.getInstance().getName() );
	}
}
