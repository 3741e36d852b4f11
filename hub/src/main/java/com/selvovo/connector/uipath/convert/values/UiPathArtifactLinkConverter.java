/*
 * Converts link fields between entity links and the plain id strings used in the model.
 * toModelValue reads the ID attribute of the link's target handle. toEntityValue builds a handle
 * from the entity's project, a type option and the given id, then wraps it in a link. The target
 * type comes from the field's TARGET_ATTRIBUTE_VALUE constraint, so each converted link field
 * needs that constraint with at least one value.
 */
package com.selvovo.connector.uipath.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathArtifactLinkConverter
		implements ToModelValueConverter<ArtifactLink, String>, ToEntityValueConverter<String, ArtifactLink> {

	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		// Only the target id reaches the model; the target's project and type are not carried
		// over.
		return value.getTarget().getAttribute(UiPathArtifactHandleSchema.ID);
	}

	@Nullable
	@Override
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
		ValueWithLabel project = entity.getAttributeChecked(ArtifactFields.PROJECT);
		String linkType = getArtifactLinkTargetType(field);
		// The type option is looked up by id among the entity's options for TYPE, or created when
		// no option has that id.
		ArtifactHandle handle = handleBuilder.setAttribute(ArtifactFields.PROJECT, project)
				.setAttribute(ArtifactFields.TYPE,
						optionsProvider.getOptions(entity, UiPathArtifactHandleSchema.TYPE).getOrCreateById(linkType))
				.setAttribute(UiPathFieldTemplates.ID, value).create();

		return linkBuilder.target(handle).create();
	}

	private String getArtifactLinkTargetType(Field<ArtifactLink> field) {
		// The cast requires the constraint configuration to be a LinkRequiresAttributeValue, or a
		// ClassCastException results. Only the first value is used, and an empty value set throws
		// ConnectorException naming the field label.
		return ((LinkRequiresAttributeValue) field.getConstraints()
				.getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues().stream().findFirst()
						.orElseThrow(() -> new ConnectorException(
								MessageFormat.format("No linked type constraint found for field {0}", field.getLabel())));
	}

}
