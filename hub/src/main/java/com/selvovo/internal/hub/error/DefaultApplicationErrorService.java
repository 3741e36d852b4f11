/*
 * Keeps the application's error list. Errors are decorated, written to a storage service and
 * mirrored in an in-memory cache that is loaded lazily from storage. Listeners hear of each
 * created error after the lock is released. A size limit applies on insert: beyond it, a new error
 * either replaces the oldest removable one or is discarded, while errors from a few sources or
 * carrying a java.lang.Error are always stored. Every read and write of the cache happens under
 * one lock object, and a NotFoundException from storage drops the cache so the next access reloads
 * it.
 */
package com.selvovo.internal.hub.error;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorDuplicatePredicate;
import com.selvovo.hub.error.ApplicationErrorListener;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ApplicationErrorStorageService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultApplicationErrorService implements ApplicationErrorService {

    // When an error is stored beyond this limit (unless it is always accepted), the oldest error that neither
    // blocks nor suspends services is removed to make room for it.
    private static final int MAX_ERRORS = 5000;

    // Storage is truncated to this many errors when the cached errors are loaded.
    private static final int MAX_ERRORS_ALLOWED_IN_STORAGE = MAX_ERRORS + 500;

    private final List<ErrorSource> alwaysAcceptErrorsFromSources;
    private final ApplicationErrorStorageService errorStorageService;
    private final Set<ApplicationErrorListener> errorListeners;
    private final Set<ErrorTypeProvider> errorTypeProviders;
    private final ApplicationErrorDecorator errorDecorator;
    private final int maxErrors;
    private final Object errorsLock;

    private final Logger logger;
    private final AtomicBoolean isOverMaxErrors;
    // Stored errors sorted by creation time; reloaded from storage when null.
    @Nullable
    private List<ApplicationError> cachedErrors;

    @Inject
    public DefaultApplicationErrorService(ApplicationErrorStorageService errorStorageService,
            Set<ApplicationErrorListener> errorListeners, Set<ErrorTypeProvider> errorTypeProviders,
            ApplicationErrorDecorator applicationErrorDecorator) {
        this(errorStorageService, errorListeners, errorTypeProviders, applicationErrorDecorator,
                new ErrorTypePoviderVerifier(), MAX_ERRORS);
    }

    DefaultApplicationErrorService(ApplicationErrorStorageService errorStorageService,
            Set<ApplicationErrorListener> errorListeners, Set<ErrorTypeProvider> errorTypeProviders,
            ApplicationErrorDecorator errorDecorator, ErrorTypePoviderVerifier verifier, int maxErrors) {
        // Errors from these sources are stored even beyond the limit and are never picked for
        // removal to make room.
        this.alwaysAcceptErrorsFromSources = Lists.newArrayList(ErrorSource.VALIDATION_RULE,
                ErrorSource.CONFIGURATION_MIGRATION, ErrorSource.DATABASE_MIGRATION);
        this.isOverMaxErrors = new AtomicBoolean();
        this.logger = LoggerFactory.getLogger(ApplicationErrorService.class);
        this.errorsLock = new Object();
        this.errorStorageService = Preconditions.checkNotNull(errorStorageService);
        this.errorListeners = ImmutableSet.copyOf(Preconditions.checkNotNull(errorListeners));
        this.errorTypeProviders = ImmutableSet.copyOf(Preconditions.checkNotNull(errorTypeProviders));
        this.errorDecorator = Preconditions.checkNotNull(errorDecorator);

        // A zero or negative limit is rejected with IllegalArgumentException.
        Preconditions.checkArgument(maxErrors > 0, "maxErrors must be greater than zero");
        this.maxErrors = maxErrors;

        Preconditions.checkNotNull(verifier).verify(errorTypeProviders);
    }

    @Override
    public ApplicationError createApplicationError(ApplicationError error) {
        Preconditions.checkNotNull(error, "Must provide a error");

        ApplicationError decoratedError = errorDecorator.decorate(error);

        // The returned error still holds its exception, while the copy kept in the cache does not.
        notifyApplicationErrorsCreated(addApplicationErrors(Collections.singletonList(decoratedError)));
        return decoratedError;
    }

    /**
     * Returns every decorated input, whether it was stored or discarded, for notification.
     */
    private List<ApplicationError> addApplicationErrors(List<ApplicationError> newErrors) {
        // @formatter:off
        List<ApplicationError> decoratedErrors = newErrors.stream()
                .map(errorDecorator::decorate)
                .collect(Collectors.toList());

        synchronized (errorsLock) {
            // Each new error is stored or rejected in order; the result collects the errors
            // removed to make room and any new error that was itself discarded.
            List<ApplicationError> removedErrors = decoratedErrors.stream()
                    .map(this::createAndGetReplacedError)
                    .flatMap(Optional::stream)
                    .collect(Collectors.toList());

            if (!removedErrors.isEmpty()) {
                // getAndSet lets only the first overflow while the flag is clear log the warning.
                if (!isOverMaxErrors.getAndSet(true)) {
                    logger.warn("The maximum number of allowable errors has been reached.");
                }
                removedErrors.forEach(this::logErrorRemovedDueToErrorLimit);
            }
        }
        // @formatter:on

        return decoratedErrors;
    }

    /**
     * Picks one of three outcomes. E.g. take a limit of 5000 with 5000 errors cached and a new
     * error without a java.lang.Error whose source is neither always accepted nor persistence
     * migration. The oldest cached error that is neither always accepted nor blocking or
     * suspending services is removed, and the new error is stored; if no such error exists, the
     * new error is returned as discarded.
     */
    private Optional<ApplicationError> createAndGetReplacedError(ApplicationError newError) {
        if (errors().size() < maxErrors || acceptBeyondMaxErrorLimit(newError)) {
            storeErrorRemovingDuplicates(newError);
            return Optional.empty();
        } else if (isPersistenceMigrationError(newError)) {
            // A persistence migration error displaces the oldest error of its own source, but is
            // stored even when none exists, so the count can exceed the limit.
            Optional<ApplicationError> removed = removeOldestErrorIfPresent(
                    ApplicationErrorPredicates.withSource(ErrorSource.PERSISTENCE_MIGRATION));
            storeErrorRemovingDuplicates(newError);
            return removed;
        } else {
            Optional<ApplicationError> removed = removeOldestErrorIfPresent(this::isNonBlockingGenericError);
            if (removed.isPresent()) {
                storeErrorRemovingDuplicates(newError);
                return removed;
            } else {
                return Optional.of(newError);
            }
        }
    }

    /**
     * Only errors passing this test may be dropped to make room for an ordinary new error.
     */
    private boolean isNonBlockingGenericError(ApplicationError error) {
        return !isAlwaysAcceptError(error)
                && !ApplicationErrorPredicates.withImpact(ErrorImpact.BLOCKS_SERVICES)
                        .or(ApplicationErrorPredicates.withImpact(ErrorImpact.SUSPENDS_SERVICES)).test(error);
    }

    private Optional<ApplicationError> removeOldestErrorIfPresent(Predicate<ApplicationError> predicate) {
        Optional<ApplicationError> oldest = getOldestError(predicate);
        oldest.ifPresent(e -> removeErrorFromStorage(errors(), e));
        return oldest;
    }

    private Optional<ApplicationError> getOldestError(Predicate<ApplicationError> predicate) {
        // Sorts the matching errors by creation time and takes the first, so the order of the
        // cache does not matter here.
        return errors().stream().filter(predicate).sorted(ApplicationErrorOrdering.byCreatedAscending()).findFirst();
    }

    private void logErrorRemovedDueToErrorLimit(ApplicationError error) {
        logger.trace("Error \"{}\" has been discarded due to the maximum error limit.", error);
    }

    private boolean acceptBeyondMaxErrorLimit(ApplicationError newError) {
        // Errors backed by a java.lang.Error, such as OutOfMemoryError, are kept regardless of the
        // limit.
        return isAlwaysAcceptError(newError) || newError.getException() instanceof Error;
    }

    private boolean isAlwaysAcceptError(ApplicationError error) {
        return alwaysAcceptErrorsFromSources.contains(error.getSource());
    }

    private boolean isPersistenceMigrationError(ApplicationError newError) {
        return ApplicationErrorPredicates.withSource(ErrorSource.PERSISTENCE_MIGRATION).test(newError);
    }

    private void storeErrorRemovingDuplicates(ApplicationError newError) {
        // Removing duplicates first means a repeated error replaces its older matches instead of
        // adding to the count.
        removeDuplicates(newError);
        storeError(newError);
    }

    private void removeDuplicates(ApplicationError newError) {
        Set<ApplicationError> duplicates = errors().stream()
                .filter(new ApplicationErrorDuplicatePredicate(newError))
                .collect(Collectors.toSet());

        runAndClearCacheOnNotFoundException(() -> {
            errorStorageService.remove(duplicates);
            errors().removeAll(duplicates);
        });
    }

    private void storeError(ApplicationError newError) {
        errorStorageService.create(newError);
        // The cache keeps a copy without the exception, so errors read back through this service
        // no longer carry it.
        errors().add(removeExceptionFromApplicationError(newError));
    }

    private ApplicationError removeExceptionFromApplicationError(ApplicationError newError) {
        return newError.copy().exception(null).create();
    }

    @Override
    public void removeApplicationError(String errorId) {
        synchronized (errorsLock) {
            try {
                // A missing id in the cache and a NotFoundException from storage both end silently
                // in the catch below; the latter also drops the cache.
                removeErrorFromStorage(errors(), retrieveApplicationError(errorId));
            } catch (NotFoundException e) {
                // The error is already gone. it's ok.
            }
            unsetOverMaxErrorsFlagIfBelowThreshold();
        }
    }

    @Override
    public ApplicationError retrieveApplicationError(String errorId) throws NotFoundException {
        Preconditions.checkNotNull(errorId, "Must provide a errorId");
        ApplicationError e;
        synchronized (errorsLock) {
            // Scans the cache linearly by id and returns the first match.
            e = errors().stream().filter(e1 -> e1.getId().equals(errorId)).findFirst()
                    .orElseThrow(() -> new NotFoundException(MessageFormat.format("Error with id {0} not found",
                            errorId)));
        }
        return e;
    }

    @Override
    public void removeApplicationErrors(Predicate<ApplicationError> predicate) {
        Preconditions.checkNotNull(predicate, "Must provide a predicate");
        synchronized (errorsLock) {
            removeMatchingErrors(predicate);
            unsetOverMaxErrorsFlagIfBelowThreshold();
        }
    }

    @Override
    public void replaceApplicationErrors(Predicate<ApplicationError> removePredicate,
            List<ApplicationError> newErrors) {
        Preconditions.checkNotNull(removePredicate, "Must provide a removePredicate");
        Preconditions.checkNotNull(newErrors, "Must provide newErrors");
        List<ApplicationError> notificationErrors;
        synchronized (errorsLock) {
            // The lock is reentrant, so removal and insertion run as one step, with no other
            // change to the errors between them.
            removeApplicationErrors(removePredicate);
            notificationErrors = addApplicationErrors(newErrors);
        }
        // Listeners are notified outside the lock, after the whole change is complete.
        notifyApplicationErrorsCreated(notificationErrors);
    }

    @Override
    public List<ApplicationError> listApplicationErrors() {
        synchronized (errorsLock) {
            // Returns a snapshot that later changes to the cache do not affect.
            return ImmutableList.copyOf(errors());
        }
    }

    @Override
    public Set<ErrorType> getApplicationErrorTypes() {
        // Does not touch the cache, so it takes no lock.
        return errorTypeProviders.stream().flatMap(p -> p.getErrorTypes().stream())
                .collect(ImmutableSet.toImmutableSet());
    }

    private void removeErrorFromStorage(List<ApplicationError> errors, ApplicationError error) {
        runAndClearCacheOnNotFoundException(() -> {
            errorStorageService.remove(error);
            errors.remove(error);
        });
    }

    private void notifyApplicationErrorsCreated(List<ApplicationError> errors) {
        for (ApplicationError error : errors) {
            for (ApplicationErrorListener listener : errorListeners) {
                listener.applicationErrorCreated(error);
            }
        }
    }

    /**
     * NotFoundException must be unchecked to escape the Runnable. Storage is changed before the
     * cache, and dropping the cache makes the next errors() call reload it from storage.
     */
    private void runAndClearCacheOnNotFoundException(Runnable runnable) {
        try {
            runnable.run();
        } catch (NotFoundException e) {
            cachedErrors = null;
            throw e;
        }
    }

    private List<ApplicationError> errors() {
        if (cachedErrors == null) {
            errorStorageService.truncate(MAX_ERRORS_ALLOWED_IN_STORAGE);
            // Collected into an ArrayList because the store, remove and duplicate paths change the
            // cache in place.
            cachedErrors = errorStorageService.list().stream()
                    .sorted(Comparator.comparing(ApplicationError::getCreated))
                    .collect(Collectors.toCollection(ArrayList::new));
        }
        return Preconditions.checkNotNull(cachedErrors);
    }

    private void removeMatchingErrors(Predicate<ApplicationError> predicate) {
        // Matching errors are collected first, so the cache is not changed while it is being
        // streamed.
        Set<ApplicationError> errorsToRemove = errors().stream().filter(predicate).collect(Collectors.toSet());

        runAndClearCacheOnNotFoundException(() -> {
            errorStorageService.remove(errorsToRemove);
            errors().removeAll(errorsToRemove);
        });
    }

    private void unsetOverMaxErrorsFlagIfBelowThreshold() {
        // Clears the flag once the count falls below the limit, so the next overflow logs the
        // warning again.
        if (errors().size() < maxErrors && isOverMaxErrors.get()) {
            isOverMaxErrors.set(false);
        }
    }

    /**
     * Exposes the configured limit, which differs from the default when the package-private
     * constructor passes another value.
     */
    int getMaxErrors() {
        return maxErrors;
    }
}
