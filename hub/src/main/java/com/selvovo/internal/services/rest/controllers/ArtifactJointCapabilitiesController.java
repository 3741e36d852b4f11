/*
 * Builds the capability summary for one artifact joint: it loads the joint by id, asks the
 * capabilities service two yes/no questions about that joint, and returns both answers together
 * with the id in a REST model.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.artifacts.ArtifactJointCapabilitiesService;
import com.selvovo.services.rest.model.RestArtifactJointCapabilities;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactJointCapabilitiesController {

	private final ArtifactJointService artifactJointService;
	private final ArtifactJointCapabilitiesService artifactJointCapabilitiesService;

	@Inject
	ArtifactJointCapabilitiesController(ArtifactJointService artifactJointService,
			ArtifactJointCapabilitiesService artifactJointCapabilitiesService) {
		this.artifactJointService = artifactJointService;
		this.artifactJointCapabilitiesService = artifactJointCapabilitiesService;
	}

	/**
	 * The id that was passed in is echoed into the result, not one read back from the loaded
	 * joint. The retrieve call runs before either capability check, so an unknown id fails there.
	 */
	RestArtifactJointCapabilities computeCapabilities(String artifactJointId) {
		ArtifactJoint artifactJoint = artifactJointService.retrieve(artifactJointId);

		boolean supportsEmittingTestSteps = artifactJointCapabilitiesService
				.supportsEmittingTestSteps(artifactJoint);
		boolean supportsTestStepsWithStableIdentifier = artifactJointCapabilitiesService
				.supportsTestStepsWithStableIdentifier(artifactJoint);

		return new RestArtifactJointCapabilities(artifactJointId, supportsEmittingTestSteps,
				supportsTestStepsWithStableIdentifier);
	}
}
