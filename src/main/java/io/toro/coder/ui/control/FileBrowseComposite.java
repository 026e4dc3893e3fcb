/*
 * Two-column control: a text field that grows with the width and a Browse button that fills it
 * from a FileDialog. Dialog settings are read each time Browse is pressed, so the setters take
 * effect on the next press. Callers read the choice with getFile or check it with
 * isValidFileOrUrl.
 */
package io.toro.coder.ui.control;

import java.io.File;
import java.net.URI;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A file field with a Browse button that picks the file in a file dialog of the given style (SWT.OPEN by default,
 * SWT.SAVE to name a new file). The field takes a path or a file: URL.
 */
public class FileBrowseComposite extends Composite {

    private final Text text;
    private String defaultFileName;
    private String[] extensionsAndNames;

    public FileBrowseComposite(Composite parent, int style, Shell shell) {
        this(parent, style, SWT.OPEN, shell);
    }

    public FileBrowseComposite(Composite parent, int style, int dialogStyle, Shell shell) {
        super(parent, style);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
        text = new Text(this, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(shell, dialogStyle);
            dialog.setFileName(defaultFileName);
            if (extensionsAndNames != null) {
                // The array is split into pairs by position. For example, {"*.report", "Reports",
                // "*.*", "All"} gives the extensions {"*.report", "*.*"} and the names {"Reports",
                // "All"}. A final pattern without a label is dropped by the integer division.
                String[] extensions = new String[extensionsAndNames.length / 2];
                String[] names = new String[extensions.length];
                for (int i = 0; i < extensions.length; i++) {
                    extensions[i] = extensionsAndNames[2 * i];
                    names[i] = extensionsAndNames[2 * i + 1];
                }
                dialog.setFilterExtensions(extensions);
                dialog.setFilterNames(names);
            }
            String file = dialog.open();
            // Cancelling the dialog returns null and leaves the field's text unchanged.
            if (file != null) {
                text.setText(file);
            }
        });
    }

    public Text getTextControl() {
        return text;
    }

    public String getText() {
        return text.getText();
    }

    /**
     * The name the file dialog proposes.
     */
    public void setDefaultFileName(String defaultFileName) {
        this.defaultFileName = defaultFileName;
    }

    /**
     * Filter patterns of the file dialog, each followed by the label shown for it.
     */
    public void setExtensionsAndNames(String[] extensionsAndNames) {
        this.extensionsAndNames = extensionsAndNames;
    }

    public File getFile() {
        String path = text.getText().trim();
        // Text starting with "file:" is parsed as a URI, so "file:/tmp/a.report" gives
        // /tmp/a.report. A malformed or relative file: URL throws IllegalArgumentException.
        return path.startsWith("file:") ? new File(URI.create(path)) : new File(path);
    }

    /**
     * True when the field names an existing file, by path or file: URL.
     */
    public boolean isValidFileOrUrl() {
        try {
            // Catches the IllegalArgumentException that getFile throws for a bad file: URL.
            // Directories fail isFile.
            return !text.getText().isBlank() && getFile().isFile();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
