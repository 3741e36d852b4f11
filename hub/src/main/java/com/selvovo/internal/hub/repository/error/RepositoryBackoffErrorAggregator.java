/*
 * Collapses duplicate API limit errors. For each registered repository it selects errors that have
 * the API_LIMIT_EXCEEDED type, a suspending or blocking impact and a cause context matching the
 * repository. It reports all of them except the most recently created as resolved. The newest
 * error per repository therefore remains, while the older ones are returned through resolvedErrors
 * as a single set across repositories.
 */
package com.selvovo.internal.hub.repository.error;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesCauseContext;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesErrorType;
import static com.selvovo.hub.error.ApplicationErrorPredicates.withImpact;
import static com.selvovo.hub.error.ErrorImpact.BLOCKS_SERVICES;
import static com.selvovo.hub.error.ErrorImpact.SUSPENDS_SERVICES;
import static com.selvovo.internal.hub.repository.error.RepositoryErrorType.API_LIMIT_EXCEEDED;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.toSet;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorResolver;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.Comparator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryBackoffErrorAggregator extends ApplicationErrorResolver {

	private final ApplicationErrorService errorService;
	private final HubContextService contextService;
	private final ArtifactRepositoryRegistry repositoryRegistry;

	@Inject
	RepositoryBackoffErrorAggregator(
			ApplicationErrorService errorService,
			HubContextService contextService,
			ArtifactRepositoryRegistry repositoryRegistry) {
		this.errorService = checkNotNull(errorService);
		this.contextService = checkNotNull(contextService);
		this.repositoryRegistry = checkNotNull(repositoryRegistry);
	}

	public Set<ApplicationError> resolvedErrors() {
		return repositoryRegistry.list().stream()
				.flatMap(this::errorsToResolveForRepository)
				.collect(toSet());
	}

	private Stream<ApplicationError> errorsToResolveForRepository(ArtifactRepository repository) {
		// Sorting newest first and skipping one keeps the newest error out of the result. With
		// errors created at t1 < t2 < t3 the order is t3, t2, t1, and t2 and t1 are returned; a
		// single matching error, or none, returns nothing. Errors with equal creation times keep
		// list order, so which one survives then depends on the order of the service's list.
		return errorService.listApplicationErrors().stream()
				.filter(isRepositoryBackoffErrorForRepository(repository))
				.sorted(reverseChronologicalCreationOrder())
				.skip(1);
	}

	private Predicate<ApplicationError> isRepositoryBackoffErrorForRepository(ArtifactRepository repository) {
		HubContext context = contextService.create(repository);
		return isRepositoryBackoff()
				.and(matchesCauseContext(context));
	}

	private Predicate<ApplicationError> isRepositoryBackoff() {
		return withImpact(SUSPENDS_SERVICES)
				.or(withImpact(BLOCKS_SERVICES))
				.and(matchesErrorType(API_LIMIT_EXCEEDED));
	}

	private Comparator<? super ApplicationError> reverseChronologicalCreationOrder() {
		// comparing requires getCreated to be non-null for every matching error.
		return comparing(ApplicationError::getCreated).reversed();
	}

}
