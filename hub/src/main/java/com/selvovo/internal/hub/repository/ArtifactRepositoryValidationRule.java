/*
 * Validates an ArtifactRepository by looking up the registered repository with the same handle and
 * passing it to the validation service. A ValidationException becomes a single
 * REPOSITORY_SETTINGS_INVALID error that carries the exception, its message and a context built
 * from the repository passed in. If validation passes, the result is an empty list. The error
 * types this rule reports as resolved are supplied by the injected RepositoryConnectionErrorTypes.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ArtifactRepositoryValidationService;
import com.selvovo.internal.hub.repository.error.RepositoryConnectionErrorTypes;
import com.selvovo.internal.hub.repository.error.RepositoryErrorType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositoryValidationRule extends ValidationRule<ArtifactRepository> {

	private final ArtifactRepositoryRegistry repositoryRegistry;
	private final ArtifactRepositoryValidationService validationService;
	private final HubContextService contextService;
	private final RepositoryConnectionErrorTypes repositoryConnectionErrorTypes;

	@Inject
	public ArtifactRepositoryValidationRule(ArtifactRepositoryRegistry repositoryRegistry,
											ArtifactRepositoryValidationService validationService,
											HubContextService contextService,
											RepositoryConnectionErrorTypes repositoryConnectionErrorTypes) {
		this.repositoryRegistry = repositoryRegistry;
		this.validationService = validationService;
		this.contextService = contextService;
		this.repositoryConnectionErrorTypes = repositoryConnectionErrorTypes;
	}

	@Override
	public List<ApplicationError> validate(ArtifactRepository artifactRepository) {
		checkNotNull(artifactRepository);

		try {
			// The registry's copy is validated, not the argument, so the repository must already
			// be registered under its handle; the argument is used only for the error context.
			validationService
					.validateRepository(repositoryRegistry.retrieve(artifactRepository.toHandle()));
		} catch (ValidationException e) {
			// Validation stops at the first exception, so at most one error is returned, and the
			// list cannot be modified.
			return ImmutableList.of(ApplicationError
					.builder(RepositoryErrorType.REPOSITORY_SETTINGS_INVALID)
					.causeContext(contextService.create(artifactRepository))
					.detailMessage(e.getMessage())
					.exception(e)
					.create());
		}

		// No exception means no errors; the empty list cannot be modified.
		return Collections.emptyList();
	}

	@Override
	public Set<ErrorType> getResolvedErrorTypes() {
		// The set comes entirely from RepositoryConnectionErrorTypes and is not derived from the
		// REPOSITORY_SETTINGS_INVALID type this rule emits.
		return repositoryConnectionErrorTypes.getErrorTypes();
	}
}
