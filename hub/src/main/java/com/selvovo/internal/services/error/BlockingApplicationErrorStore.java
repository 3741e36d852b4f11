/*
 * Keeps an in-memory list of application errors whose impact is BLOCKS_SERVICES or
 * SUSPENDS_SERVICES, so that processing can be refused for contexts they affect. A created error
 * is added after any duplicate of it is removed, and resolved errors are removed through the
 * resolver listener. Each processing initialize event empties the list and registers the store
 * with the resolver service. canProcess reports whether no held error matches a given HubContext.
 */
package com.selvovo.internal.services.error;

import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesCauseContext;
import static com.selvovo.hub.error.ApplicationErrorPredicates.withImpact;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorDuplicatePredicate;
import com.selvovo.hub.error.ApplicationErrorListener;
import com.selvovo.hub.error.ApplicationErrorResolverListener;
import com.selvovo.hub.error.ApplicationErrorResolverService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleInitializeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.springframework.stereotype.Component;

/**
 * Internal component that tracks blocking and suspending errors
 */
@Component
public class BlockingApplicationErrorStore implements ApplicationErrorResolverListener, ApplicationErrorListener,
        ProcessingLifecycleListener<ProcessingLifecycleInitializeEvent> {
    private final ApplicationErrorResolverService errorResolverService;
    private final List<ApplicationError> blockingApplicationErrors = Collections
            .synchronizedList(new ArrayList<ApplicationError>());

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleInitializeEvent event) {
        // Registration happens on the initialize event, so resolved-error callbacks arrive only
        // after the first initialize event.
        errorResolverService.addErrorResolverListener(this);

        blockingApplicationErrors.clear();
    }

    @Override
    public void applicationErrorCreated(ApplicationError error) {
        if (isBlockingOrSuspendingError().test(error)) {
            // Locking the list turns duplicate removal and the add into a single step, so
            // canProcess never sees both copies or neither.
            synchronized (blockingApplicationErrors) {
                removeDuplicates(error);
                blockingApplicationErrors.add(error);
            }
        }
    }

    private void removeDuplicates(ApplicationError error) {
        blockingApplicationErrors.removeIf(new ApplicationErrorDuplicatePredicate(error));
    }

    @Override
    public void errorsResolved(List<ApplicationError> errors) {
        blockingApplicationErrors.removeIf(matchesAnyError(errors));
    }

    private Predicate<ApplicationError> matchesAnyError(List<ApplicationError> errors) {
        // Starts from an always-false predicate and ORs in one duplicate check per resolved error,
        // so an empty list removes nothing.
        return errors.stream()
                .map(ApplicationErrorDuplicatePredicate::new)
                .map(x -> (Predicate<ApplicationError>) x)
                .reduce((ApplicationError x) -> false, Predicate::or);
    }

    public boolean canProcess(HubContext context) {
        synchronized (blockingApplicationErrors) {
            // Streaming a synchronized list is not locked by the list itself, so this block guards
            // the iteration.
            return !blockingApplicationErrors.stream().anyMatch(matchesCauseContext(context));
        }
    }

    private Predicate<ApplicationError> isBlockingOrSuspendingError() {
        return withImpact(ErrorImpact.BLOCKS_SERVICES).or(withImpact(ErrorImpact.SUSPENDS_SERVICES));
    }

    int getBlockingApplicationErrorsSize() {
        return blockingApplicationErrors.size();
    }

    public BlockingApplicationErrorStore(ApplicationErrorResolverService errorResolverService) {
        this.errorResolverService = errorResolverService;
    }
}
