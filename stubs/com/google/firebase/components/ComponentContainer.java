// Stand-in for firebase-components' container, with the two lookups the project's
// RestrictedComponentContainer implements.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Provider<T> getProvider(Class<T> type);
}
