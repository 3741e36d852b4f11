/*
 * Builds the request body for a new standard work info under a parent artifact. The parent id and
 * type come from the parent entity, and the submitter is resolved from the creator field of the
 * comment or attachment value. Subclasses then add the fields that belong to their value kind.
 * When the parent is a work order, the parent id is also set as the work order id.
 */
package com.selvovo.connector.bmc.remedy.rest.workinfo;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewStandardWorkInfo;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import javax.inject.Inject;

public abstract class RemedyAbstractRestNewStandardWorkInfoConverter<T extends Entity> {

	@Inject
	private ArtifactService service;
	@Inject
	private Conversions conversions;

	/**
	 * Used with field injection; the other constructor supplies the same two collaborators
	 * directly.
	 */
	protected RemedyAbstractRestNewStandardWorkInfoConverter() {
	}

	protected RemedyAbstractRestNewStandardWorkInfoConverter(ArtifactService service, Conversions conversions) {
		this.service = service;
		this.conversions = conversions;
	}

	public RemedyRestNewStandardWorkInfo toModelValue(Entity entity, T value) {
		final RemedyRestNewStandardWorkInfo workInfo = new RemedyRestNewStandardWorkInfo();

		final String parentId = entity.getAttributeChecked(RemedyArtifactFields.ID_TEMPLATE);
		final ValueWithLabel type = entity.getAttributeChecked(ArtifactFields.TYPE);

		// The parent id is stored under the field name the type maps to, so the same id lands in a
		// different column for each parent type.
		workInfo.setParentId(RemedyTypeId.getWorkInfoIdFieldNameForType(type), parentId);
		if (RemedyArtifactType.isWorkOrder(type)) {
			workInfo.setWorkOrderId(parentId);
		}

		// A single conversion of the value is used both for the submitter lookup and by the
		// subclass hook.
		final ToModelValueConversion conversion = conversions.forEntity(value);
		workInfo.setSubmitter(
				RemedyCommentAndAttachmentHelper.getWorkInfoSubmitter(conversion, CommentFields.CREATOR, service));

		// Runs last, after the parent id, work order id and submitter have been set.
		setEntityTypeSpecificValues(workInfo, conversion);
		return workInfo;
	}

	/**
	 * Gets the conversion built from the value and fills in the remaining work info fields.
	 */
	protected abstract void setEntityTypeSpecificValues(RemedyRestNewStandardWorkInfo workInfo,
			ToModelValueConversion conversion);

}
