/*
 * Picks object methods by method id and, for the match, builds an artifact link field mapped to
 * the parent artifact, limited by target type.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

/**
 * Turns the task parent id into a required parent link.
 */
public class PpmProParentFieldConverter extends PpmProFieldConverter {

	public static final String TASK_PARENT_METHOD_ID = "50065";
	public static final String TASK_PARENT_TYPE_METHOD_ID = "5100";

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		// The constant comes first, so a null method id gives false instead of a
		// NullPointerException.
		return TASK_PARENT_METHOD_ID.equals(entityField.getMethodId());
	}

	/**
	 * isCreation is not used, so the link is required both on creation and later.
	 */
	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		// The target must have type "5" or "4".
		return Fields.newArtifactLinkField()
				.mapsTo(ArtifactFields.PARENT_ARTIFACT)
				.requiresTargetAttributeValue(ArtifactFields.TYPE, "5", "4")
				.required();
	}

}
