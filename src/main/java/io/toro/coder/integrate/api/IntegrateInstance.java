/*
 * Holds a named Integrate server's base URI and probes whether it answers. The location "/" + name
 * equals the full path of the instance's workspace project, which is how the store maps projects
 * back to instances.
 */
package io.toro.coder.integrate.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * An Integrate server the IDE knows by name, reached at its base URI. Its workspace project is named after it,
 * so the project's full path is the instance's location.
 */
public class IntegrateInstance {

    private final String name;
    private final URI uri;

    public IntegrateInstance(String name, URI uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public URI getUri() {
        return uri;
    }

    public String getLocation() {
        return "/" + name;
    }

    /**
     * True only when the instance's server answers now.
     */
    public boolean isConnected() {
        // Each call sends a new HTTP request to the base URI, waiting at most 2000 ms to connect
        // and 2000 ms to read. Any final status other than 200 counts as not connected.
        try {
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | IllegalArgumentException e) {
            // toURL throws IllegalArgumentException for a relative URI, and that case also yields
            // false.
            return false;
        }
    }
}
