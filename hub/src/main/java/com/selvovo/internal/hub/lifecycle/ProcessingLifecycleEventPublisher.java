/*
 * Delivers processing lifecycle events to the injected listeners whose declared event type fits.
 * On each publish, it finds every listener's event type by reflecting over the generic interfaces
 * in its class hierarchy. It keeps the listeners whose type is assignable from the event's class
 * and hands each one the event through the hub executor, in list order. Delivery ends early when
 * publishEvent reports a rejection.
 */
package com.selvovo.internal.hub.lifecycle;

import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleEvent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class ProcessingLifecycleEventPublisher {

    private final HubExecutor executor;
    /**
     * Holds listeners for every event type. getLifecycleListeners casts the wildcard away so that
     * one predicate can filter them all.
     */
    private final List<ProcessingLifecycleListener<?>> listeners;

    public ProcessingLifecycleEventPublisher(List<ProcessingLifecycleListener<?>> listeners, HubExecutor executor) {
        this.listeners = listeners;
        this.executor = executor;
    }

    /**
     * Publish an event to relevant interested listeners.
     * 
     * @param event
     *            not null
     */
    public void publish(ProcessingLifecycleEvent event) {
        // Type matching is recomputed on each publish. A listener declared for a supertype, such
        // as ProcessingLifecycleEvent itself, receives every event.
        List<ProcessingLifecycleListener<ProcessingLifecycleEvent>> listeners = getLifecycleListeners().stream()
                .filter(ofEventType(event)).collect(Collectors.toList());
        for (ProcessingLifecycleListener<ProcessingLifecycleEvent> listener : listeners) {
            // Once a listener is reported as rejected, the remaining listeners get nothing for
            // this event.
            if (!publishEvent(event, listener)) {
                break;
            }
        }
    }

    private boolean publishEvent(ProcessingLifecycleEvent event,
            ProcessingLifecycleListener<ProcessingLifecycleEvent> listener) {
        // The flag is read after execute returns. Only a RejectedExecutionException thrown by the
        // listener sets it, and other exceptions are not caught here.
        AtomicBoolean rejected = new AtomicBoolean();
        executor.execute(() -> {
            try {
                listener.onProcessingLifecycleEvent(event);
            } catch (RejectedExecutionException e) {
                rejected.set(true);
            }
        });
        return !rejected.get();
    }

    @SuppressWarnings("unchecked")
    private List<ProcessingLifecycleListener<ProcessingLifecycleEvent>> getLifecycleListeners() {
        // This is an unchecked cast only. The real event type is checked later by ofEventType.
        return listeners.stream().map(listener -> (ProcessingLifecycleListener<ProcessingLifecycleEvent>) listener)
                .collect(Collectors.toList());
    }

    private Predicate<ProcessingLifecycleListener<ProcessingLifecycleEvent>> ofEventType(
            ProcessingLifecycleEvent event) {
        // A listener implementing ProcessingLifecycleListener<ProcessingLifecyclePrepareStopEvent>
        // resolves to that event class and matches only it and its subclasses.
        return listener -> determineEventType(listener).isAssignableFrom(event.getClass());
    }

    private Class<ProcessingLifecycleEvent> determineEventType(ProcessingLifecycleListener<?> listener) {
        Class<?> type = listener.getClass();
        // Walks from the listener's runtime class up through its superclasses, so a subclass of a
        // listener still resolves. Only the interfaces each class declares directly are examined.
        while (type != Object.class) {
            Type[] genericInterfaces = type.getGenericInterfaces();
            @SuppressWarnings("unchecked")
            Optional<Class<ProcessingLifecycleEvent>> found = Arrays.stream(genericInterfaces)
                    .filter(ParameterizedType.class::isInstance) //
                    .map(ParameterizedType.class::cast) //
                    .filter(pt -> pt.getRawType() == ProcessingLifecycleListener.class) //
                    .map(pt -> pt.getActualTypeArguments()[0]) //
                    .map(t -> (Class<ProcessingLifecycleEvent>) t).findFirst();
            if (found.isPresent()) {
                return found.get();
            }
            type = type.getSuperclass();
        }
        // Reached when no class in the chain directly implements ProcessingLifecycleListener with
        // a type argument, as with a raw implementation. publish then throws for every event.
        throw new IllegalStateException("Event type could not be determined.");
    }
}
