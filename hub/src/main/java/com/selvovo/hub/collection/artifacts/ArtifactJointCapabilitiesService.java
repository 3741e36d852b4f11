/*
 * Answers whether an artifact joint can emit test steps, and whether those steps carry a stable
 * identifier, by inspecting schemas rather than artifacts. The first check reads the joint's
 * artifact schema. The second check also looks up the repository's artifact service. It then
 * requires the test step schema of every distinct schema scope among the joint's exemplar
 * partitions to have a test step id field.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactJointSchemaService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ArtifactJointCapabilitiesService {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final ArtifactJointService artifactJointService;
	private final ArtifactJointSchemaService artifactJointSchemaService;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;

	@Inject
	ArtifactJointCapabilitiesService(ArtifactServiceLocator artifactServiceLocator,
			ArtifactJointService artifactJointService, ArtifactJointSchemaService artifactJointSchemaService,
			CollectionPartitionSchemaService collectionPartitionSchemaService) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.artifactJointService = artifactJointService;
		this.artifactJointSchemaService = artifactJointSchemaService;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
	}

	public boolean supportsEmittingTestSteps(@NonNull ArtifactJoint artifactJoint) {
		return artifactJointSchemaService.getArtifactSchema(artifactJoint).hasField(TestManagementStandardFields.TEST_STEPS);
	}

	public boolean supportsTestStepsWithStableIdentifier(@NonNull ArtifactJoint artifactJoint) {
		// The && short-circuits, so the exemplar partitions and the repository service are only
		// consulted when the joint schema already has the test steps field.
		return supportsEmittingTestSteps(artifactJoint) && testStepsHaveId(artifactJoint);
	}

	private boolean testStepsHaveId(ArtifactJoint artifactJoint) {
		// The artifact service is chosen by the joint's repository handle, so the test step
		// schemas come from the repository that backs the joint.
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifactJoint.getRepositoryHandle());
		Set<ArtifactSchemaScope> scopes = getExemplarArtifactSchemaScopes(artifactJoint);
		
		// The isEmpty guard makes a joint without exemplar partitions report false, where allMatch
		// on an empty stream alone would report true.
		return !scopes.isEmpty() && scopes.stream().allMatch(
				scope -> artifactService.getTestStepSchema(scope).hasField(TestManagementStandardFields.TEST_STEP_ID));
	}
	
	/**
	 * Collecting into a set collapses partitions that map to an equal schema scope, so each
	 * scope's test step schema is checked once.
	 */
	private Set<ArtifactSchemaScope> getExemplarArtifactSchemaScopes(ArtifactJoint artifactJoint) {
		return artifactJointService.getExemplarCollectionPartitions(artifactJoint).stream()
				.map(collectionPartitionSchemaService::getArtifactSchemaScope).collect(Collectors.toSet());
	}
}
