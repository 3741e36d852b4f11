/*
 * Defines the person-handle schema as the single resource-code field, so a handle carries the same
 * identity key as a full person.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

import java.util.List;

public class PlanviewPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema() {

		// The new list is mutable and holds the shared constant instance.
		return Lists.newArrayList(new Field[] { PlanviewPersonSchema.RESOURCE_CODE });

	}

}
