/*
 * Fluent builder: set the instance, append segments, then call build. Only the scheme, host and
 * port of the base URI are kept, so any path, query or user info in the base is dropped.
 */
package io.toro.coder.integrate.api.http;

import io.toro.coder.integrate.api.IntegrateInstance;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds the URI of a path on an Integrate instance. The path is quoted as a URI path, so characters such as '#'
 * in it are percent-encoded.
 */
public final class CoderURIBuilder {

    private URI base;
    private final StringBuilder path = new StringBuilder();

    private CoderURIBuilder() {
    }

    public static CoderURIBuilder make() {
        return new CoderURIBuilder();
    }

    public CoderURIBuilder instance(IntegrateInstance instance) {
        this.base = instance.getUri();
        return this;
    }

    /**
     * Appends a path, with one slash between it and what stands before it.
     */
    public CoderURIBuilder path(String segment) {
        // Each segment gets a leading slash, and build collapses repeated slashes. For example,
        // path("/api/").path("reports") gives "//api//reports", which builds as "/api/reports".
        path.append('/').append(segment);
        return this;
    }

    public CoderURIBuilder paths(String[] segments) {
        for (String segment : segments) {
            path(segment);
        }
        return this;
    }

    public URI build() {
        try {
            return new URI(base.getScheme(), null, base.getHost(), base.getPort(), path.toString().replaceAll("/+", "/"),
                    null, null);
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown unchecked, so callers can chain build()
            // without a try block.
            throw new IllegalArgumentException(e);
        }
    }
}
