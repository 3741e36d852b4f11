/*
 * Turns the type-4 attribute with method projectId into a read-only, flat container link that maps
 * to the project template; its target must have TYPE "4". It is last in the base converter list,
 * so it only gets this attribute when every earlier converter declines it, including the person
 * converter's type-4 check.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;

public class PpmProProjectContainerFieldConverter extends PpmProFieldConverter {

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		String fieldTypeId = entityField.getFieldTypeId();
		return isProjectIdField(fieldTypeId, entityField.getMethod());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		ContainerLinkFieldBuilder builder = Fields
				.newContainerLinkField()
				.readOnly()
				.flatHierarchy()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, "4")
				.mapsTo(PpmProFieldTemplates.PROJECT);
		if (!isCreation) {
			// Outside of creation the read-only project field is marked required.
			builder.required();
		}
		return builder;
	}

	/**
	 * Both parts must match; any other type-4 attribute is not handled here.
	 */
	protected static boolean isProjectIdField(String fieldTypeId, String method) {
		return "4".equals(fieldTypeId)
				&& "projectId".equals(method);
	}
}
