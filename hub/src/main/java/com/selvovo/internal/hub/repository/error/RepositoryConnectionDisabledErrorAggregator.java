/*
 * Folds the application errors for disabled repository connections into one error per currently
 * disabled repository. run builds the expected message for each disabled repository and removes
 * every existing error of the connection-disabled type. It groups the removed errors by the first
 * expected message their text contains, then creates one merged error per group. Errors that match
 * no disabled repository are removed and not recreated.
 */
package com.selvovo.internal.hub.repository.error;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Removes all existing RepositoryConnectionDisabledException application-errors
 * and then create a new aggregated one by generating an
 * application-errors for each RepositoryConnectionDisabledException
 */
@Component
class RepositoryConnectionDisabledErrorAggregator implements Runnable {

	private final ApplicationErrorService errorService;

	private final ArtifactRepositoryRegistry repositoryRegistry;

	private final RepositorySettingsService repositorySettingsService;

	private final LabelProvider labelProvider;

	@Inject
	RepositoryConnectionDisabledErrorAggregator(ApplicationErrorService errorService,
			ArtifactRepositoryRegistry repositoryRegistry, RepositorySettingsService repositorySettingsService,
			LabelProvider labelProvider) {
		this.errorService = errorService;
		this.repositoryRegistry = repositoryRegistry;
		this.repositorySettingsService = repositorySettingsService;
		this.labelProvider = labelProvider;
	}

	@Override
	public void run() {
		// Built fresh on each run from the registry, so a repository that has been enabled again
		// no longer yields a group.
		List<String> errorMessages = getRepositoryConnectionDisabledErrorMessages();
		// Keyed by expected message; because this is a hash multimap, equal errors under one key
		// are stored once.
		Multimap<String, ApplicationError> errors = HashMultimap.create();

		errorService.listApplicationErrors().stream()
				.filter(ApplicationErrorPredicates.matchesErrorType(RepositoryErrorType.REPOSITORY_CONNECTION_DISABLED)).forEach(
						applicationError -> {
							// Every error of the type is removed, whether or not any expected
							// message matches it.
							errorService.removeApplicationError(applicationError.getId());
							// aggregate
							errorMessages.stream()
									.filter(message -> applicationError.getMessage().contains(message))
									.findFirst()
									.ifPresent(errorMessage -> {
										// With repositories A and B both disabled, an error whose
										// text contains A's message is filed under A's key only,
										// because findFirst takes the first match in registry
										// order.
										errors.put(errorMessage, applicationError);
									});
						});

		// create aggregated errors
		errors.asMap().entrySet().forEach(e -> {
			// Each entry holds at least one error, which aggregateErrors relies on when it takes
			// the first element.
			errorService.createApplicationError(aggregateErrors(e.getKey(), e.getValue()));
		});
	}

	private List<String> getRepositoryConnectionDisabledErrorMessages() {
		return repositoryRegistry.list().stream()
				.filter(r -> !repositorySettingsService.isRepositoryEnabled(r.toHandle()))
				.map(this::getRepositoryConnectionDisabledMessage)
				.collect(Collectors.toList());
	}

	/**
	 * Builds the exception from the repository and its label and reads its message; errors are
	 * then matched by containing this text.
	 */
	private String getRepositoryConnectionDisabledMessage(ArtifactRepository repository) {
		String repositoryLabel = labelProvider.getLabel(repository);
		return new RepositoryConnectionDisabledException(repository, repositoryLabel).getMessage();
	}

	private ApplicationError aggregateErrors(String message, Collection<ApplicationError> errors) {
		// The newest error by creation time is the template. It is copied and given the shared
		// message as its detail, impact UNKNOWN, and the union of the cause and participant
		// element handles from all grouped errors.
		return errors.stream().sorted(Comparator.comparing(ApplicationError::getCreated, Collections.reverseOrder()))
				.iterator().next()
				.copy()
				.detailMessage(message)
				.impact(ErrorImpact.UNKNOWN)
				.causeContext(HubContext.create(extractElementHandles(errors, ApplicationError::getCauseContext)))
				.participantContext(
						HubContext.create(extractElementHandles(errors, ApplicationError::getParticipantContext)))
				.create();
	}

	/**
	 * Flattens the selected context's handles from every error into a set, so a handle named by
	 * several errors appears once.
	 */
	private Set<ElementHandle> extractElementHandles(Collection<ApplicationError> errors,
			Function<ApplicationError, HubContext> hubContextField) {

		return errors.stream()
				.map(hubContextField)
				.flatMap(context -> context.getElementHandles().stream())
				.collect(Collectors.toSet());
	}

}
