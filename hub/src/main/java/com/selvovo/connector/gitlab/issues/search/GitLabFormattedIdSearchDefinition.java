/*
 * Declares the three input fields of the formatted-ID search: artifact type, project and formatted
 * IID.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

/**
 * Define the fields for a search by type, project and formatted ID.
 */
public class GitLabFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> TYPE = GitLabFields.type().create();

	/**
	 * Project is declared dependent on the type field; the formatted IID field declares no
	 * dependency.
	 */
	public static final Field<ValueWithLabel> PROJECT = GitLabFields.project().dependsOn(TYPE).create();

	public static final Field<String> FORMATTED_IID = GitLabFields.formattedIid().create();

}
