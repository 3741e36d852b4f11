/*
 * The formatted-ID search takes one input: a required formatted ID field built from the task
 * schema.
 */
package com.selvovo.connector.asana.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

public class AsanaSearchByFormattedIdDefinition extends DefineSearchDefinitionOperation {

	public static final Field<String> FORMATTED_ID = AsanaTaskFields.formattedId().create();
}
