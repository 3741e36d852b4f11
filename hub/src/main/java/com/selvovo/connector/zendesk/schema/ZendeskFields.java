/*
 * Declares the finished ticket fields shared by the schema operations, plus a type() factory that
 * returns a builder. The handle schema uses ID and a read-only type; the schema scope finishes its
 * own writable type from the same factory.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class ZendeskFields {

	/**
	 * minValue(0L) rejects negative IDs; zero is allowed.
	 */
	public static final Field<Long> ID = Fields.newLongField().mapsTo(ZendeskFieldTemplates.ID).minValue(0L)
			.required().readOnly().create();
	/**
	 * Maps the requester to the generic creator field, volatile when empty and required only under
	 * requiredIfNonEmpty.
	 */
	public static final Field<PersonHandle> REQUESTER = Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR)
			.identity("requester_id").label("Requester").volatility(Volatility.VOLATILE_WHEN_EMPTY)
			.requiredIfNonEmpty().create();

	/**
	 * Multi-person field with no generic mapping, keyed by collaborator_ids.
	 */
	public static final Field<List<PersonHandle>> COLLABORATORS = Fields.newMultiPersonHandleField().label("CCs")
			.identity("collaborator_ids").create();

	/**
	 * Space and comma are illegal in a tag value, so "billing issue" contains one while
	 * "billing_issue" contains none; acceptsNewValues is set and no generic mapping is given.
	 */
	public static final Field<List<ValueWithLabel>> TAGS = Fields.newMultiValueWithLabelField().identity("tags")
			.label("Tags").illegalCharacters(" ,").acceptsNewValues().create();

	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
			.identity("location").readOnly().create();
	/**
	 * Revision and comments fields use only the library defaults.
	 */
	public static final Field<Revision> REVISION = Fields.newRevisionField().create();
	public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().create();

	/**
	 * 1024L * 1024 = 1048576 bytes, computed in long arithmetic because of the long literal;
	 * attachments are read-only and need non-empty content.
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField().readOnly()
			.nonEmptyContent().maxSizeInBytes(1024L * 1024).create();

	/**
	 * Required read-only formatted ID with no Zendesk identity of its own.
	 */
	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.required().readOnly().create();

	/**
	 * Each call starts from Fields.newValueWithLabelField(), so the handle schema's readOnly() and
	 * the scope's plain create() configure separate builders.
	 */
	public static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
	}

	/**
	 * Creation and update times carry no precision constraint, unlike the attachment CREATED_AT.
	 */
	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED)
			.identity("created_at").required().readOnly().create();
	public static final Field<Date> UPDATED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
			.identity("updated_at").required().readOnly().create();
	/**
	 * Read-only and not required.
	 */
	public static final Field<Boolean> CLOSED = Fields.newBooleanField().mapsTo(ArtifactFields.CLOSED).readOnly()
			.create();

}
