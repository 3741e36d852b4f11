/*
 * Runs every registered error resolver through the hub executor and removes each resolver's
 * resolved errors from the error service. The combined list of resolved errors goes to registered
 * listeners when it is not empty. Listeners are kept in a copy-on-write list, so notification
 * iterates without locking while registration is serialized.
 */
package com.selvovo.internal.hub.error;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorResolver;
import com.selvovo.hub.error.ApplicationErrorResolverListener;
import com.selvovo.hub.error.ApplicationErrorResolverService;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A basic implementation of an application error resolver service. Invokes
 * {@link ApplicationErrorResolver#resolvedErrors()} on each {@link ApplicationErrorResolver application error
 * resolver}, and removes resolved errors through the {@link ApplicationErrorService}.
 */
@Component
@RefreshOnProcessingRestart
class DefaultApplicationErrorResolverService implements ApplicationErrorResolverService {

    private final List<ApplicationErrorResolverListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<ApplicationErrorResolver> errorResolvers;
    private final ApplicationErrorService errorService;
    private final HubExecutor hubExecutor;

    @Inject
    DefaultApplicationErrorResolverService(ApplicationErrorService errorService,
            Set<ApplicationErrorResolver> errorResolvers, HubExecutor hubExecutor) {
        this.errorService = Preconditions.checkNotNull(errorService);
        this.errorResolvers = Preconditions.checkNotNull(errorResolvers);
        this.hubExecutor = Preconditions.checkNotNull(hubExecutor);
    }

    @Override
    public void addErrorResolverListener(ApplicationErrorResolverListener listener) {
        synchronized (listeners) {
            // The contains check and the add happen under one lock, so the same listener cannot be
            // registered twice; a repeat fails with IllegalArgumentException.
            Preconditions.checkArgument(!listeners.contains(listener), "Cannot add listener more than once.");
            listeners.add(listener);
        }
    }

    void notifyListeners(List<ApplicationError> errors) {
        for (ApplicationErrorResolverListener listener : listeners) {
            listener.errorsResolved(errors);
        }
    }

    @Override
    public void resolveErrors() {
        List<ApplicationError> allResolvedErrors = new ArrayList<>();
        for (ApplicationErrorResolver errorResolver : errorResolvers) {
            // Each resolver's work is handed to the hub executor as a task that appends its
            // resolved errors to the shared list checked below.
            hubExecutor.execute(() -> allResolvedErrors.addAll(resolveErrors(errorResolver)));
        }
        if (!allResolvedErrors.isEmpty()) {
            notifyListeners(allResolvedErrors);
        }
    }

    private Set<ApplicationError> resolveErrors(ApplicationErrorResolver errorResolver) {
        Set<ApplicationError> resolvedErrors = errorResolver.resolvedErrors();
        // An empty resolved set skips the call to the error service; otherwise every stored error
        // contained in the set is removed.
        if (!resolvedErrors.isEmpty()) {
            errorService.removeApplicationErrors(e -> {
                return resolvedErrors.contains(e);
            });
        }
        // The whole resolved set is returned for notification, including errors that were no
        // longer stored.
        return resolvedErrors;
    }

}
