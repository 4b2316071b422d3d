// Stand-in for firebase-common's subscriber, with the one subscribe form the project's EventBus
// implements.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
