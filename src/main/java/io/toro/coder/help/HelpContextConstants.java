/*
 * Annotation kept at runtime, so the plug-in id can be read by reflection from the class it marks.
 */
package io.toro.coder.help;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that holds the help context ids of a plug-in; each id starts with the plug-in's id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HelpContextConstants {

    String pluginId();
}
