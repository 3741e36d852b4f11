/*
 * Declares the field schema of an older artifact handle: a required, read-only numeric ID, a
 * required, read-only project mapped to the common project field under the identity project_id,
 * and a read-only type from the shared GitLab field factory.
 */
package com.selvovo.connector.gitlab.issues.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

public class GitLabLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * Accepted IDs run from 1 up to the largest int value, stored as a long.
	 */
	public static final Field<Long> ID = Fields.newLongField()//
			.mapsTo(FieldTemplate.newFieldTemplate("id", "ID"))//
			.minValue(1L)//
			.maxValue(Integer.valueOf(Integer.MAX_VALUE).longValue())//
			.required()//
			.readOnly()//
			.create();

	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
			.identity("project_id")//
			.mapsTo(ArtifactFields.PROJECT)//
			.required()//
			.readOnly()//
			.create();

	public static final Field<ValueWithLabel> TYPE = GitLabFields.type().readOnly().create();

	public GitLabLegacyArtifactHandleSchema() {
	}
}
