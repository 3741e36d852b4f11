/*
 * Declares the fields of an older search definition: a required project mapped to the common
 * project field under the identity project_id, plus a type and a formatted IID from the shared
 * GitLab field factory. None of these fields is read-only.
 */
package com.selvovo.connector.gitlab.issues.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

public class GitLabLegacyFormattedIdSearchDefinitionSchema extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
			.identity("project_id")//
			.mapsTo(ArtifactFields.PROJECT)//
			.required()//
			.create();

	public static final Field<ValueWithLabel> TYPE = GitLabFields.type().create();

	public static final Field<String> FORMATTED_IID = GitLabFields.formattedIid().create();

	public GitLabLegacyFormattedIdSearchDefinitionSchema() {
	}
}
