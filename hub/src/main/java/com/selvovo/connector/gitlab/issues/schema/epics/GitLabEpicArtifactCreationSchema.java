/*
 * Supplies the creation schema for epics when GitLabIsEpicType holds: the fields offered on
 * creation are the common creation fields from GitLabSchemaUtility.
 */
package com.selvovo.connector.gitlab.issues.schema.epics;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.schema.GitLabSchemaUtility;

import java.util.List;

@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {
	@SuppressWarnings("unchecked")
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// No epic-specific field is added here, unlike the issue creation schema, which appends
		// assignees and milestone.
		return GitLabSchemaUtility.getCommonFieldsForArtifactCreationSchema();
	}
}
