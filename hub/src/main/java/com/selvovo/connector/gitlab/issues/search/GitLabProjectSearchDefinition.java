/*
 * Declares the project-wide search fields: an artifact type and a project declared as depending on
 * it.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

public class GitLabProjectSearchDefinition extends DefineSearchDefinitionOperation {
	
	public static final Field<ValueWithLabel> TYPE = GitLabFields.type().create();

	public static final Field<ValueWithLabel> PROJECT = GitLabFields.project().dependsOn(TYPE).create();
}
