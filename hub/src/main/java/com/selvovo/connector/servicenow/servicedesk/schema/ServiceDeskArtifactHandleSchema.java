/*
 * Defines the handle that identifies a ServiceNow artifact: the sys_id field followed by the type
 * field.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

/**
 * The {@link DefineArtifactHandleSchemaOperation} implementation for ServiceNow.
 * 
 */
public class ServiceDeskArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema() {
		// The returned list is immutable and keeps sys_id before type.
		return ImmutableList.<Field<?>> of( //
				ServiceDeskFields.SYS_ID, //
				ServiceDeskFields.TYPE //
		);
	}
}
