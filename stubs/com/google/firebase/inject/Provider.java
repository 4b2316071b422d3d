// Stand-in for firebase-common's lazy provider of a dependency.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
