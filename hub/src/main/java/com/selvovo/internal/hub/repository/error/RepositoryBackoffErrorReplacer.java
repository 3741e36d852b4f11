/*
 * Runs periodically to clear the API limit errors of repositories whose backoff has lapsed. run
 * walks the registry and keeps repositories that have no backoff in effect and still have an
 * API_LIMIT_EXCEEDED error in their cause context. For each one it asks the error service to
 * replace both the API limit errors and any past-backoff errors with one newly built
 * PAST_REPOSITORY_BACKOFF error.
 */
package com.selvovo.internal.hub.repository.error;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesCauseContext;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesErrorType;
import static com.selvovo.internal.hub.repository.error.RepositoryErrorType.API_LIMIT_EXCEEDED;
import static com.selvovo.internal.hub.repository.error.RepositoryErrorType.PAST_REPOSITORY_BACKOFF;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/*
 * Once a repository's backoff has lapsed, replaces its API limit errors
 * with an informational past-backoff error.
 */
@Component
class RepositoryBackoffErrorReplacer implements Runnable {

    private final ApplicationErrorService errorService;
    private final HubContextService contextService;
    private final ArtifactRepositoryRegistry repositoryRegistry;
    private final RepositoryBackoffService backoffService;

    @Inject
    RepositoryBackoffErrorReplacer(
            ApplicationErrorService errorService,
            HubContextService contextService,
            ArtifactRepositoryRegistry repositoryRegistry,
            RepositoryBackoffService backoffService) {
        this.errorService = checkNotNull(errorService);
        this.contextService = checkNotNull(contextService);
        this.repositoryRegistry = checkNotNull(repositoryRegistry);
        this.backoffService = checkNotNull(backoffService);
    }

    @Override
    public void run() {
        // A repository with no registered backoff also counts as lapsed, so its API limit errors
        // are replaced on the first run after they appear.
        repositoryRegistry.list().stream()
                .filter(this::hasBackoffLapsed)
                .filter(this::apiLimitExceededErrorsPresentForRepository)
                .forEach(this::replaceBackoffRelatedErrors);
    }

    private boolean hasBackoffLapsed(ArtifactRepository repository) {
        return !backoffService.isBackoffInEffect(repository.toHandle());
    }

    private boolean apiLimitExceededErrorsPresentForRepository(ArtifactRepository repository) {
        return errorService.listApplicationErrors().stream()
                .anyMatch(isApiLimitExceededErrorForRepository(repository));
    }

    private void replaceBackoffRelatedErrors(ArtifactRepository repository) {
        // Including PAST_REPOSITORY_BACKOFF in the replaced set keeps a single informational error
        // per repository when a later backoff lapses again.
        errorService.replaceApplicationErrors(
                isBackoffRelatedErrorForRepository(repository),
                ImmutableList.of(informationalBackoffError(repository)));
    }

    private ApplicationError informationalBackoffError(ArtifactRepository repository) {
        HubContext repositoryContext = contextService.create(repository);
        // The repository context serves as both cause and participant context, so the new error
        // matches the cause-context predicates used here on later runs.
        return ApplicationError.builder(PAST_REPOSITORY_BACKOFF)
                .causeContext(repositoryContext)
                .participantContext(repositoryContext)
                .create();
    }

    private Predicate<ApplicationError> isApiLimitExceededErrorForRepository(ArtifactRepository repository) {
        return matchesErrorType(API_LIMIT_EXCEEDED)
                .and(matchesCauseContext(contextService.create(repository)));
    }

    private Predicate<ApplicationError> isBackoffRelatedErrorForRepository(ArtifactRepository repository) {
        return matchesCauseContext(contextService.create(repository))
                .and(matchesErrorType(PAST_REPOSITORY_BACKOFF).or(matchesErrorType(API_LIMIT_EXCEEDED)));
    }

}
