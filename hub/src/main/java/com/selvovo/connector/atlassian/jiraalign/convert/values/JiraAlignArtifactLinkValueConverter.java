/*
 * Maps artifact links to and from the bare numeric IDs JiraAlign stores. Outgoing, the ID
 * attribute of the link target is returned only if it is all digits; otherwise a
 * LinkedArtifactNotFoundException is thrown. Incoming, a handle is built whose type comes from the
 * field's link constraint, which must name exactly one known JiraAlign type, and whose ID is the
 * raw value.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignEpicArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldTemplates;

import java.text.MessageFormat;
import java.util.Set;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Convert an {@link Entity} {@link ArtifactLink} to a JiraAlign value (just an ID) and vice versa.
 */
public class JiraAlignArtifactLinkValueConverter implements
		ToEntityValueConverter<String, ArtifactLink>,
		ToModelValueConverter<ArtifactLink, String> {

	@Inject
	protected ArtifactHandleBuilder handleBuilder;

	@Override
	public @Nullable String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		String id = value.getTarget().getAttributeChecked(JiraAlignFieldTemplates.ID);
		// Pattern.matches needs the whole string to match, so "12a" or an empty ID is rejected.
		if (Pattern.matches("[0-9]+", id)) {
			return id;
		} else {
			throw new LinkedArtifactNotFoundException(MessageFormat.format(
					"{0} is not a valid ID for a linked artifact", id), null);
		}
	}

	@Override
	public @Nullable ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
		// Without a single resolvable target type the link cannot be typed, so the value is
		// dropped as null.
		if (getArtifactLinkTargetType(field) == null) {
			return null;
		}

		// A theme ID of "0" means the epic has no theme
		if (field.equals(JiraAlignEpicArtifactSchema.THEME) && "0".equals(value)) {
			return null;
		}

		// Both the type and the ID are set on the injected builder before every create().
		handleBuilder.setAttribute(ArtifactFields.TYPE,
				getArtifactLinkTargetType(field));
		handleBuilder.setAttribute(JiraAlignFieldTemplates.ID, value);
		return ArtifactLink.create(handleBuilder.create());
	}

	@Nullable
	private ValueWithLabel getArtifactLinkTargetType(Field<?> artifactLinkField) {
		Set<String> linkTypes = getAllowedLinkTypes(artifactLinkField);
		// A constraint listing zero or several types is ambiguous, as is an ID unknown to
		// JiraAlignTypes; both yield null.
		if (linkTypes.size() == 1) {
			String targetTypeId = linkTypes.iterator().next();
			JiraAlignTypes type = JiraAlignTypes.fromId(targetTypeId);
			if (type != null) {
				return type.toValueWithLabel();
			}
		}
		return null;
	}

	private Set<String> getAllowedLinkTypes(Field<?> field) {
		// The cast assumes the field's TARGET_ATTRIBUTE_VALUE configuration is a
		// LinkRequiresAttributeValue.
		return ((LinkRequiresAttributeValue) field.getConstraints()
				.getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues();
	}
}
