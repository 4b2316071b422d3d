/*
 * Delivers events to handlers registered for the exact event class, each handler running on the
 * executor it subscribed with. Events published before drainPendingEvents are held in a queue; the
 * drain replays them once, and from then on publish dispatches straight away.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Executor executor;
    // Events published before draining are queued; null once the queue has been drained.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap<>();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    /**
     * Returns the live entry set of the concurrent map, so the loop in publish runs outside the
     * lock and tolerates subscribes made at the same time.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        Map<EventHandler<Object>, Executor> map = this.subscribers.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    final void drainPendingEvents() {
        Queue<Event<?>> queue;
        // The queue is taken and replaced by null under the lock, so a second drain finds nothing
        // and the replayed publish calls below dispatch directly instead of queueing again. A
        // publish from another thread after this point can be dispatched before older queued
        // events.
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry entry : getSubscribers(event)) {
            ((Executor) entry.getValue()).execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribers.containsKey(cls)) {
            this.subscribers.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.subscribers.get(cls)).put(eventHandler, executor);
    }
}
