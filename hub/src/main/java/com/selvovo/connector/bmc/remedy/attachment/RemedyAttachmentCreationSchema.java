/*
 * Declares the fields a client may supply when creating a Remedy attachment: creator, file name
 * and size. Each is created from a copy of the matching shared builder in RemedyAttachmentFields.
 */
package com.selvovo.connector.bmc.remedy.attachment;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;

public class RemedyAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<PersonHandle> CREATED_BY = RemedyAttachmentFields.CREATED_BY.copy().create();
	public static final Field<String> FILENAME = RemedyAttachmentFields.FILENAME.copy().create();
	public static final Field<Long> SIZE = RemedyAttachmentFields.SIZE.copy().create();

}
