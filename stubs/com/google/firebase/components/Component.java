// Stand-in for firebase-components' component declaration: what it depends on and which event
// classes it publishes.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Component<T> {
    private final Set<Dependency> dependencies;
    private final Set<Class<?>> publishedEvents;

    public Component(Set<Dependency> dependencies, Set<Class<?>> publishedEvents) {
        this.dependencies = Collections.unmodifiableSet(new HashSet<>(dependencies));
        this.publishedEvents = Collections.unmodifiableSet(new HashSet<>(publishedEvents));
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public Set<Class<?>> getPublishedEvents() {
        return publishedEvents;
    }
}
