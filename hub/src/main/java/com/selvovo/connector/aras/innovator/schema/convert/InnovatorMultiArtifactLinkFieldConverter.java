/*
 * Turns relationship fields into multi-value artifact link fields when their target type is the id
 * of one of the InnovatorTypes values. The builder limits targets to that type and stores the
 * relationship name as a property. Fields whose name contains Affected Item become read-only.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.aras.innovator.InnovatorTypes;
import com.selvovo.connector.aras.innovator.model.InnovatorField;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.util.List;

/**
 * Converts artifact link (relationship) fields, e.g. Affected Items.
 * 
 */
public class InnovatorMultiArtifactLinkFieldConverter implements InnovatorFieldConverter<List<ArtifactLink>> {

	@Override
	public boolean canConvert(InnovatorField field) {
		// Unlike the single link converter, this checks the target type rather than the data
		// source and does not look at the data type.
		for (InnovatorTypes value : InnovatorTypes.values()) {
			if (isSupportedArtifactType(field, value)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSupportedArtifactType(InnovatorField field, InnovatorTypes value) {
		return value.getType().getId().equals(field.getTargetType());
	}

	@Override
	public FieldBuilder<List<ArtifactLink>, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		ArtifactLinkCollectionFieldBuilder builder = managedFields.newMultiValueArtifactLinkField();
		builder.requiresTargetAttributeValue(ArtifactFields.TYPE, field.getTargetTypeChecked());
		builder.property(InnovatorFieldProperties.RELATIONSHIP_NAME, field.getRelationshipIdChecked());
		// The null check comes first, so getNameChecked is reached only for named fields.
		if (field.getName() != null && field.getNameChecked().contains("Affected Item")) {
			builder.readOnly();
		}

		// TODO see whether we want to allow add ArtifactLink for change report relationships
		return builder;
	}

}
