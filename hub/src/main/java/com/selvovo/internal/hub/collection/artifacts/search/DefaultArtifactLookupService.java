/*
 * Resolves an artifact handle from a formatted ID within a search scope that names either one
 * repository or a list of collection partitions sharing one repository. Each lookup picks the
 * repository's ArtifactService, finds its formatted-ID search type, fills in the search definition
 * and runs it with a visitor that stops at the first match or cancels after a capped number of
 * results. Partition scopes try partitions in order, fall back to visiting a partition's artifacts
 * when no formatted-ID search type exists, and re-read each hit to confirm it lies in one of the
 * scope's partitions. Validation errors that concern only the formatted-ID field are swallowed,
 * leaving an empty result.
 */
package com.selvovo.internal.hub.collection.artifacts.search;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.executor.CheckedExecutor.propagate;

import com.google.common.base.Throwables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.exceptions.UnsupportedConnectorOperationException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.validation.ValidationMessage;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.search.ArtifactLookupService;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Simple implementation of {@link ArtifactLookupService}. Short-circuits some of the overhead usually associated with
 * standard search operations. It should never be used anywhere a large number of results could be returned.
 */
@Component
class DefaultArtifactLookupService implements ArtifactLookupService {

	/**
	 * Default cap on search results one lookup may visit; with 500, the 501st result cancels the
	 * lookup.
	 */
	private static final int DEFAULT_MAX_NUMBER_OF_ARTIFACTS_TO_VISIT = 500;

	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	/**
	 * Cap handed to every FormattedIdMatchingVisitor this service creates; the constructor rejects
	 * zero or negative values.
	 */
	private final int maxNumberOfArtifactsToVisit;
	private final ArtifactProfileProvider artifactProfileProvider;

	/**
	 * Injection entry point; uses the default cap of 500 results.
	 */
	@Inject
	DefaultArtifactLookupService(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			ArtifactProfileProvider artifactProfileProvider) {
		this(artifactServiceLocator, collectionPartitionArtifactService, artifactProfileProvider,
				DEFAULT_MAX_NUMBER_OF_ARTIFACTS_TO_VISIT);
	}

	/**
	 * Lets the cap be chosen directly; it must be at least 1.
	 */
	DefaultArtifactLookupService(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			ArtifactProfileProvider artifactProfileProvider, int maxNumberOfArtifactsToVisit) {
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		this.collectionPartitionArtifactService = checkNotNull(collectionPartitionArtifactService);
		this.artifactProfileProvider = artifactProfileProvider;
		checkArgument(maxNumberOfArtifactsToVisit > 0);
		this.maxNumberOfArtifactsToVisit = maxNumberOfArtifactsToVisit;
	}

	/**
	 * A repository scope searches the whole repository and ignores the integration; a partition
	 * scope needs the integration only when a partition's repository has no formatted-ID search
	 * type and its artifacts must be visited instead. A repository without that search type makes
	 * this throw UnsupportedOperationException, and passing the cap raises CancellationException
	 * from the visitor.
	 */
	@Override
	public Optional<ArtifactHandle> findByFormattedIdInIntegration(SearchScope searchScope,
			String formattedId, Integration integrationContext) throws ArtifactNotFoundException {
		checkNotNull(searchScope, "Must provide a searchScope");
		checkNotNull(formattedId, "Must provide a formattedId");
		checkNotNull(integrationContext, "Must provide an integration");
		checkSearchScope(searchScope);
		// The cast cannot fail here because checkSearchScope has just rejected every other
		// SearchScope type.
		DefaultSearchScope scope = (DefaultSearchScope) searchScope;
		// DefaultSearchScope sets exactly one of repository handle and partitions, so a null
		// handle means the partition list is present and non-empty.
		if (scope.getRepositoryHandle() != null) {
			return findByRepository(checkNotNull(scope.getRepositoryHandle()), formattedId);
		} else {
			return findByCollectionPartitions(formattedId, scope, integrationContext);
		}
	}

	/**
	 * Unlike the other lookup, runs the caller's SearchDefinition as given and takes the first
	 * result without comparing formatted IDs or checking partitions. For a partition scope only
	 * the first partition's repository is used, which DefaultSearchScope guarantees all partitions
	 * share.
	 */
	@Override
	public Optional<ArtifactHandle> findByFormattedId(SearchScope searchScope, SearchDefinition searchValues)
			throws CancellationException {
		checkNotNull(searchScope, "Must provide a searchScope");
		checkSearchScope(searchScope);
		ArtifactService artifactService;
		DefaultSearchScope scope = (DefaultSearchScope) searchScope;
		if (scope.getRepositoryHandle() != null) {
			artifactService = artifactServiceLocator
					.getArtifactService(checkNotNull(scope.getRepositoryHandle()));
		} else {
			artifactService = getArtifactService(checkNotNull(scope.getCollectionPartitions()).get(0));
		}

		// A holder is needed because the anonymous visitor can only capture effectively final
		// locals yet must record the result.
		final AtomicReference<PartialArtifact> foundArtifact = new AtomicReference<>();
		safelyFindByFormattedId(artifactService, searchValues, new PartialArtifactVisitor() {

			@Override
			public boolean accept(PartialArtifact result) {
				foundArtifact.set(result);
				// Returning false asks the search to stop after the first result, the same signal
				// FormattedIdMatchingVisitor gives on a match.
				return false;
			}
		});
		// Empty when the search produced no result or a validation error about the formatted-ID
		// field alone was swallowed.
		if (foundArtifact.get() != null) {
			return Optional.of(foundArtifact.get().toHandle());
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Returns the formatted-ID search definition of the scope's repository, or empty when that
	 * repository offers no such search type; for partitions the first one stands for all, since
	 * they share one repository.
	 */
	@Override
	public Optional<SearchDefinition> getSearchDefinition(SearchScope searchScope) {
		checkNotNull(searchScope, "Must provide a searchScope");
		checkSearchScope(searchScope);
		DefaultSearchScope scope = (DefaultSearchScope) searchScope;
		if (scope.getRepositoryHandle() != null) {
			return searchScopeByRepository(checkNotNull(scope.getRepositoryHandle()));
		} else {

			return searchScopeByRepository(checkNotNull(scope.getCollectionPartitions()).get(0).getRepositoryHandle());
		}
	}

	private Optional<SearchDefinition> searchScopeByRepository(ArtifactRepositoryHandle artifactRepositoryHandle) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifactRepositoryHandle);
		SearchDefinition searchDefinition = findFormattedIdSearchDefinition(artifactService);
		return Optional.ofNullable(searchDefinition);

	}

	/**
	 * Tries partitions in list order and returns the first hit that re-reads as belonging to any
	 * partition of the scope, not just the one searched. A partition whose connector throws
	 * UnsupportedConnectorOperationException is skipped; other exceptions, including cancellation,
	 * end the whole lookup. Example: with partitions A and B, a hit in A that inSearchScope
	 * rejects moves the search on to B.
	 */
	private Optional<ArtifactHandle> findByCollectionPartitions(String formattedId,
			DefaultSearchScope searchScope, Integration integrationContext) {
		// Just look through partitions until one works.
		// This could lead to an inconsistent experience. A later implementation should improve this.
		for (CollectionPartition searchhint : checkNotNull(searchScope.getCollectionPartitions())) {
			try {
				Optional<ArtifactHandle> artifact = findByCollectionPartition(searchhint, formattedId,
						integrationContext);
				if (artifact.isPresent()) {
					// The handle alone cannot show partition membership, so the artifact is
					// retrieved for inPartition to inspect.
					Artifact retrievedArtifact = retrieveArtifactToCompareAgainstSearchScope(artifact.get(),
							searchhint);
					if (inSearchScope(searchScope, retrievedArtifact)) {
						return artifact;
					}

				}
			} catch (UnsupportedConnectorOperationException e) {
				// will continue search..
			}
		}
		return Optional.empty();
	}

	/**
	 * In order to prevent artifact searches from returning artifacts that fall outside the defined searchScope, here we
	 * retrieve the artifact, hopefully only including fields that are part of its CollectionPartition (minus fields
	 * that were lost due to incorrect repo->collection synchronization versions).
	 */
	private Artifact retrieveArtifactToCompareAgainstSearchScope(ArtifactHandle handle, CollectionPartition partition) {
		// in order to retrieve just the fields specified in the CollectionPartition, we need the schema version used
		// when the project was collected.
		// Unfortunately, there are still old connectors that fail to write that field. Fall back to the
		// artifactProfileProvider if that is the case.
		try {
			return collectionPartitionArtifactService.retrieveArtifactOnlyIncludingPartitionFields(handle, partition);
		} catch (ArtifactSchemaUnavailableException e) {
			// an incorrectly collected project has been encountered.
			ArtifactProfile typeProfile = artifactProfileProvider.createProfileExcludingSubEntities(
					handle.getRepositoryHandle());
			// The fallback reads through the repository's own service with a profile that leaves
			// out sub-entities.
			return artifactServiceLocator.getArtifactService(handle.getRepositoryHandle()).retrieveArtifact(handle,
					typeProfile);
		}

	}

	/**
	 * Searches the whole repository with only the formatted ID set; there is no visiting fallback
	 * here, so a repository without a formatted-ID search type ends in
	 * UnsupportedOperationException.
	 */
	private Optional<ArtifactHandle> findByRepository(ArtifactRepositoryHandle repositoryHandle,
			String formattedId) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
		SearchDefinition searchDefinition = findFormattedIdSearchDefinition(artifactService);
		// A fresh visitor per lookup, since it keeps a running count and the found handle.
		FormattedIdMatchingVisitor vistor = new FormattedIdMatchingVisitor(formattedId, maxNumberOfArtifactsToVisit);
		if (searchDefinition != null) {
			populateSearchDefinition(formattedId, searchDefinition);
			safelyFindByFormattedId(artifactService, searchDefinition, vistor);
			return vistor.getMatchingArtifact();
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Sets only the formatted-ID attribute; other attributes of the definition keep whatever
	 * getSearchDefinition supplied.
	 */
	private void populateSearchDefinition(String formattedId, SearchDefinition searchDefinition) {
		Field<String> formattedIdfield = searchDefinition.getSchema().getFieldChecked(
				StandardFields.FORMATTED_ID,
				String.class);
		searchDefinition.setAttribute(formattedIdfield, formattedId);
	}

	/**
	 * Prefers the connector's formatted-ID search, narrowed by the partition's own attributes;
	 * without that search type, visits the partition's artifacts through the integration with the
	 * same matching visitor, so the cap applies on both paths.
	 */
	private Optional<ArtifactHandle> findByCollectionPartition(CollectionPartition searchScope,
			String formattedId, Integration integrationContext) {
		ArtifactService artifactService = getArtifactService(searchScope);
		SearchDefinition searchDefinition = findFormattedIdSearchDefinition(artifactService);
		FormattedIdMatchingVisitor vistor = new FormattedIdMatchingVisitor(formattedId, maxNumberOfArtifactsToVisit);
		if (searchDefinition != null) {
			populateSearchDefinition(searchScope, formattedId, searchDefinition);
			safelyFindByFormattedId(artifactService, searchDefinition, vistor);
		} else {
			searchInCollectionPartition(searchScope, vistor, integrationContext);
		}
		return vistor.getMatchingArtifact();
	}

	/**
	 * True when at least one partition of the scope contains the artifact; the list is non-null
	 * here because only partition scopes reach this method.
	 */
	private boolean inSearchScope(DefaultSearchScope searchScope, Artifact artifact) {
		return checkNotNull(searchScope.getCollectionPartitions()).stream().anyMatch(
				partition -> {
					return collectionPartitionArtifactService.inPartition(partition, artifact);
				});
	}

	private void searchInCollectionPartition(CollectionPartition searchScope, FormattedIdMatchingVisitor vistor,
			Integration integrationContext) {
		try {
			collectionPartitionArtifactService.visitArtifacts(integrationContext, searchScope, vistor);
		} catch (ExecutionConnectorException e) {
			// A cancellation wrapped by the connector, possibly the visitor's cap, is rethrown as
			// the CancellationException itself so callers see it unwrapped; any other cause goes
			// through propagate, whose result is thrown.
			Throwables.throwIfInstanceOf(e.getCause(), CancellationException.class);
			throw propagate(e);
		}
	}

	/**
	 * Copies the partition's attributes onto fields of the definition that have an equivalent,
	 * skipping fields the definition lacks, so the search is confined to values the partition
	 * carries.
	 */
	private void populateSearchDefinition(CollectionPartition searchScope, String formattedId,
			SearchDefinition searchDefinition) {
		Field<String> formattedIdfield = searchDefinition.getSchema().getFieldChecked(
				StandardFields.FORMATTED_ID,
				String.class);
		EntityAttributeCopier.from(searchScope)
				.withOptionsProvider(getArtifactService(searchScope))
				.to(searchDefinition)
				.equivalentFieldsOnly()
				.skipMissingTargetFields()
				.copy();
		// Set after the copy, so the requested ID replaces any value the copy may have written to
		// this field.
		searchDefinition.setAttribute(formattedIdfield, formattedId);
	}

	private ArtifactService getArtifactService(CollectionPartition searchScope) {
		return artifactServiceLocator.getArtifactService(searchScope.getRepositoryHandle());
	}

	/**
	 * Returns the definition for the first listed search type whose standard type is FORMATTED_ID,
	 * or null when there is none; callers branch on that null.
	 */
	@SuppressWarnings("unlikely-arg-type")
	@Nullable
	SearchDefinition findFormattedIdSearchDefinition(ArtifactService artifactService) {
		return artifactService.listSearchTypes().stream()
				.filter(searchType -> searchType.getStandardSearchType() == StandardSearchType.FORMATTED_ID)
				.findFirst()
				.map(artifactService::getSearchDefinition)
				.orElse(null);
	}

	/**
	 * Runs the search but swallows a ValidationException whose every message names only the
	 * formatted-ID field, so a validation complaint about the ID alone yields no match instead of
	 * an error. Any other validation failure is rethrown.
	 */
	void safelyFindByFormattedId(ArtifactService artifactService, SearchDefinition searchDefinition,
			PartialArtifactVisitor vistor) {
		try {
			artifactService.search(searchDefinition, vistor);
		} catch (ValidationException e) {
			if (!allMessagesReferenceFormattedIdField(e.getValidationStatus())) {
				// there is a chance we validated a different field
				throw e;
			}

		}
	}

	/**
	 * Example: messages naming [FORMATTED_ID] and [FORMATTED_ID] give true; a message naming two
	 * fields, or one other field, gives false. An empty message list gives true, so that exception
	 * is swallowed too.
	 */
	private boolean allMessagesReferenceFormattedIdField(ValidationStatus validationStatus) {
		for (ValidationMessage message : validationStatus.getMessages()) {
			if (message.getFields().size() == 1 && isFormattedIdField(message.getFields().get(0))) {
				// good
				continue;
			}
			// bad
			return false;
		}
		return true;
	}

	/**
	 * Fields without a template never count as the formatted-ID field.
	 */
	private boolean isFormattedIdField(Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		return fieldTemplate != null && StandardFields.FORMATTED_ID.equals(fieldTemplate.getStandardField());
	}

	/**
	 * Only DefaultSearchScope is supported; any other implementation fails with
	 * IllegalArgumentException.
	 */
	private void checkSearchScope(SearchScope searchScope) {
		checkArgument(searchScope instanceof DefaultSearchScope, "Unsupported SearchScope");
	}
}
