/*
 * Declares the fields accepted when creating an attachment.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * {@link DefineArtifactAttachmentCreationSchemaOperation} for ServiceNow.
 * 
 */
public class ServiceDeskAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	/**
	 * The filename is the only field declared here and must be supplied for every new attachment.
	 */
	public static final Field<String> FILENAME = Fields.newStringField() //
			.mapsTo(AttachmentFields.FILENAME) //
			.required() //
			.create();

}
