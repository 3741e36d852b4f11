/*
 * Serves artifact joint REST operations: listing, retrieving, creating, updating, deleting, and
 * previewing the consequences of an update or a delete. Create and update first hand the request
 * to the partition controller, which deletes removed partitions and creates new ones. They then
 * convert the REST joint against the enclosing collection's artifact schema, which also validates
 * its partitions against the field's constraint, persist the joint, and return a freshly retrieved
 * copy. The update preview instead builds two deferred steps, partitions and then the joint
 * update, and passes them to the consequence service. Create also appends the new joint's id to
 * its enclosing collection.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.internal.services.rest.converters.ArtifactJointConverter;
import com.selvovo.services.rest.model.RestArtifactJoint;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestRepositoryCollection;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactJointController {

	private final ArtifactJointService artifactJointService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
	private final ArtifactJointConverter artifactJointConverter;
	private final ConfigurationConsequenceService configurationConsequenceService;
	private final DuplicateRemovingConsequenceConverter duplicateRemovingConsequenceConverter;
	private final ArtifactJointCollectionPartitionController artifactJointCollectionPartitionController;

	@Inject
	ArtifactJointController(ArtifactJointService artifactJointService,
			RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			ArtifactJointConverter artifactJointConverter,
			ConfigurationConsequenceService configurationConsequenceService,
			DuplicateRemovingConsequenceConverter duplicateRemovingConsequenceConverter,
			ArtifactJointCollectionPartitionController artifactJointCollectionPartitionController) {
		this.artifactJointService = artifactJointService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.artifactJointConverter = artifactJointConverter;
		this.configurationConsequenceService = configurationConsequenceService;
		this.duplicateRemovingConsequenceConverter = duplicateRemovingConsequenceConverter;
		this.artifactJointCollectionPartitionController = artifactJointCollectionPartitionController;
	}

	public List<RestArtifactJoint> list() {
		return artifactJointService.list().stream().map(artifactJointConverter::toRest)
				.collect(ImmutableList.toImmutableList());
	}

	public RestArtifactJoint retrieve(String artifactJointId) {
		return artifactJointConverter.toRest(artifactJointService.retrieve(artifactJointId));
	}

	/**
	 * Joints come back in the order the collection stores their ids, each loaded by its own
	 * retrieve call.
	 */
	public List<RestArtifactJoint> listCollectionArtifactJoints(String enclosingCollectionId) {
		return repositoryCollectionService.retrieve(enclosingCollectionId).getArtifactJointIds().stream()
				.map(artifactJointService::retrieve).map(artifactJointConverter::toRest)
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Partition changes are persisted before the enclosing collection is loaded and before the
	 * joint is converted and validated. The joint is then created, its id is appended to the
	 * collection, and the result is read back through retrieve.
	 */
	public RestArtifactJoint create(String enclosingCollectionId, RestArtifactJoint restArtifactJoint) {
		restArtifactJoint = artifactJointCollectionPartitionController
				.processNewAndRemovedPartitions(restArtifactJoint);

		RepositoryCollection enclosingCollection = repositoryCollectionService.retrieve(enclosingCollectionId);

		ArtifactJoint artifactJoint = convertToService(enclosingCollection, restArtifactJoint);

		artifactJointService.create(artifactJoint);
		addArtifactJointToCollection(enclosingCollection, artifactJoint);

		return retrieve(artifactJoint.getId());
	}

	/**
	 * Unlike create, the enclosing collection is found from the joint's own id. A joint that no
	 * collection uses is rejected with a validation error, but only after partition processing has
	 * already run.
	 */
	public RestArtifactJoint update(RestArtifactJoint restArtifactJoint) {
		restArtifactJoint = artifactJointCollectionPartitionController
				.processNewAndRemovedPartitions(restArtifactJoint);

		RepositoryCollection enclosingCollection = findEnclosingCollection(restArtifactJoint.getId());
		ArtifactJoint artifactJoint = convertToService(enclosingCollection, restArtifactJoint);
		artifactJointService.update(artifactJoint);
		return retrieve(artifactJoint.getId());
	}

	public void delete(String artifactJointId) {
		artifactJointService.delete(artifactJointId);
	}

	/**
	 * Mirrors update without applying it, except that new partitions on the request get their ids
	 * assigned. The steps are handed over as partitions first, then the joint update.
	 */
	public List<RestEditConsequence> getUpdateConsequences(RestArtifactJoint restArtifactJoint) {
		ConfigurationConsequenceService.ConfigurationConsequenceStep partitionsStep = artifactJointCollectionPartitionController
				.processArtifactJointAndComputePartitionsConsequenceStep(restArtifactJoint);

		RepositoryCollection enclosingCollection = findEnclosingCollection(restArtifactJoint.getId());
		// New partitions are not stored yet at this point. The validation inside convertToService
		// rebuilds any partition it cannot find from the request.
		ArtifactJoint artifactJoint = convertToService(enclosingCollection, restArtifactJoint);

		// The lambda captures the converted joint, so applying this step writes exactly the joint
		// built during the preview.
		ConfigurationConsequenceService.ConfigurationConsequenceStep artifactJointStep = new ConfigurationConsequenceService.ConfigurationConsequenceStep(
				Optional.of(artifactJoint), EntityAction.UPDATE, () -> artifactJointService.update(artifactJoint));

		List<ConfigurationConsequenceService.ConfigurationConsequenceStep> steps = ImmutableList.of(partitionsStep,
				artifactJointStep);

		return toRest(configurationConsequenceService.getCompositeConsequences(steps));
	}

	public List<RestEditConsequence> getDeleteConsequences(String artifactJointId) {
		ArtifactJoint artifactJoint = artifactJointService.retrieve(artifactJointId);

		return toRest(configurationConsequenceService.getDeleteElementConsequences(artifactJoint));
	}

	/**
	 * The collection is loaded by the REST collection's id only to obtain the artifact schema used
	 * for filtering options.
	 */
	public List<RestCollectionPartition> listCollectionPartitionTypeOptions(RestRepositoryCollection restCollection,
			RestArtifactJoint restArtifactJoint) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(restCollection.getId());
		Schema artifactSchema = repositoryCollectionSchemaService.getArtifactSchema(collection);

		return artifactJointCollectionPartitionController.listCollectionPartitionTypeOptions(restArtifactJoint,
				artifactSchema);
	}

	/**
	 * The new id is appended after the existing ids, which keep their order. Nothing here checks
	 * whether the id is already present.
	 */
	private void addArtifactJointToCollection(RepositoryCollection collection, ArtifactJoint artifactJoint) {
		RepositoryCollection updated = collection.copy().artifactJointIds(ImmutableList.<String>builder()
				.addAll(collection.getArtifactJointIds()).add(artifactJoint.getId()).build()).create();

		repositoryCollectionService.update(updated);
	}

	private ArtifactJoint convertToService(RepositoryCollection enclosingCollection,
			RestArtifactJoint restArtifactJoint) {
		Schema artifactSchema = repositoryCollectionSchemaService.getArtifactSchema(enclosingCollection);
		ArtifactJoint artifactJoint = artifactJointConverter.toService(restArtifactJoint, artifactSchema);

		artifactJointCollectionPartitionController.validatePartitionsValidForField(artifactJoint,
				restArtifactJoint.getCollectionPartitions(), artifactSchema);

		return artifactJoint;
	}

	/**
	 * A missing enclosing collection is turned into a validation error that names the joint id and
	 * keeps the NotFoundException as its cause.
	 */
	private RepositoryCollection findEnclosingCollection(String artifactJointId) {
		try {
			return artifactJointService.findEnclosingCollection(artifactJointId);
		} catch (NotFoundException e) {
			throw ValidationStatus.builder()
					.add("Cannot update artifact joint \"{0}\". It must be used by a collection", e,
							artifactJointId)
					.toException();
		}
	}

	/**
	 * Both preview methods send their consequence lists through this single converter.
	 */
	private List<RestEditConsequence> toRest(List<ConfigurationChangeConsequence> consequences) {
		return duplicateRemovingConsequenceConverter.toRestEditConsequences(consequences);
	}
}
