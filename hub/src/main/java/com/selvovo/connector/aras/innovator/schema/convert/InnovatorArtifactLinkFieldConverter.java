/*
 * Maps a single-valued, item-typed Innovator field onto an artifact link field when the field's
 * data source equals the id of one of the InnovatorTypes values. The id and config_id fields are
 * excluded. The resulting builder accepts only link targets whose type attribute equals that data
 * source.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.aras.innovator.InnovatorTypes;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

/**
 * Converts artifact link (item) fields.
 */
public class InnovatorArtifactLinkFieldConverter implements InnovatorFieldConverter<ArtifactLink> {

	@Override
	public boolean canConvert(InnovatorField field) {
		// The item's own id and config_id are rejected here even when their data source would
		// match a known type.
		if (field.getNameChecked().equals("id") || field.getNameChecked().equals("config_id")) {
			return false;
		}
		if (field.isDataType("item")) {
			for (InnovatorTypes value : InnovatorTypes.values()) {
				if (value.getType().getId().equals(field.getDataSource())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public FieldBuilder<ArtifactLink, ArtifactLinkFieldBuilder> createFieldBuilder(InnovatorField field,
			ManagedFields managedFields) {
		ArtifactLinkFieldBuilder builder = managedFields.newArtifactLinkField();
		builder.requiresTargetAttributeValue(ArtifactFields.TYPE, field.getDataSourceChecked());
		return builder;
	}

}
