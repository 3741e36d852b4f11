/*
 * Fills the injected handle builder with the task's id, the fixed task type and the entity's
 * project, then creates the link from that builder; the id goes through the conversion bound to
 * the same builder.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

/**
 * Links to a task in the same project. The type is fixed to the task type, and the project is
 * copied from the current entity.
 */
class HpPpmSoapTaskToArtifactLinkConverter implements ToEntityValueConverter<HpPpmSoapTask, ArtifactLink> {

	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Inject
	private Conversions conversions;

	@Override
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, HpPpmSoapTask value) {
		ToEntityValueConversion forEntity = conversions.forEntity(artifactHandleBuilder);
		// The id reaches the builder only through the conversion bound to it on the line above, so
		// that binding must come first.
		forEntity.convert(value.getTaskId()).applyTo(HpPpmFields.ID);
		artifactHandleBuilder.setAttribute(HpPpmFields.TYPE, HpPpmTypeOptionsOperation.TASK_TYPE);
		// Uses getAttribute here, not the getAttributeChecked call the predecessor converter makes
		// for the same field.
		artifactHandleBuilder.setAttribute(HpPpmFields.PROJECT,
				entity.getAttribute(HpPpmFields.PROJECT));
		// create() builds the handle from all three attributes set above on the shared builder.
		return ArtifactLink.create(artifactHandleBuilder.create());
	}

}
