// Stand-in for firebase-common's event handler: called with each event it subscribed to.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
