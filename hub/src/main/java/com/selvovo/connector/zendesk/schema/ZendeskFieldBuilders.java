/*
 * Holds partly configured ticket field builders that callers finish with create(), possibly after
 * further settings. Unlike ZendeskFields, these are builders rather than finished fields, so each
 * schema can choose its own final settings.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;

import java.nio.charset.StandardCharsets;

public class ZendeskFieldBuilders {

	/**
	 * Identity constants reused by the builders below.
	 */
	public static final String ID_SUBJECT = "subject";
	public static final String ID_COMMENT = "comment";
	public static final String ID_ASSIGNEE = "assignee_id";

	/**
	 * The limit counts UTF-8 bytes, not characters: a subject of 100 characters of 3 bytes each
	 * uses 300 bytes and exceeds 255.
	 */
	public static final StringFieldBuilder SUBJECT = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
			.identity(ID_SUBJECT).maxLengthInBytes(255, StandardCharsets.UTF_8);

	/**
	 * Maps the description to the comment identity; 16 * 1024 gives a maximum length of 16384.
	 */
	public static final RichTextFieldBuilder DESCRIPTION = Fields.newRichTextField()
			.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).identity(ID_COMMENT).mediaType(MediaType.TEXT_PLAIN)
			.maxLength(16 * 1024).required();

	/**
	 * Unlike STATUS and PRIORITY, which map to generic artifact fields, this maps to the Zendesk
	 * ticket type template.
	 */
	public static final ValueWithLabelFieldBuilder TICKET_TYPE = Fields.newValueWithLabelField()
			.mapsTo(ZendeskFieldTemplates.TICKET_TYPE).requiredIfNonEmpty();
	/**
	 * The only builder here marked volatile.
	 */
	public static final ValueWithLabelFieldBuilder STATUS = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.STATUS).volatility(Volatility.VOLATILE).requiredIfNonEmpty();

	public static final ValueWithLabelFieldBuilder PRIORITY = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PRIORITY).requiredIfNonEmpty();

	/**
	 * Assignee has no required setting.
	 */
	public static final DefaultFieldBuilder<PersonHandle> ASSIGNEE = Fields.newPersonHandleField()
			.mapsTo(ArtifactFields.ASSIGNEE).identity(ID_ASSIGNEE);
}
