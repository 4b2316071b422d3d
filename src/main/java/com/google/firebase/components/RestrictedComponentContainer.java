/*
 * Wraps a component container so a component can obtain only what it declared: direct dependencies
 * through get and provider dependencies through getProvider. The constructor splits the
 * dependencies into the two sets once, and each lookup needs the requested class to match exactly.
 * A requested Publisher is wrapped so it accepts only the event types the component declares it
 * publishes.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class RestrictedComponentContainer implements ComponentContainer {
    private final Set<Class<?>> directDependencies;
    private final Set<Class<?>> providerDependencies;
    private final Set<Class<?>> publishedEvents;
    private final ComponentContainer realContainer;

    /**
     * Rejects undeclared event types with IllegalArgumentException before anything reaches the
     * delegate.
     */
    static final class ScopedPublisher implements Publisher {
        private final Set<Class<?>> allowedEvents;
        private final Publisher delegate;

        public ScopedPublisher(Set<Class<?>> allowedEvents, Publisher delegate) {
            this.allowedEvents = allowedEvents;
            this.delegate = delegate;
        }

        @Override
        public void publish(Event<?> event) {
            if (!this.allowedEvents.contains(event.getType())) {
                throw new IllegalArgumentException(String.format("Attempting to publish an undeclared event %s.", event));
            }
            this.delegate.publish(event);
        }
    }

    RestrictedComponentContainer(Component<?> component, ComponentContainer componentContainer) {
        Set<Class<?>> directInterfaces = new HashSet<>();
        Set<Class<?>> providerInterfaces = new HashSet<>();
        // A dependency declared for direct injection allows only get, and any other kind only
        // getProvider: with direct A and provider B, both get(B) and getProvider(A) throw.
        for (Dependency dependency : component.getDependencies()) {
            if (dependency.isDirectInjection()) {
                directInterfaces.add(dependency.getInterface());
            } else {
                providerInterfaces.add(dependency.getInterface());
            }
        }
        // Components that publish events may ask for a Publisher.
        if (!component.getPublishedEvents().isEmpty()) {
            directInterfaces.add(Publisher.class);
        }
        this.directDependencies = Collections.unmodifiableSet(directInterfaces);
        this.providerDependencies = Collections.unmodifiableSet(providerInterfaces);
        this.publishedEvents = component.getPublishedEvents();
        this.realContainer = componentContainer;
    }

    @Override
    public final <T> T get(Class<T> cls) {
        if (!this.directDependencies.contains(cls)) {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", cls));
        }
        T instance = this.realContainer.get(cls);
        // Only a request for exactly Publisher.class is wrapped, and each such call builds a new
        // ScopedPublisher.
        return cls.equals(Publisher.class) ? (T) new ScopedPublisher(this.publishedEvents, (Publisher) instance) : instance;
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> cls) {
        if (this.providerDependencies.contains(cls)) {
            return this.realContainer.getProvider(cls);
        }
        throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", cls));
    }
}
