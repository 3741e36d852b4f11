/*
 * Saves a changed artifact to the remote service in two steps. First it sends a
 * ReplaceObjectRequest whose object SdrmRequirementBuilder builds from the delta. Then it hands
 * the delta and the returned requirement to SdrmRelationshipUpdater.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ReplaceObjectRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ReplaceObjectResponse;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import javax.inject.Inject;

public class SdrmUpdateArtifactOperation extends UpdateArtifactOperation {
	@Inject
	private SoapClient client;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private ArtifactService localArtifactService;
	@Inject
	private Conversions conversions;

	@Override
	@Blocking
	protected void updateArtifact(ArtifactDelta delta) {
		ReplaceObjectResponse result = new SdrmSoapOperation().execute(client, repository, delta.toArtifact(),
				createRequest(delta), ReplaceObjectResponse.class);
		final RequirementOut resultRequirement = result.getResult();
		// A response with no requirement is reported as ArtifactNotFoundException, and then no
		// relationship update is attempted.
		if (resultRequirement == null) {
			throw new ArtifactNotFoundException();
		}
		new SdrmRelationshipUpdater(client, repository).update(delta, resultRequirement);
	}

	public ReplaceObjectRequest createRequest(ArtifactDelta delta) {
		ReplaceObjectRequest request = new ReplaceObjectRequest();
		// The builder gets the local artifact service and a conversion tied to this delta's
		// entity.
		request.setObject(new SdrmRequirementBuilder(localArtifactService, conversions.forEntity(delta)).build(delta));
		return request;
	}
}
