/*
 * Declares the single input of a by-project search, the project whose tasks are listed. The shared
 * search code also uses this field as the attribute key on each artifact it builds.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldBuilders;

public class ProjectServerSearchByProjectDefinition extends DefineSearchDefinitionOperation {
	public static final Field<ValueWithLabel> PROJECT = ProjectServerFieldBuilders
					.project().create();

}
