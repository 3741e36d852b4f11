/*
 * Declares the fields that identify an artifact handle: shared space, original workspace, entity
 * and ID, which defineSchema returns in that order. The workspace and entity fields are read-only
 * and chained, so the original workspace depends on the shared space and the entity depends on the
 * original workspace.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getEntityBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getOriginalWorkspaceBuilder;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class HpNgaArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> ORIGINAL_WORKSPACE = getOriginalWorkspaceBuilder()
			.copy()
			.dependsOn(HpNgaFields.SHARED_SPACE)
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> ENTITY = getEntityBuilder()
			.copy()
			.dependsOn(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE)
			.readOnly()
			.create();

	@Override
	protected List<Field<?>> defineSchema() {
		return ImmutableList.<Field<?>>of(
				HpNgaFields.SHARED_SPACE, ORIGINAL_WORKSPACE, ENTITY, HpNgaFields.ID);
	}
}
