/*
 * Creates a Targetprocess assignable entity from an ArtifactDelta. It first checks the delta's
 * custom links with TargetprocessCustomLinkVerifier. It then posts the entity through
 * TargetprocessAssignableHandler and builds the new ArtifactHandle from the returned ID and the
 * delta's TYPE. The client and conversions are injected.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import javax.inject.Inject;

public class TargetprocessCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		// The link check runs before the post, so any exception it throws stops creation before a
		// request is sent.
		checkInternalRepositoryMultiLinks(input);
		return create(input);
	}

	private void checkInternalRepositoryMultiLinks(ArtifactDelta artifactDelta) {
		new TargetprocessCustomLinkVerifier(client).checkCustomLinks(artifactDelta);
	}

	private ArtifactHandle create(ArtifactDelta artifactDelta) {
		var response = new TargetprocessAssignableHandler(client, conversions, true).postAssignableEntity(artifactDelta);
		// TYPE is taken from the delta, not the response, so the delta must carry it or
		// getAttributeChecked fails.
		return createHandle(artifactDelta.toArtifact().getAttributeChecked(TargetprocessFields.TYPE), response);
	}

	/**
	 * The handle holds only two attributes: the server-assigned ID from the response and the
	 * requested type.
	 */
	ArtifactHandle createHandle(ValueWithLabel type, TargetprocessAssignableEntity response) {
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();
		handleBuilder.setAttribute(TargetprocessFields.ID, response.getId());
		handleBuilder.setAttribute(TargetprocessFields.TYPE, type);
		return handleBuilder.create();
	}

}
