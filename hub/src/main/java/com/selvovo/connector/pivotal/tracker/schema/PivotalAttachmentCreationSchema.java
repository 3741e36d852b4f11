/*
 * Limits attachment creation to one required filename of at most 255 characters that may not
 * contain / \ + [ ] ' < or >.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class PivotalAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).maxLength(255).illegalCharacters("/\\+[]'<>").required().create();
}
