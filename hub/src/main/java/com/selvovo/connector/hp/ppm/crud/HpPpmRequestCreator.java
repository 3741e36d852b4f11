/*
 * Creates a request in the repository. The delta is built into an HpPpmRequest and posted to
 * dm/requests. The id from the response and the artifact's type then become the new artifact
 * handle, whose project is set to the option used for projectless types.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.options.HpPpmProjectOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

public class HpPpmRequestCreator {

	private final RestClient restClient;
	private final ArtifactHandleBuilder handleBuilder;
	private final Conversions conversions;

	public HpPpmRequestCreator(RestClient restClient, ArtifactHandleBuilder handleBuilder, Conversions conversions) {
		this.restClient = restClient;
		this.handleBuilder = handleBuilder;
		this.conversions = conversions;
	}

	public ArtifactHandle create(final Artifact artifact, final ArtifactDelta delta) {
		HpPpmRequest request = new HpPpmRequestBuilder().build(delta, conversions);

		// Only the id of the returned request is used, and the rest of the response is dropped.
		final Long id = restClient.doPost("dm/requests", HpPpmRequest.class, request).getId();
		final ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		return buildArtifactHandle(type, id);
	}

	/**
	 * Sets the project, type and id on the injected builder and then creates the handle, and the
	 * same builder instance is reused by every call to create.
	 */
	private ArtifactHandle buildArtifactHandle(ValueWithLabel type, Long id) {
		handleBuilder.setAttribute(ArtifactFields.PROJECT, HpPpmProjectOptionsOperation.NONE_OPTION_FOR_PROJECTLESS_TYPES);
		handleBuilder.setAttribute(ArtifactFields.TYPE, type);
		handleBuilder.setAttribute(HpPpmFields.ID, id);
		return handleBuilder.create();
	}
}
