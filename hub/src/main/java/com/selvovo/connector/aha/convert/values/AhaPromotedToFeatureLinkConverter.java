/*
 * Builds an ArtifactLink from a map-shaped value whose "id" becomes the target handle's ID, with
 * the handle type always set to feature. The injected handle and link builders are shared across
 * calls, and each call sets both handle attributes before creating the handle.
 */
package com.selvovo.connector.aha.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.schema.AhaArtifactHandleSchema;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class AhaPromotedToFeatureLinkConverter implements ToEntityValueConverter<Map<String, Object>, ArtifactLink> {

	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity from, Field<ArtifactLink> to, Map<String, Object> fromValue) {
		handleBuilder.setAttribute(AhaArtifactHandleSchema.ID, (String) fromValue.get("id"));
		// The type is fixed to feature and does not depend on anything in the map.
		handleBuilder.setAttribute(AhaArtifactHandleSchema.TYPE, AhaTypes.FEATURE.toValueWithLabel());
		return linkBuilder.target(handleBuilder.create()).create();
	}
}
