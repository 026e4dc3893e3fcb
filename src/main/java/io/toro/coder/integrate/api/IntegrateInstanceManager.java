/*
 * Gives access to the instance store service, and builds a client API for an instance only after
 * checking that its server answers.
 */
package io.toro.coder.integrate.api;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.integrate.core.IntegrateApiFactory;

import java.util.Optional;

/**
 * Hands out the instance store and the client API of each connected instance.
 */
public class IntegrateInstanceManager {

    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
    }

    /**
     * The API of the instance's server, or empty while the server does not answer.
     */
    public Optional<IntegrateApiFactory> getApiFactory(IntegrateInstance instance) {
        // Every call probes the server and creates a new factory. Nothing is cached, so a server
        // that comes back is used on the next call.
        return instance.isConnected() ? Optional.of(new IntegrateApiFactory(instance.getUri())) : Optional.empty();
    }
}
