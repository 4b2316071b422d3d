// Stand-in for firebase-components' dependency declaration: the interface a component needs, and
// whether it is injected directly or through a Provider.
package com.google.firebase.components;

public final class Dependency {
    private final Class<?> anInterface;
    private final boolean directInjection;

    public Dependency(Class<?> anInterface, boolean directInjection) {
        this.anInterface = anInterface;
        this.directInjection = directInjection;
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isDirectInjection() {
        return directInjection;
    }
}
