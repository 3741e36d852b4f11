/*
 * Lists the fields for creating a Bugzilla attachment: file name and summary, made from
 * BugzillaAttachmentSchema's shared builders without the readOnly step used there.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class BugzillaAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> FILE_NAME = BugzillaAttachmentSchema.fileNameBuilder()//
			.create();
	public static final Field<String> SUMMARY = BugzillaAttachmentSchema.summaryBuilder()//
			.create();
}
