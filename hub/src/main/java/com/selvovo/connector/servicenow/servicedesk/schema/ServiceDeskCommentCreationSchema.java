/*
 * Defines the fields for adding a comment: a plain-text rich text content field with identity
 * work_notes, and a required boolean that marks the comment private. The content field's maximum
 * length is copied from the existing comment field's property when that property is present, and
 * is left unset otherwise.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The {@link DefineArtifactCommentCreationSchemaOperation} implementation for ServiceDesk.
 * 
 */
public class ServiceDeskCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final String CONTENT_ID = "work_notes"; //$NON-NLS-1$
	
	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> existingCommentField) {
		RichTextFieldBuilder content = Fields.newRichTextField() //
				.identity(CONTENT_ID) //
				.mapsTo(CommentFields.CONTENT) //
				.mediaType(MediaType.TEXT_PLAIN);

		// Null when the existing field has no max-length property, in which case no limit is
		// applied.
		Long maxLength = getMaxCommentLength(existingCommentField);

		if (maxLength != null) {
			// intValue keeps only the low 32 bits, so the stored limit must fit in an int; a value
			// above Integer.MAX_VALUE would wrap around.
			content.maxLength(maxLength.intValue());
		}

		List<Field<?>> fields = new ArrayList<>();
		fields.add(content.create());
		fields.add(Fields.newBooleanField().mapsTo(CommentFields.PRIVATE).required().create());
		return fields;
	}

	@Nullable
	private Long getMaxCommentLength(Field<List<Comment>> existingCommentField) {
		// hasProperty is checked first, so getPropertyChecked is only called for a property that
		// exists.
		return existingCommentField.hasProperty(ServiceDeskConstants.FIELD_PROPERTY_COMMENT_MAX_LENGTH)
				? existingCommentField.getPropertyChecked(ServiceDeskConstants.FIELD_PROPERTY_COMMENT_MAX_LENGTH)
				: null;
	}
}
