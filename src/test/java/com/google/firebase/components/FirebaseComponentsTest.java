/*
 * Unit tests for the component layer's event bus and restricted container. They run with no
 * Android runtime and use a direct executor wherever timing does not matter. EventBus holds
 * published events until drainPendingEvents is called and delivers them after that. It delivers
 * only to subscribers of the event's exact class, each on the executor it subscribed with.
 * RestrictedComponentContainer passes a request to the wrapped container only if the component
 * declared that type in the matching mode. Undeclared requests are refused with
 * IllegalArgumentException, and so are published event types the component did not declare.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class FirebaseComponentsTest {

    @Test
    public void eventBusQueuesUntilDrainedThenDeliversToExactClassOnItsExecutor() {
        // The bus's own executor runs tasks in place.
        EventBus bus = new EventBus(Runnable::run);
        List<String> seen = new ArrayList<>();
        List<Runnable> onExecutor = new ArrayList<>();
        // This executor only collects tasks, so the String deliveries wait until the test runs
        // them.
        Executor queued = onExecutor::add;
        bus.subscribe(String.class, queued, event -> seen.add("s:" + event.getPayload()));
        bus.subscribe(Integer.class, Runnable::run, event -> seen.add("i:" + event.getPayload()));

        bus.publish(new Event<>(String.class, "a"));
        bus.publish(new Event<>(Integer.class, 1));
        bus.publish(new Event<>(String.class, "b"));
        // Before the first drain, every publish is queued, so nothing has been delivered.
        assertEquals(Collections.emptyList(), seen);

        // Draining delivers the queued events in publish order; the Integer handler runs at once,
        // while the two String deliveries are parked on the collecting executor.
        bus.drainPendingEvents();
        assertEquals(Arrays.asList("i:1"), seen);
        assertEquals(2, onExecutor.size());
        for (Runnable runnable : onExecutor) {
            runnable.run();
        }
        // Running the parked tasks in order appends a then b after the Integer event.
        assertEquals(Arrays.asList("i:1", "s:a", "s:b"), seen);

        // After the drain, publish delivers at once; the Long event has no subscriber and is
        // dropped without error.
        bus.publish(new Event<>(Integer.class, 2));
        bus.publish(new Event<>(Long.class, 3L));
        assertEquals(Arrays.asList("i:1", "s:a", "s:b", "i:2"), seen);
    }

    @Test
    public void eventBusResubscribedHandlerIsCalledOnce() {
        EventBus bus = new EventBus(Runnable::run);
        // Drained first, so the publish below is delivered directly instead of queued.
        bus.drainPendingEvents();
        List<Object> seen = new ArrayList<>();
        com.google.firebase.events.EventHandler<String> handler = event -> seen.add(event.getPayload());
        bus.subscribe(String.class, Runnable::run, handler);
        // Subscribing the same handler instance twice still yields a single call per event.
        bus.subscribe(String.class, Runnable::run, handler);
        bus.publish(new Event<>(String.class, "x"));
        assertEquals(Arrays.asList("x"), seen);
    }

    @Test
    public void restrictedContainerGivesOnlyDeclaredDependencies() {
        EventBus bus = new EventBus(Runnable::run);
        bus.drainPendingEvents();
        Provider<Integer> numberProvider = () -> 7;
        // The wrapped container returns the bus for Publisher and "text" for any other get, and
        // numberProvider for any getProvider; only the restricted wrapper decides what is allowed.
        ComponentContainer real = new ComponentContainer() {
            @Override
            public <T> T get(Class<T> type) {
                return type == Publisher.class ? type.cast(bus) : type.cast("text");
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> Provider<T> getProvider(Class<T> type) {
                return (Provider<T>) numberProvider;
            }
        };
        // String is declared with true and Integer with false; the checks below show that String
        // is allowed only through get and Integer only through getProvider. Long is the one event
        // type the component may publish.
        Component<Object> component = new Component<>(
                new HashSet<>(Arrays.asList(new Dependency(String.class, true), new Dependency(Integer.class, false))),
                new HashSet<>(Arrays.<Class<?>>asList(Long.class)));
        RestrictedComponentContainer container = new RestrictedComponentContainer(component, real);

        assertEquals("text", container.get(String.class));
        assertSame(numberProvider, container.getProvider(Integer.class));
        expectRefused(() -> container.get(Integer.class));
        expectRefused(() -> container.getProvider(String.class));
        // Double is not declared at all.
        expectRefused(() -> container.get(Double.class));

        List<Object> seen = new ArrayList<>();
        bus.subscribe(Long.class, Runnable::run, event -> seen.add(event.getPayload()));
        // The Publisher obtained through the container forwards declared event types (Long) to the
        // bus and refuses others.
        Publisher publisher = container.get(Publisher.class);
        publisher.publish(new Event<>(Long.class, 5L));
        assertEquals(Arrays.<Object>asList(5L), seen);
        expectRefused(() -> publisher.publish(new Event<>(String.class, "undeclared")));
    }

    /**
     * Passes only if the call throws IllegalArgumentException; if it returns, the test fails, and
     * any other exception propagates and fails it too.
     */
    private static void expectRefused(Runnable call) {
        try {
            call.run();
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            // refused as declared
        }
    }
}
