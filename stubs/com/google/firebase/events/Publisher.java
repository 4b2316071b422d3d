// Stand-in for firebase-common's publisher: hands an event on to its subscribers.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
