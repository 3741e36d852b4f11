/*
 * Declares the two fields that identify an existing artifact, its type and its record ID, and both
 * are required and read-only.
 */
package com.selvovo.connector.cherwell.servicemanagement.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ServiceManagementArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required().readOnly().create();

	/**
	 * The record ID maps to the busObRecId template from the field templates class.
	 */
	public static final Field<String> RECORD_ID = Fields.newStringField().mapsTo(ServiceManagementFieldTemplates.RECORD_ID).required().readOnly().create();

}
