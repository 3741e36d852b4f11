/*
 * Turns one relationship map from a multi-valued link field into an ArtifactLink, or into null
 * when the map lacks a related item or its config id. The id is read from related_id, then
 * config_id, then id. The type comes from InnovatorArtifactLinkConverter.getTypeChecked, so these
 * handles match those built for single links.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorMultiArtifactLinkConverter
		implements ToEntityValueConverter<Map<String, Object>, ArtifactLink> {
	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Override
	public @Nullable ArtifactLink toEntityValue(Entity workingCopy, Field<ArtifactLink> field,
			Map<String, Object> value) {
		// An incomplete relationship gives null here instead of the exception the single-link
		// converter raises.
		return isValid(value) ? buildArtifactLink(field, value) : null;
	}

	private boolean isValid(Map<String, Object> value) {
		return value.get("related_id") != null && getId(value) != null;
	}

	private ArtifactLink buildArtifactLink(Field<ArtifactLink> field, Map<String, Object> value) {
		ArtifactHandleBuilder builder = artifactHandleBuilder.newEmptyBuilder();
		builder.setAttribute(InnovatorArtifactHandleSchema.CONFIG_ID, getId(value));
		builder.setAttribute(InnovatorArtifactHandleSchema.TYPE,
				ValueWithLabel.create(InnovatorArtifactLinkConverter.getTypeChecked(field)));
		return ArtifactLink.create(builder.create());
	}

	private @Nullable String getId(Map<String, Object> relationship) {
		// The nested maps come from unchecked casts; a related_id that is not a map fails with
		// ClassCastException here.
		Map<String, Map<String, String>> relatedId = (Map<String, Map<String, String>>) relationship.get("related_id");
		if (relatedId != null) {
			Map<String, String> configId = relatedId.get("config_id");
			if (configId != null) {
				return configId.get("id");
			}
		}
		return null;
	}
}
