package com.selvovo.connector.clarizen.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;

/**
 * Handles fields that are to other tasks as ArtifactLink fields.
 * 
 */
public class ClarizenArtifactLinkFieldConverter extends ClarizenFieldConverter<ArtifactLink> {

	@Override
	public boolean canConvert(ClarizenField field, ValueWithLabel type) {
		// Parent links to projects, tasks and milestones go to the container converter instead.
		// This keeps the two link converters from both matching a field.
		return isLinkField(field) && !ClarizenContainerLinkFieldConverter.isContainerLinkField(field, type);
	}

	/**
	 * constructs the field - assumes canConvert has already passed. This method is free to throw runtime exceptions if
	 * an unexpected condition is met
	 */
	@Override
	public FieldBuilder<ArtifactLink, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type) {
		// The target type is checked non-null, because canConvert can also pass through
		// isParentField without a single supported referenced entity.
		ArtifactLinkFieldBuilder fieldBuilder = Fields.newArtifactLinkField();
		fieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE,
				Preconditions.checkNotNull(getSupportedTargetType(field)));
		return fieldBuilder;
	}
}
