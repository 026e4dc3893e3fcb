/*
 * Immutable wrapper that carries one event payload of any type through the event broker.
 */
package io.toro.coder.integrate.api.event;

/**
 * An event of an Integrate instance, posted on the IDE's event broker under the key "data".
 */
public class CoderIntegrateEvent<T> {

    private final T event;

    public CoderIntegrateEvent(T event) {
        this.event = event;
    }

    public T getEvent() {
        return event;
    }
}
