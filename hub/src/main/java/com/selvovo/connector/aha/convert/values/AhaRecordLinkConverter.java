/*
 * Converts one record link into an ArtifactLink that targets one end of the link, chosen from the
 * field and the entity. The parent end is used when the field is parent-direction, or when it is a
 * relates-to field and this entity is the link's child; otherwise the child end is used. The
 * handle's type is resolved from the record type, and the link keeps the record link's ID.
 */
package com.selvovo.connector.aha.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.aha.model.AhaLinkDirections;
import com.selvovo.connector.aha.model.AhaLinkTypes;
import com.selvovo.connector.aha.model.AhaRecordLink;
import com.selvovo.connector.aha.schema.AhaAbstractArtifactSchema;
import com.selvovo.connector.aha.schema.AhaArtifactHandleSchema;
import com.selvovo.connector.aha.schema.AhaFieldProperties;
import com.selvovo.connector.aha.schema.AhaFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class AhaRecordLinkConverter implements ToEntityValueConverter<AhaRecordLink, ArtifactLink> {

	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity from, Field<ArtifactLink> to, AhaRecordLink fromValue) {
		// Options come from the entity's TYPE field rather than the target field, so record types
		// are resolved as artifact types.
		ArtifactOptions options = optionsProvider.getOptions(from, AhaAbstractArtifactSchema.TYPE);

		// For a relates-to link with parent "P" and child "C", an entity with ID "C" gets a handle
		// to "P". An entity with ID "P" on a field that is not parent-direction gets a handle to
		// "C".
		if (isRelatesToLinkWithChildRecordValue(from, to, fromValue) || isParentLinkDirection(to)) {
			setHandleWithParentId(fromValue, options);
		} else {
			setHandleWithChildId(fromValue, options);
		}

		return buildArtifactLink(fromValue);
	}

	private boolean isParentLinkDirection(Field<ArtifactLink> to) {
		return AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT.name()
				.equals(to.getProperty(AhaFieldProperties.LINK_DIRECTION));
	}

	private boolean isRelatesToLinkWithChildRecordValue(Entity from, Field<ArtifactLink> to, AhaRecordLink fromValue) {
		// The target field is read with the checked getter, so it is expected to carry
		// LINK_TYPE_ID. The child end is compared with the entity's ID.
		return AhaLinkTypes.RELATES_TO.getApiId().equals(to.getPropertyChecked(AhaFieldProperties.LINK_TYPE_ID))
				&& fromValue.getChildRecordId().equals(from.getAttribute(AhaFieldTemplates.ID));
	}

	private void setHandleWithParentId(AhaRecordLink fromValue, ArtifactOptions options) {
		handleBuilder.setAttribute(AhaArtifactHandleSchema.ID, fromValue.getParentRecordId());
		handleBuilder.setAttribute(AhaArtifactHandleSchema.TYPE,
				options.getOrCreateById(fromValue.getParentRecordType()));
	}

	private void setHandleWithChildId(AhaRecordLink fromValue, ArtifactOptions options) {
		handleBuilder.setAttribute(AhaArtifactHandleSchema.ID, fromValue.getChildRecordId());
		handleBuilder.setAttribute(AhaArtifactHandleSchema.TYPE, options.getOrCreateById(fromValue.getChildRecordType()));
	}

	private ArtifactLink buildArtifactLink(AhaRecordLink fromValue) {
		// The link's own ID is copied from the record link, alongside the handle just built.
		return linkBuilder.target(handleBuilder.create()).setAttribute(ArtifactLinkFields.ID, fromValue.getId()).create();
	}
}
