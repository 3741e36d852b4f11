/*
 * Converts a link field between its string form, which is an item id, and an ArtifactLink.
 * toModelValue reads the ID attribute from the link's target handle. toEntityValue builds a target
 * handle from the string and a type, then wraps the handle in a link. The type comes from the
 * field's target-attribute constraint. Both builders are injected and reused on every call, so
 * each call sets ID and TYPE before calling create.
 */
package com.selvovo.connector.aha.convert.values;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.schema.AhaArtifactHandleSchema;

import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AhaStringToArtifactLinkConverter implements ToModelValueConverter<ArtifactLink, String>,
		ToEntityValueConverter<String, ArtifactLink> {

	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Override
	public @Nullable String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		// A null link converts to null, which keeps getTarget() from being called on null.
		if (value == null) {
			return null;
		}
		return value.getTarget().getAttribute(AhaArtifactHandleSchema.ID);
	}

	@Override
	public @Nullable ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
		// The target handle needs both ID and TYPE, so the type is set next from the field's
		// constraint rather than from the value.
		handleBuilder.setAttribute(AhaArtifactHandleSchema.ID, value);
		handleBuilder.setAttribute(AhaArtifactHandleSchema.TYPE, getTypeFieldConstraint(field));
		return linkBuilder.target(handleBuilder.create()).create();
	}

	/**
	 * Maps the first value of the field's TARGET_ATTRIBUTE_VALUE constraint to FEATURE or IDEA by
	 * comparing it with each type's id, and throws ConnectorException for any other value.
	 */
	@SuppressWarnings("unchecked")
	private ValueWithLabel getTypeFieldConstraint(Field<ArtifactLink> field){
		Set<String> targetAttributeValues = ((LinkRequiresAttributeValue)field.getConstraints().getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues();
		// Only the first element of the set is used, so when there are several values the set's
		// iteration order decides which one. An empty set makes get(0) throw
		// IndexOutOfBoundsException.
		String allowedValue = Lists.newArrayList(targetAttributeValues).get(0);
		if(AhaTypes.FEATURE.toValueWithLabel().getId().equals(allowedValue)){
			return AhaTypes.FEATURE.toValueWithLabel();
		}
		if(AhaTypes.IDEA.toValueWithLabel().getId().equals(allowedValue)){
			return AhaTypes.IDEA.toValueWithLabel();
		}
		throw new ConnectorException("Unsupported link type: " + allowedValue);
	}
}
