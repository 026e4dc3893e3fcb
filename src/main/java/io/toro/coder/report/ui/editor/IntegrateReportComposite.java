/*
 * Builds a two-column form of labelled text fields for a report's name, path, version, favicon,
 * title and description, and keeps a Report.Builder in step with every edit. Each field's modify
 * listener pushes its text into the builder, so getReport only has to build it. setReport replaces
 * the builder with one copied from the given report and then sets every field; those setText calls
 * fire the listeners, which write the same values back. The path field follows the name field
 * until the user types a path that differs from the name.
 */
package io.toro.coder.report.ui.editor;

import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.integrate.report.Report;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class IntegrateReportComposite extends Composite
{
	/**
	 * This prefix is added to the path field's text before it goes into the builder, and setReport
	 * strips it again, so the field shows only the part after it.
	 */
	private static final String REPORTS_PATH = "/reports/";

	private Report.Builder reportBuilder;
	private Text nameText, pathText, versionText, faviconText, titleText, descriptionText;
	/**
	 * Becomes true once the path text differs from the name text, and nothing here resets it;
	 * after that, name edits no longer copy into the path field.
	 */
	private boolean isPathTextModified = false;

	public IntegrateReportComposite( Composite parent )
	{
		super( parent, SWT.NONE );

		setLayout( GridLayoutFactory.swtDefaults().create() );
		reportBuilder = Report.builder();

		createArea();
	}

	protected void createArea()
	{
		Composite reportComposite = new Composite( this, SWT.NONE );
		GridLayoutFactory.fillDefaults().numColumns( 2 ).applyTo( reportComposite );
		GridDataFactory.swtDefaults().grab( true, true ).align( SWT.FILL, SWT.FILL ).applyTo( reportComposite );

		LabelBuilder.newLabel( reportComposite, "Name: " );
		nameText = TextBuilder.newText( reportComposite ).build();
		GridDataFactory.swtDefaults().align( SWT.FILL, SWT.CENTER ).grab( true, false ).applyTo( nameText );
		// While the path has not been changed by hand, the name is copied into the path field;
		// that setText fires the path listener, which sees equal texts and leaves the flag false.
		nameText.addModifyListener( e -> {
			reportBuilder.name( nameText.getText() );
			if( !isPathTextModified )
			{
				pathText.setText( nameText.getText() );
			}
		} );

		LabelBuilder.newLabel( reportComposite, "Path: " );
		pathText = TextBuilder.newText( reportComposite ).build();
		pathText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		pathText.addModifyListener( e -> {
			// Example: a name of "sales" copied in gives a path of "sales", the texts are equal,
			// and the builder path becomes "/reports/sales"; typing "sales2" into the path field
			// sets the flag.
			if( !pathText.getText().equals( nameText.getText() ) )
			{
				isPathTextModified = true;
			}
			reportBuilder.path( REPORTS_PATH + pathText.getText() );
		} );

		LabelBuilder.newLabel( reportComposite, "Version: " );
		versionText = TextBuilder.newText( reportComposite ).build();
		GridDataFactory.swtDefaults().align( SWT.FILL, SWT.CENTER ).grab( true, false ).applyTo( versionText );
		versionText.addModifyListener( e -> reportBuilder.version( versionText.getText() ) );

		LabelBuilder.newLabel( reportComposite, "Favicon: " );
		faviconText = TextBuilder.newText( reportComposite ).build();
		GridDataFactory.swtDefaults().align( SWT.FILL, SWT.CENTER ).grab( true, false ).applyTo( faviconText );
		faviconText.addModifyListener( e -> {
			String favIcon = faviconText.getText();
			// A blank or whitespace-only favicon is stored as null rather than as text; setReport
			// turns a null favicon back into an empty field.
			reportBuilder.favicon( favIcon.trim().isEmpty() ? null : favIcon );
		} );

		LabelBuilder.newLabel( reportComposite, "Title: " );
		titleText = TextBuilder.newText( reportComposite ).build();
		GridDataFactory.swtDefaults().align( SWT.FILL, SWT.CENTER ).grab( true, false ).applyTo( titleText );
		titleText.addModifyListener( e -> reportBuilder.title( titleText.getText() ) );

		Label descriptionLabel = LabelBuilder.newLabel( reportComposite, "Description: " ).build();
		GridDataFactory.swtDefaults().indent( 0, 3 ).align( SWT.FILL, SWT.TOP ).applyTo( descriptionLabel );

		int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI;
		descriptionText = TextBuilder.newText( reportComposite, style ).build();
		// The height hint of 100 gives the multi-line description a starting height while it still
		// grabs any extra space.
		GridDataFactory.swtDefaults().hint( 0, 100 ).align( SWT.FILL, SWT.FILL ).grab( true, true ).applyTo( descriptionText );
		descriptionText.addModifyListener( e -> reportBuilder.description( descriptionText.getText() ) );
	}

	public Text getReportNameText()
	{
		return nameText;
	}

	public Text getPathText()
	{
		return pathText;
	}

	public Text getVersionText()
	{
		return versionText;
	}

	public Text getFaviconText()
	{
		return faviconText;
	}

	public Text getTitleText()
	{
		return titleText;
	}

	public Text getDescriptionText()
	{
		return descriptionText;
	}

	public Report getReport()
	{
		return reportBuilder.build();
	}

	public void setReport( Report report )
	{
		// A fresh builder drops values left from earlier edits; the id is set only here, because
		// no field edits it.
		reportBuilder = Report.builder();

		reportBuilder.id( report.id() );
		reportBuilder.name( report.name() );
		reportBuilder.path( report.path() );
		reportBuilder.version( report.version() );
		reportBuilder.favicon( report.favicon() );
		reportBuilder.title( report.title() );
		reportBuilder.description( report.description() );

		// Example: "/reports/sales" is shown as "sales", and the path listener adds the prefix
		// back. A path without the prefix is shown whole.
		String reportPath = report.path();
		if( reportPath.startsWith( REPORTS_PATH ) )
		{
			reportPath = report.path().substring( REPORTS_PATH.length() );
		}

		// The name is set before the path, so the copy made by the name listener is then
		// overwritten by the real path; if that path differs from the name, the path listener
		// marks it as changed by hand. SWT's setText does not accept null, so only the favicon
		// gets a null check here.
		nameText.setText( report.name() );
		pathText.setText( reportPath );
		versionText.setText( report.version() );
		faviconText.setText( report.favicon() == null ? "" : report.favicon() );
		titleText.setText( report.title() );
		descriptionText.setText( report.description() );
	}
}
