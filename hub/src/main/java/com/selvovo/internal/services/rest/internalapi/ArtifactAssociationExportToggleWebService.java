/*
 * Exposes one internal REST endpoint that switches the export of artifact pairs on or off. A PUT
 * to the set-export-enabled path under the artifact associations base path reads the required
 * enabled flag. It first checks through the deployment environment service that the instance is
 * not hosted, and only then writes the flag into the export state object. Success replies 204 with
 * no body.
 */
package com.selvovo.internal.services.rest.internalapi;

import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.internal.services.rest.model.ArtifactAssociatonExportState;
import com.selvovo.services.rest.model.WebServicePreconditions;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(InternalApiPaths.ARTIFACT_ASSOCIATIONS)
public class ArtifactAssociationExportToggleWebService {
	/**
	 * The export state object; this controller only ever writes to it and never reads it back.
	 */
	private final ArtifactAssociatonExportState artifactAssociatonExportState;
	private final DeploymentEnvironmentService deploymentEnvironmentService;

	@Inject
	ArtifactAssociationExportToggleWebService(final ArtifactAssociatonExportState artifactAssociatonExportState,
			final DeploymentEnvironmentService deploymentEnvironmentService) {
		this.artifactAssociatonExportState = artifactAssociatonExportState;
		this.deploymentEnvironmentService = deploymentEnvironmentService;
	}

	@PutMapping("/set-export-enabled")
	@ApiResponses({ @ApiResponse(responseCode = "204", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "If this instance is hosted.") })
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	@Operation(summary = "Updates the export status to enable/disable the export of artifact pairs.")
	public void setExportEnabled(
			@Parameter(description = "Enabled status for exporting artifact pairs") @RequestParam(name = "enabled", required = true) final boolean enabled) {
		// The hosted check runs before any state change, so on a hosted instance the flag is left
		// as it was, even when the request asks to disable export; the 400 response declared above
		// describes this case.
		WebServicePreconditions.validate(!this.deploymentEnvironmentService.get().isHosted(),
				"Exporting artifact pairs cannot be enabled for this instance.");

		// True and false are both stored as given, and only after the hosted check has passed.
		this.artifactAssociatonExportState.setEnabled(enabled);
	}
}
