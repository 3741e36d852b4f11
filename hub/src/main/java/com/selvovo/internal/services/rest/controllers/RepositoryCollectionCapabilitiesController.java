/*
 * Builds the REST capabilities view of one repository collection. It loads the collection by id
 * and asks the capabilities service a series of yes/no questions about that collection. It then
 * adds the capabilities of each artifact joint, computed by ArtifactJointCapabilitiesController
 * from the collection's joint ids. No state is kept beyond the injected services.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.services.rest.model.RestArtifactJointCapabilities;
import com.selvovo.services.rest.model.RestRepositoryCollectionCapabilities;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionCapabilitiesController {

	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService;
	private final ArtifactJointCapabilitiesController artifactJointCapabilitiesController;

	@Inject
	RepositoryCollectionCapabilitiesController(RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService,
			ArtifactJointCapabilitiesController artifactJointCapabilitiesController) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionCapabilitiesService = repositoryCollectionCapabilitiesService;
		this.artifactJointCapabilitiesController = artifactJointCapabilitiesController;

	}

	/**
	 * Each flag is queried separately on the same retrieved collection object, and the answers are
	 * passed straight into the REST model.
	 */
	public RestRepositoryCollectionCapabilities computeCapabilities(String collectionId) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		boolean supportsComments = repositoryCollectionCapabilitiesService.supportsComments(collection);
		boolean supportsCommentVisibility = repositoryCollectionCapabilitiesService
				.supportsCommentVisibility(collection);
		boolean supportsReceivingAttachments = repositoryCollectionCapabilitiesService
				.supportsReceivingAttachments(collection);
		boolean supportsEmittingAttachments = repositoryCollectionCapabilitiesService
				.supportsEmittingAttachments(collection);
		boolean supportsEncryptedAttachments = repositoryCollectionCapabilitiesService
				.supportsEncryptedAttachments(collection);
		boolean supportsArtifactCreation = repositoryCollectionCapabilitiesService.supportsArtifactCreation(collection);
		boolean supportsTransitions = repositoryCollectionCapabilitiesService
				.supportsTransitions(collection);
		boolean supportsEmittingTestSteps = repositoryCollectionCapabilitiesService
				.supportsEmittingTestSteps(collection);
		boolean supportsReceivingTestSteps = repositoryCollectionCapabilitiesService
				.supportsReceivingTestSteps(collection);
		boolean supportsTestStepsWithStableIdentifier = repositoryCollectionCapabilitiesService
				.supportsTestStepsWithStableIdentifier(collection);
		boolean supportsWorklogFiltering = repositoryCollectionCapabilitiesService
				.supportsWorklogFiltering(collection);
		boolean supportsWorklogs = repositoryCollectionCapabilitiesService
				.supportsWorklogs(collection);
		// Produces one entry per artifact joint id, in the collection's list order; a collection
		// with no joint ids gives an empty list.
		List<RestArtifactJointCapabilities> artifactJointCapabilities = collection.getArtifactJointIds().stream()
				.map(artifactJointCapabilitiesController::computeCapabilities)
				.collect(Collectors.toList());

		// The constructor takes positional booleans in an order that differs from the order
		// computed above: emitting attachments comes before receiving, and comment visibility sits
		// near the end. Reordering these arguments therefore silently swaps capabilities without
		// any compile error.
		return new RestRepositoryCollectionCapabilities(supportsComments, supportsEmittingAttachments,
				supportsReceivingAttachments, supportsEncryptedAttachments, supportsArtifactCreation,
				supportsTransitions, supportsEmittingTestSteps, supportsReceivingTestSteps,
				supportsTestStepsWithStableIdentifier, supportsCommentVisibility, supportsWorklogFiltering,
				supportsWorklogs, artifactJointCapabilities);

	}

}
