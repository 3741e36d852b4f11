/*
 * Reads a QA Complete linked item into an ArtifactLink. A handle for the target artifact is built
 * from the item's entity code and id, in the same project as the owning entity. The link then gets
 * that handle as its target and the QA Complete link id as its own attribute. A missing entity
 * code stops the conversion with a ConnectorException before any builder is filled.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteArtifactType;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteLinkedItem;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

import javax.inject.Inject;

public class QaCompleteLinkedItemToArtifactLinkConverter implements ToEntityValueConverter<QaCompleteLinkedItem, ArtifactLink> {
	
	/**
	 * Held as a field and filled anew by each call to buildTargetArtifactHandle before create().
	 */
	@Inject
	private ArtifactHandleBuilder handleBuilder;
	@Inject
	private ArtifactLinkBuilder linkBuilder;
	@Inject
	private Conversions conversions;

	@Override
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, QaCompleteLinkedItem value) {
		ArtifactHandle handle = buildTargetArtifactHandle(entity, value);

		// A fresh empty link builder is taken from the injected one and pointed at the target
		// before any attribute is applied.
		ArtifactLinkBuilder artifactLinkBuilder = linkBuilder.newEmptyBuilder().target(handle);
		// LINK_ID identifies the link itself and is kept apart from the target's ID.
		conversions.forEntity(artifactLinkBuilder).convert(value.getLinkId()).applyTo(QaCompleteFieldTemplates.LINK_ID);
		return artifactLinkBuilder.create();
	}

	private ArtifactHandle buildTargetArtifactHandle(Entity entity, QaCompleteLinkedItem value) {

		String linkedEntityCode = value.getLinkedEntityCode();
		// Without an entity code the target type can't be resolved, so conversion stops here
		// instead of building a typeless handle.
		if (linkedEntityCode == null) {
			throw new ConnectorException("Could not build target artifact handle because the linked entity code is null");
		}
		QaCompleteArtifactType type = QaCompleteArtifactType.valueOfEntityCode(linkedEntityCode);
	
		ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);
		conversion.convert(type).applyTo(ArtifactFields.TYPE);
		// The target's QA Complete id is stored under the same ID field that the write-side
		// converter reads back.
		conversion.convert(value.getLinkedEntityId()).applyTo(QaCompleteFieldTemplates.ID);

		// The target handle is given the linking entity's project.
		handleBuilder.setAttribute(ArtifactFields.PROJECT,
				entity.getAttributeChecked(ArtifactFields.PROJECT));
		return handleBuilder.create();
	}
}
