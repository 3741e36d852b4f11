/*
 * Supplies the creation schema for issues when GitLabIsIssueType holds: the common creation fields
 * followed by assignees and then milestone.
 */
package com.selvovo.connector.gitlab.issues.schema.issues;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;
import com.selvovo.connector.gitlab.issues.schema.GitLabSchemaUtility;

import java.util.List;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@SuppressWarnings("unchecked")
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The list from the utility is extended in place, so it must support add; the two issue
		// fields always come after every common field.
		List<Field<?>> fields = GitLabSchemaUtility.getCommonFieldsForArtifactCreationSchema();

		fields.add(GitLabFields.ASSIGNEES);
		fields.add(GitLabFields.MILESTONE);
		return fields;
	}
}
