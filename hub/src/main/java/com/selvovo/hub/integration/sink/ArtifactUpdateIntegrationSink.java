/*
 * Base for sinks that update an artifact already present in one of an integration's target
 * collections. locateArtifactInTargetCollections walks the integration's right-hand collections in
 * order and skips any whose UPDATE filter rejects the logical artifact. In each remaining
 * collection it looks the artifact up by the pair's source lookup key: a String key is searched as
 * a formatted id partition by partition, while an ArtifactLink key is followed directly. A found
 * artifact is locked for the event before it is read, its context is expanded, and it is returned
 * with its collection. updateArtifact then applies a delta through the repository's artifact
 * service and records trace, change and person tracking.
 */
package com.selvovo.hub.integration.sink;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.search.ArtifactLookupService;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.artifact.event.ArtifactLockService;
import com.selvovo.services.exceptions.ArtifactLookupException;
import com.selvovo.services.integration.ArtifactFilterContext;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.integration.IntegrationSink;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ArtifactUpdateIntegrationSink extends IntegrationSink {

	@Inject
	private RepositoryCollectionService repositoryCollectionService;

	@Inject
	private RepositoryCollectionArtifactService repositoryCollectionArtifactService;

	@Inject
	private CollectionPartitionService partitionService;

	@Inject
	private CollectionPartitionArtifactService collectionPartitionArtifactService;

	@Inject
	private ArtifactServiceLocator artifactServiceLocator;

	@Inject
	private LogicalArtifactProvider logicalArtifactProvider;

	@Inject
	private ArtifactLookupService artifactLookupService;

	@Inject
	private ArtifactLockService artifactLockService;

	@Inject
	protected ArtifactChangeService artifactChangeService;

	@Inject
	private ArtifactEventTraceService traceService;

	/**
	 * Set by either constructor; the container constructor always names it after this base class,
	 * not the subclass.
	 */
	private final Logger logger;

	protected ArtifactUpdateIntegrationSink() {
		logger = LoggerFactory.getLogger(ArtifactUpdateIntegrationSink.class);
	}

	/**
	 * Sets only the logger and four collaborators, all null-checked; the other injected fields
	 * stay unset unless something else fills them.
	 */
	ArtifactUpdateIntegrationSink(RepositoryCollectionService repositoryCollectionService,
			ArtifactLookupService artifactLookupService, Logger logger, ArtifactServiceLocator artifactServiceLocator,
			LogicalArtifactProvider logicalArtifactProvider) {
		this.logger = checkNotNull(logger, "Must provide a logger");
		this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		this.logicalArtifactProvider = checkNotNull(logicalArtifactProvider);
		this.artifactLookupService = checkNotNull(artifactLookupService);

	}

	/**
	 * Holds an artifact together with the target collection it was found in; both are required to
	 * be non-null.
	 */
	public static class LocatedArtifact {
		private final Artifact artifact;
		private final RepositoryCollection collection;

		public static LocatedArtifact create(Artifact artifact, RepositoryCollection collection) {
			return new LocatedArtifact(artifact, collection);
		}

		private LocatedArtifact(Artifact artifact, RepositoryCollection collection) {
			this.artifact = checkNotNull(artifact);
			this.collection = checkNotNull(collection);
		}

		public Artifact getArtifact() {
			return artifact;
		}

		public RepositoryCollection getCollection() {
			return collection;
		}
	}

	/**
	 * Applies the delta to its artifact in the repository unless the delta is empty.
	 * 
	 * @return {@code true} if an update was actually performed (a delta can be empty), {@code false} otherwise.
	 */
	protected boolean updateArtifact(Integration integration, ArtifactDelta delta, ArtifactEvent event,
			RepositoryCollection targetCollection) {
		// An empty delta is only logged; no repository update, trace, change or person tracking
		// happens for it.
		if (delta.isEmpty()) {
			logger.info("Empty delta for artifact {} for Integration {}", delta.toArtifact().toHandle()
					.getDisplayString(), integration.getId());
		} else {
			// The repository update runs before tracing and change tracking, so those steps are
			// reached only after the update call returns normally.
			artifactServiceLocator.getArtifactService(delta.toArtifact().getRepositoryHandle()).updateArtifact(delta);
			traceService.logUpdatedArtifact(delta);
			trackArtifactChange(integration, event, generateArtifactChange(event, delta));
			// No partition is passed for person tracking, because an update is known only at the
			// collection level.
			trackPersons(delta.toArtifact(), integration, targetCollection, Optional.empty());
		}
		return !delta.isEmpty();
	}

	/**
	 * Subclasses can override this hook; the default ignores the event and builds an update change
	 * with no source artifact and an empty list.
	 */
	protected ArtifactChange generateArtifactChange(ArtifactEvent event, ArtifactDelta delta) {
		return artifactChangeService.createUpdateChangeWithoutSourceArtifact(delta.toArtifact(), delta,
				ImmutableList.of());
	}

	/**
	 * Derives the logical artifact and optional source artifact from the event, then delegates to
	 * the overload below.
	 */
	protected Optional<LocatedArtifact> locateArtifactInTargetCollections(Integration configuration,
			ArtifactEvent event) {
		LogicalArtifactProvider.LogicalArtifactWithSource source = logicalArtifactProvider
				.computeLogicalArtifactFromEvent(configuration, event);
		return locateArtifactInTargetCollections(configuration, event, source.getSourceArtifact(),
				source.getLogicalArtifact());
	}

	protected Optional<LocatedArtifact> locateArtifactInTargetCollections(Integration configuration,
			ArtifactEvent event, Optional<Artifact> sourceArtifact, LogicalArtifact sourceLogicalArtifact) {
		checkNotNull(sourceLogicalArtifact, "sourceLogicalArtifact must not be null");

		// Remembers whether any collection filtered the artifact out, which decides between
		// returning empty and throwing at the end.
		boolean wasFiltered = false;
		// Collections are tried in configured order, and the first one that yields an artifact
		// wins.
		for (String targetCollectionId : configuration.getRightCollectionIds()) {

			RepositoryCollection collection = repositoryCollectionService.retrieve(targetCollectionId);

			try {
				CollectionPair pair = configuration.getPair(event.getCollectionId(), targetCollectionId);
				if (!isArtifactIncludedByFilter(
						sourceLogicalArtifact,
						createArtifactFilterContext(
								configuration,
								event,
								targetCollectionId,
								sourceArtifact,
								EntityFlowType.UPDATE))) {
					// The filtered branch still performs a lookup, and so takes a lock, purely to
					// log which artifact was filtered.
					logArtifactFiltered(configuration, event, sourceLogicalArtifact, collection, pair);
					wasFiltered = true;
					continue;
				}

				Optional<LocatedArtifact> locatedArtifact = locateArtifactInCollection(
						configuration,
						sourceLogicalArtifact,
						collection,
						event,
						pair);
				// A collection without a matching artifact is skipped rather than treated as a
				// failure.
				if (!locatedArtifact.isPresent()) {
					continue;
				}
				// The context is expanded only for the artifact that is actually returned.
				expandContext(locatedArtifact.get().getArtifact(), locatedArtifact.get().getCollection());
				return locatedArtifact;
			} catch (ArtifactNotFoundException e) {
				// if not found, move to next collection
			}
		}
		if (wasFiltered) {
			// The artifact was filtered out in at least one collection; this is not treated as an error, so just
			// propagate this information back up.
			return Optional.empty();
		}
		// Example: two target collections that are both unfiltered but contain no match throw
		// here; if one of them is filtered and the other has no match, the method returns empty
		// instead.
		throw new ArtifactLookupException(MessageFormat.format("Could not find any artifacts to update using {0}",
				sourceLogicalArtifact));
	}

	/**
	 * Returns true for every context; subclasses may override it to turn filtering off for some
	 * contexts.
	 */
	protected boolean shouldFiltersBeApplied(ArtifactFilterContext filterContext) {
		return true;
	}

	/**
	 * Looks the artifact up again only to name it in the debug log, and then records the filtered
	 * event.
	 */
	private void logArtifactFiltered(Integration configuration, ArtifactEvent event,
			LogicalArtifact sourceLogicalArtifact, RepositoryCollection collection, CollectionPair pair) {
		Optional<LocatedArtifact> locatedArtifact = locateArtifactInCollection(
				configuration, sourceLogicalArtifact, collection, event, pair);
		if (locatedArtifact.isPresent()) {
			logger.debug("Integration {} is filtering update of artifact {}",
					configuration.getId(), locatedArtifact.get().getArtifact().toHandle());
		} else {
			logger.debug("Integration {} is filtering artifact that cannot be found",
					configuration.getId());
		}
		logArtifactEventFiltered(event, configuration);
	}

	/**
	 * Requires the pair to define a source lookup key field that resolves within the logical
	 * artifact. A null attribute value gives empty rather than an exception.
	 */
	private Optional<LocatedArtifact> locateArtifactInCollection(Integration integration,
			LogicalArtifact logicalArtifact,
			RepositoryCollection collection, ArtifactEvent event, CollectionPair pair) {

		Field<?> modelField = ((FieldDescriptor<?>) pair.getSourceLookupKeyField().get()).resolveWithin(
				logicalArtifact).get();
		// Only scalar key fields are supported; a field with a component type fails this check.
		Preconditions.checkState(modelField.getComponentType() == null);
		if (modelField.getType().equals(String.class)) {
			Optional<String> formattedId = Optional.ofNullable((String) logicalArtifact.getAttribute(modelField));
			if (formattedId.isPresent()) {
				return locateArtifactInCollection(integration, collection, event, formattedId.get());
			} else {
				return Optional.empty();
			}
		} else if (modelField.getType().equals(ArtifactLink.class)) {
			Optional<ArtifactLink> artifactLink =
					Optional.ofNullable((ArtifactLink) logicalArtifact.getAttribute(modelField));
			if (artifactLink.isPresent()) {
				return locateArtifactInCollection(collection, event, artifactLink.get());
			} else {
				return Optional.empty();
			}
		} else {
			// Key fields other than String or ArtifactLink are rejected outright.
			throw new IllegalStateException("Key lookup strategy not supported for fields of type: "
					+ modelField.getType().getName());
		}

	}

	/**
	 * Partitions are searched in the order returned, and the first handle found wins. The lock is
	 * taken before retrieval, so the artifact is read while it is held for this event.
	 */
	private Optional<LocatedArtifact> locateArtifactInCollection(Integration integration,
			RepositoryCollection collection, ArtifactEvent event, String formattedId) {
		List<CollectionPartition> collectionPartitions = partitionService.findCollectionPartitions(collection);
		for (CollectionPartition partition : collectionPartitions) {
			Optional<ArtifactHandle> artifactHandle = artifactLookupService.findByFormattedIdInIntegration(
					SearchScope.inCollectionPartition(partition), formattedId, integration);
			if (artifactHandle.isPresent()) {
				// lock, then retrieve the artifact
				artifactLockService.lock(event, artifactHandle.get());
				Artifact artifact =
						collectionPartitionArtifactService
								.retrieveArtifactIncludingMappedRoutedAndStandardFields(artifactHandle.get(),
										partition.getId(), integration, new StandardField[] {}).getSourceArtifact();

				return Optional.of(LocatedArtifact.create(artifact, collection));
			}
		}
		return Optional.empty();
	}

	/**
	 * Follows the link straight to its target handle and then checks collection membership. The
	 * lock is taken even when the artifact turns out to lie outside the collection and empty is
	 * returned.
	 */
	private Optional<LocatedArtifact> locateArtifactInCollection(RepositoryCollection collection,
			ArtifactEvent event,
			ArtifactLink artifactLink) {
		ArtifactHandle handle = artifactLink.getTarget();
		artifactLockService.lock(event, handle);
		Artifact artifact =
				artifactServiceLocator.getArtifactService(handle.getRepositoryHandle()).retrieveArtifact(handle);
		if (repositoryCollectionArtifactService.inCollection(collection, artifact)) {
			return Optional.of(LocatedArtifact.create(artifact, collection));
		}
		return Optional.empty();
	}
}
