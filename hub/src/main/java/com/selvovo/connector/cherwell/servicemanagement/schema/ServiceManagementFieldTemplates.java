/*
 * Holds constant field templates, each pairing a server field name with a display label, such as
 * busObRecId with Record ID.
 */
package com.selvovo.connector.cherwell.servicemanagement.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ServiceManagementFieldTemplates {

	public static final FieldTemplate<String> RECORD_ID = FieldTemplate.newFieldTemplate("busObRecId", "Record ID");
	public static final FieldTemplate<ValueWithLabel> TASK_TYPE = FieldTemplate.newFieldTemplate("TaskTypeID", "Task Type");

	private ServiceManagementFieldTemplates() {
		// Utility class.
	}

}
