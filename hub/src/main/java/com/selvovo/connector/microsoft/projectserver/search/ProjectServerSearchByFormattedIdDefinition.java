/*
 * Declares the inputs of a formatted-ID search: a project, and a required string mapped to the
 * artifact's formatted ID. The formatted-ID operation reads both through getAttributeChecked.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldBuilders;

public class ProjectServerSearchByFormattedIdDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = ProjectServerFieldBuilders
					.project().create();

	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.required().create();

}
