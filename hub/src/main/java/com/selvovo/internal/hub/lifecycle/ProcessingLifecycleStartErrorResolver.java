/*
 * Resolves restart-longer-than-expected errors that were raised before the most recent processing
 * start. Each start event stores the current time. resolvedErrors then reports every error of that
 * type created before that time, or nothing if no start event has been seen.
 */
package com.selvovo.internal.hub.lifecycle;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorResolver;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;

import java.util.Date;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ProcessingLifecycleStartErrorResolver extends ApplicationErrorResolver
        implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {

    private final ApplicationErrorService applicationErrorService;
    /**
     * Null until the first start event. Each later start overwrites it with the newer time.
     */
    private final AtomicReference<Date> lifecycleStartDate = new AtomicReference<Date>();

    @Inject
    ProcessingLifecycleStartErrorResolver(ApplicationErrorService applicationErrorService) {
        this.applicationErrorService = applicationErrorService;
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
        lifecycleStartDate.set(newDate());
    }

    @Override
    public Set<ApplicationError> resolvedErrors() {
        // Before any start event the Optional is empty, and an empty immutable set is returned.
        return Optional.ofNullable(lifecycleStartDate.get()).map(this::getErrorsToResolve).orElseGet(ImmutableSet::of);
    }

    Date newDate() {
        // The only source of the start timestamp. It is package-private and non-final, so a
        // subclass in this package can override it.
        return new Date();
    }

    private ImmutableSet<ApplicationError> getErrorsToResolve(Date lifecycleStartDate) {
        // With a start stored at 200 ms, an error of this type created at 100 ms is returned and
        // one created at 250 ms is not. One created at exactly 200 ms is also not returned, since
        // before is strict.
        return applicationErrorService.listApplicationErrors().stream()
                .filter(ApplicationErrorPredicates
                        .matchesErrorType(LifecycleErrorType.SERVICES_RESTART_LONGER_THAN_EXPECTED))
                .filter(e -> e.getCreated().before(lifecycleStartDate)).collect(ImmutableSet.toImmutableSet());
    }

}
