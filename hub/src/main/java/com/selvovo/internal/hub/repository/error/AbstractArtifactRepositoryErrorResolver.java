/*
 * Computes, for every registered repository, the application errors that count as resolved, and
 * leaves the choice of errors and the resolve condition to subclasses. resolvedErrors walks the
 * registry. errorsToResolveForRepository gathers the errors that match the subclass cause
 * predicate within the repository's cause context and those that match the participant predicate
 * within its participant context. shouldResolveErrors then decides whether they are returned. Each
 * repository costs two reads of the full error list from the error service.
 */
package com.selvovo.internal.hub.repository.error;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Streams.concat;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesCauseContext;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesParticipantContext;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorResolver;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

abstract class AbstractArtifactRepositoryErrorResolver extends ApplicationErrorResolver {

	private final ApplicationErrorService errorService;
	private final HubContextService contextService;
	private final ArtifactRepositoryRegistry repositoryRegistry;

	protected AbstractArtifactRepositoryErrorResolver(
			ApplicationErrorService errorService,
			HubContextService contextService,
			ArtifactRepositoryRegistry repositoryRegistry) {
		this.errorService = checkNotNull(errorService);
		this.contextService = checkNotNull(contextService);
		this.repositoryRegistry = checkNotNull(repositoryRegistry);
	}

	/**
	 * Results for all repositories go into one set, so an error matched for several repositories,
	 * or by both predicates, appears once as far as ApplicationError equality allows.
	 */
	public Set<ApplicationError> resolvedErrors() {
		return repositoryRegistry.list().stream()
				.flatMap(this::errorsToResolveForRepository)
				.collect(toSet());
	}

	private Stream<ApplicationError> errorsToResolveForRepository(ArtifactRepository repository) {
		List<ApplicationError> repositoryCauseErrors = getErrors(computeCauseErrorPredicate(repository));
		List<ApplicationError> repositoryParticipantErrors = getErrors(computeParticipantErrorPredicate(repository));
		// The empty check comes first, so shouldResolveErrors runs only for repositories with at
		// least one matching error. If it returns false, those errors stay unresolved for this
		// pass.
		if (areAllEmpty(repositoryCauseErrors, repositoryParticipantErrors)
				|| !shouldResolveErrors(repository)) {
			return Stream.of();
		}
		return concat(repositoryCauseErrors.stream(), repositoryParticipantErrors.stream());
	}

	private List<ApplicationError> getErrors(Predicate<ApplicationError> predicate) {
		return errorService.listApplicationErrors().stream()
				.filter(predicate)
				.collect(toList());
	}

	private Predicate<ApplicationError> computeCauseErrorPredicate(ArtifactRepository repository) {
		// A context is created from the repository on each call, and the subclass predicate is
		// narrowed to errors whose cause context matches it.
		HubContext context = contextService.create(repository);
		return causeErrorPredicate()
				.and(matchesCauseContext(context));
	}

	private Predicate<ApplicationError> computeParticipantErrorPredicate(ArtifactRepository repository) {
		HubContext context = contextService.create(repository);
		return participantErrorPredicate()
				.and(matchesParticipantContext(context));
	}

	private boolean areAllEmpty(List<?>... lists) {
		return Arrays.stream(lists)
				.allMatch(List::isEmpty);
	}

	protected abstract boolean shouldResolveErrors(ArtifactRepository repository);

	protected abstract Predicate<ApplicationError> causeErrorPredicate();

	protected abstract Predicate<ApplicationError> participantErrorPredicate();

}
