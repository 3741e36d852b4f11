/*
 * Defines the fields for creating an attachment as a file name alone. The field is built from the
 * shared file-name builder and, unlike in the attachment read schema, is left writable.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

import java.util.List;

public class CodeBeamerAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	/**
	 * Created once at class load and returned for every scope.
	 */
	private static final Field<String> FILENAME = CodeBeamerFieldBuilders.createFileNameFieldBuilder().create();

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return ImmutableList.<Field<?>> of(FILENAME);
	}

}
