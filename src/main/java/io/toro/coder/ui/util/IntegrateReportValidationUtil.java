/*
 * Validates a report's metadata: path, version, title and description only need non-blank text,
 * while the name also has a length cap.
 */
package io.toro.coder.ui.util;

/**
 * Rules of a report's metadata fields: each check returns the error message, or null when the value is valid.
 */
public final class IntegrateReportValidationUtil {

    public static final int MAX_NAME_LENGTH = 100;

    private IntegrateReportValidationUtil() {
    }

    /**
     * The blank check comes first, so " " reports blank; a 100-character name passes and a
     * 101-character one fails. A null argument throws from isBlank.
     */
    public static String validateName(String name) {
        if (name.isBlank()) {
            return "Name cannot be blank";
        }
        return name.length() > MAX_NAME_LENGTH ? "Name cannot be longer than " + MAX_NAME_LENGTH + " characters" : null;
    }

    public static String validatePath(String path) {
        return required(path, "Path");
    }

    public static String validateVersion(String version) {
        return required(version, "Version");
    }

    public static String validateTitle(String title) {
        return required(title, "Title");
    }

    public static String validateDescription(String description) {
        return required(description, "Description");
    }

    private static String required(String value, String field) {
        return value.isBlank() ? field + " cannot be blank" : null;
    }
}
