/*
 * Defines the scope a person search runs in, which is a single required workspace.
 */
package com.selvovo.connector.asana.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;

public class AsanaPersonSearchScopeSchema extends DefinePersonSearchScopeSchemaOperation {

	/**
	 * AsanaSearchPersonOperation reads this workspace's id from the scope to choose which
	 * workspace it queries.
	 */
	public static final Field<ValueWithLabel> WORKSPACE = Fields.newValueWithLabelField()
			.mapsTo(AsanaFieldTemplates.WORKSPACE)
			.required()
			.create();

}
