/*
 * Creates a requirement in Dimensions RM. createArtifact builds a create request from the delta
 * and sends it through SdrmSoapOperation. It then forms the new artifact's handle from the input's
 * scope attributes plus the PUID returned by the server. processResponse reads only the result's
 * PUID from the response.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.serena.dimensionsrm.convert.SdrmEntityConverter;
import com.selvovo.connector.serena.dimensionsrm.model.soap.CreateObjectExRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.CreateObjectExResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import javax.inject.Inject;

public class SdrmCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private SoapClient client;
	@Inject
	private ArtifactRepository repository;

	@Inject
	private ArtifactService artifactService;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		CreateObjectExResponse response = new SdrmSoapOperation().execute(client, repository, input.toArtifact(),
				createRequest(input), CreateObjectExResponse.class);
		return processResponse(input, response);

	}

	public CreateObjectExRequest createRequest(ArtifactDelta delta) {
		CreateObjectExRequest request = new CreateObjectExRequest();
		// Field values are converted through conversions bound to this delta; the builder
		// validates the category before mapping, so an unknown category stops the request from
		// being sent.
		request.setAnObject(new SdrmRequirementBuilder(artifactService, conversions.forEntity(delta)).build(delta));
		return request;
	}

	public ArtifactHandle processResponse(ArtifactDelta delta, CreateObjectExResponse response) {
		Artifact artifact = delta.toArtifact();
		ArtifactHandleBuilder builder = newHandleBuilder();
		// Scope attributes are copied first so the handle carries the same scope as the input; the
		// ID attribute then takes the server-assigned PUID.
		SdrmEntityConverter.copyScopeAttributes(builder, artifact);
		builder.setAttribute(SdrmFields.ID, response.getResult().getPUID());

		return builder.create();
	}
}
