/*
 * Resolves a repository's service-suspending or service-blocking errors and its connection errors
 * once the validation service reports the repository as valid. Cause errors have either impact,
 * excluding errors from configuration migration and API limit errors, which the backoff classes in
 * this package handle. Participant errors are any of the configured connection error types, again
 * excluding configuration migration.
 */
package com.selvovo.internal.hub.repository.error;

import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesErrorType;
import static com.selvovo.hub.error.ApplicationErrorPredicates.withImpact;
import static com.selvovo.hub.error.ApplicationErrorPredicates.withSource;
import static com.selvovo.hub.error.ErrorImpact.BLOCKS_SERVICES;
import static com.selvovo.hub.error.ErrorImpact.SUSPENDS_SERVICES;
import static com.selvovo.hub.error.ErrorSource.CONFIGURATION_MIGRATION;
import static com.selvovo.internal.hub.repository.error.RepositoryErrorType.API_LIMIT_EXCEEDED;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ArtifactRepositoryValidationService;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositoryValidationApplicationErrorResolver extends AbstractArtifactRepositoryErrorResolver {

	private final ArtifactRepositoryValidationService repositoryValidationService;
	private final RepositoryConnectionErrorTypes repositoryConnectionErrorTypes;

	@Inject
	ArtifactRepositoryValidationApplicationErrorResolver(
			ApplicationErrorService errorService,
			HubContextService contextService,
			ArtifactRepositoryRegistry repositoryRegistry,
			ArtifactRepositoryValidationService repositoryValidationService,
			RepositoryConnectionErrorTypes repositoryConnectionErrorTypes) {
		super(errorService, contextService, repositoryRegistry);
		this.repositoryValidationService = repositoryValidationService;
		this.repositoryConnectionErrorTypes = repositoryConnectionErrorTypes;
	}

	@Override
	protected boolean shouldResolveErrors(ArtifactRepository repository) {
		return repositoryValidationService.isRepositoryValid(repository);
	}

	@Override
	protected Predicate<ApplicationError> causeErrorPredicate() {
		// Each chained call wraps the predicate built so far, so this groups as (suspends or
		// blocks) and not migration and not API limit.
		return withImpact(SUSPENDS_SERVICES)
				.or(withImpact(BLOCKS_SERVICES))
				.and(isNotFromConfigurationMigration())
				.and(matchesErrorType(API_LIMIT_EXCEEDED).negate());
	}

	@Override
	protected Predicate<ApplicationError> participantErrorPredicate() {
		// One matchesErrorType predicate per configured type is OR-ed together, starting from an
		// always-false identity. For types {A, B} the result is false or A or B. An empty type set
		// yields a predicate that matches nothing, so no participant errors are resolved.
		Predicate<ApplicationError> isConnectionError = repositoryConnectionErrorTypes.getErrorTypes().stream()
				.map(ApplicationErrorPredicates::matchesErrorType)
				.reduce(Predicates.alwaysFalse(), (a, b) -> a.or(b));
		return isConnectionError.and(isNotFromConfigurationMigration());
	}

	private Predicate<ApplicationError> isNotFromConfigurationMigration() {
		return withSource(CONFIGURATION_MIGRATION).negate();
	}

}
