/*
 * Image paths relative to the bundle, for use with CoderUIPlugin.getImageDescriptor.
 */
package io.toro.coder.ui;

/**
 * Paths of the images in the plug-in.
 */
public interface Images {

    String REPORT_WIZARD = "icons/report_wizard.png";
}
