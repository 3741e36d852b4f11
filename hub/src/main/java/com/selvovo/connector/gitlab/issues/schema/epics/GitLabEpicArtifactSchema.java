/*
 * Supplies the read schema for epics when GitLabIsEpicType holds: the common artifact fields
 * followed by the linked-issues field.
 */
package com.selvovo.connector.gitlab.issues.schema.epics;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;
import com.selvovo.connector.gitlab.issues.schema.GitLabSchemaUtility;

import java.util.List;

@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicArtifactSchema extends DefineArtifactSchemaOperation {

	@SuppressWarnings("unchecked")
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The returned list is appended to in place, so it must accept add; an immutable list
		// would make the next line throw UnsupportedOperationException.
		List<Field<?>> definedFields = GitLabSchemaUtility.getCommonFieldsForArtifactSchema();
		definedFields.add(GitLabFields.LINKED_ISSUES);
		return definedFields;
	}
}
