/*
 * Decides whether event selection should run for an integration by checking its left and right
 * collection id lists. A side holding any collection that is not a RepositoryCollection counts as
 * satisfied on its own. A side holding only repository collections is satisfied when at least one
 * of its repositories, turned into a hub context, passes the service gate. shouldSelectEvents
 * combines the two sides and returns true only when both are satisfied.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Determines whether or not the Event Selector should be invoked given every relevant
 * {@link HubContext}.
 */
@Component
class ChannelSchedulerEventSelectorServiceGate {

	private final CollectionService collectionService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final HubContextService contextService;
	private final ServiceGate serviceGate;

	@Inject
	ChannelSchedulerEventSelectorServiceGate(CollectionService collectionService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry, HubContextService contextService,
			ServiceGate serviceGate) {
		// Null dependencies fail when the gate is constructed rather than on the first check.
		this.collectionService = Preconditions.checkNotNull(collectionService);
		this.artifactRepositoryRegistry = Preconditions.checkNotNull(artifactRepositoryRegistry);
		this.contextService = Preconditions.checkNotNull(contextService);
		this.serviceGate = Preconditions.checkNotNull(serviceGate);
	}

	/**
	 * Example: left holds one non-repository collection and right holds two repository
	 * collections, and the gate accepts one repository's context; the first test fails, the second
	 * branch runs, and the right side's check returns true.
	 */
	public boolean shouldSelectEvents(Integration integration) {
		// If both sides have non-repository collections, then we return true immediately. Otherwise the
		// repository sides must have at least one repository that can be processed.
		boolean leftHasNonRepositoryCollection = hasNonRepositoryCollection(integration.getLeftCollectionIds());
		boolean rightHasNonRepositoryCollection = hasNonRepositoryCollection(integration.getRightCollectionIds());
		if (leftHasNonRepositoryCollection && rightHasNonRepositoryCollection)
			return true;
		if (leftHasNonRepositoryCollection) {
			return canProcessSomeRepositories(integration.getRightCollectionIds());
		}
		if (rightHasNonRepositoryCollection) {
			return canProcessSomeRepositories(integration.getLeftCollectionIds());
		}
		// Reached when neither side has a non-repository collection, including when a side's id
		// list is empty: an empty side yields no repositories and so makes the result false.
		return canProcessSomeRepositories(integration.getLeftCollectionIds())
				&& canProcessSomeRepositories(integration.getRightCollectionIds());
	}

	/**
	 * Each id is resolved through the collection service, and the stream stops at the first
	 * collection that is not a RepositoryCollection; an empty list gives false.
	 */
	private boolean hasNonRepositoryCollection(List<String> collectionIds) {
		return collectionIds
				.stream()
				.map(collectionService::retrieve)
				.anyMatch(Predicates.not(RepositoryCollection.class::isInstance));
	}

	/**
	 * Builds one context per repository and stops at the first one the service gate accepts.
	 */
	private boolean canProcessSomeRepositories(List<String> collectionIds) {
		return getRepositories(collectionIds).stream()
				.map(contextService::create)
				.anyMatch(serviceGate::canProcess);
	}

	/**
	 * Non-repository collections are dropped, so only repository handles reach the registry; the
	 * result keeps the order of the ids.
	 */
	private List<ArtifactRepository> getRepositories(List<String> collectionIds) {
		return collectionIds
				.stream()
				.map(collectionService::retrieve)
				.filter(RepositoryCollection.class::isInstance)
				.map(RepositoryCollection.class::cast)
				.map(RepositoryCollection::getRepositoryHandle)
				.map(artifactRepositoryRegistry::retrieve)
				.collect(Collectors.toList());
	}
}
