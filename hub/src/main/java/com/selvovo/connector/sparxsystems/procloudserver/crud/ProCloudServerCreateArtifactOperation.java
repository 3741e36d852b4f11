/*
 * Creates an artifact on the server and returns a handle for it. ProCloudServerResourceBuilder
 * turns the delta into a resource payload, which is POSTed to the create endpoint. The plaintext
 * response, the new resource's URI, is cut down to its braced GUID and prefixed by type to form
 * the handle's identifier.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PlaintextDeserializer;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.rest.ProCloudServerResponseProcessor;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.Objects;

import javax.inject.Inject;

public class ProCloudServerCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private AuthenticationStateProvider authenticationStateProvider;

	@Inject
	private Conversions conversions;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta artifactDelta) {
		// The type is read before posting because it decides the identifier prefix once the URI
		// comes back.
		Artifact artifact = artifactDelta.toArtifact();
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		ProCloudServerResourceWrapper payload = createPayload(artifactDelta);

		// The plaintext deserializer inside the response processor makes the body arrive as a raw
		// String, the URI of the created resource.
		String artifactUri = restClient.with(new ProCloudServerResponseProcessor(new PlaintextDeserializer()))
				.doPost("/am/cf/resource/", String.class, payload);
		String guid = extractGuid(type, artifactUri);
		return buildArtifactHandle(guid);
	}

	private ProCloudServerResourceWrapper createPayload(ArtifactDelta artifactDelta) {
		ProCloudServerResourceWrapper payload = new ProCloudServerResourceWrapper();
		ProCloudServerResource resource = new ProCloudServerResourceBuilder(authenticationStateProvider,
				conversions.forEntity(artifactDelta.toArtifact()), repositoryStateProvider)
						.buildForCreation(artifactDelta);
		payload.setResource(resource);
		return payload;
	}

	// the created resource's URI contains the braced GUID, which gets the type prefix
	private String extractGuid(ValueWithLabel type, String artifactUri) {
		// The braces are kept: for a URI ending in "/{X}/" on a non-package type this yields
		// "el_{X}". If the URI has no '{', indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		return getTypePrefix(type)
				+ artifactUri.substring(artifactUri.indexOf('{'), artifactUri.indexOf('}') + 1);
	}

	private String getTypePrefix(ValueWithLabel type) {
		// Only the exact id "Package" gets "pk_"; every other id, including null, falls back to
		// "el_".
		if (Objects.equals(type.getId(), "Package")) {
			return "pk_";
		}
		return "el_";
	}

	private ArtifactHandle buildArtifactHandle(String guid) {
		// The handle carries only the prefixed GUID under IDENTIFIER, which the delete operation
		// and the update payload read back.
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();
		handleBuilder.setAttribute(ProCloudServerFieldTemplates.IDENTIFIER, guid);
		return handleBuilder.create();
	}

}
