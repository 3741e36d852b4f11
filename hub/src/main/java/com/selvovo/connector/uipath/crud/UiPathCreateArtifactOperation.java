/*
 * Creates a UiPath item from an artifact delta and returns a handle for it. The delta is converted
 * into a map payload and POSTed to the project's item collection. The handle is then built from
 * the id the server assigns in the response, together with the project and type taken from the
 * delta. Subclasses can override any of the protected steps.
 */
package com.selvovo.connector.uipath.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.convert.UiPathEntityBuilder;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;

import java.util.Map;

import javax.inject.Inject;

public abstract class UiPathCreateArtifactOperation extends
		CreateArtifactOperation {

	@Inject
	protected RestClient client;

	@Inject
	protected Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		// The POST has to happen first because the handle needs the id the server assigns to the
		// new item.
		UiPathItem newArtifact = createUiPathItem(delta);
		return toArtifactHandle(delta, newArtifact);
	}

	protected UiPathItem createUiPathItem(ArtifactDelta delta) {
		Map<String, Object> payload = toPayload(delta);
		// The literal s after {#type} is appended to whatever the type placeholder resolves to,
		// giving the collection path. The response body is read as the created item.
		UiPathItem newArtifact = client.doPost("/{#projectId}/{#type}s",
				UiPathItem.class, payload);
		return newArtifact;
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> toPayload(ArtifactDelta delta) {
		final ToModelValueConversion conversion = conversions
				.forEntity(delta);
		return new UiPathEntityBuilder(delta, conversion).build();
	}

	protected ArtifactHandle toArtifactHandle(ArtifactDelta delta,
			UiPathItem newArtifact) {

		// Project and type are read from the delta rather than from the response, so the handle
		// carries the values the caller supplied.
		final Artifact input = delta.toArtifact();
		final ValueWithLabel project = input
				.getAttributeChecked(ArtifactFields.PROJECT);
		final ValueWithLabel type = input
				.getAttributeChecked(ArtifactFields.TYPE);

		final ArtifactHandleBuilder builder = newHandleBuilder();

		final ToEntityValueConversion conversion = conversions
				.forEntity(builder);
		conversion.convert(newArtifact.getId()).applyTo(
				UiPathArtifactHandleSchema.ID);
		conversion.convert(type).applyTo(UiPathArtifactHandleSchema.TYPE);
		conversion.convert(project).applyTo(UiPathArtifactHandleSchema.PROJECT);

		return builder.create();
	}
}
