/*
 * Supplies preconfigured field builders for the Salesforce connector's artifact, attachment and
 * comment schemas. Each method starts a builder chain from Fields, so callers can add settings
 * such as a label or readOnly before calling create, as SalesforceCommentSchema does. Every
 * builder here that carries IS_SYNTHETIC also uses an identity starting with "$".
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.salesforce.SalesforceFieldConstraints;
import com.selvovo.connector.salesforce.richtext.SalesforceFeedCommentBodyHtmlMarkupLanguage;
import com.selvovo.connector.salesforce.richtext.SalesforceIdeaCommentBodyHtmlMarkupLanguage;

import java.util.Date;
import java.util.List;

public final class SalesforceFieldBuilders {

	/**
	 * Same settings as SalesforceLegacyArtifactSchemaScopeOperation.TYPE, but returned as a
	 * builder so callers can extend it.
	 */
	public static ValueWithLabelFieldBuilder type() {
		return Fields
				.newValueWithLabelField()
				.mapsTo(ArtifactFields.TYPE)
				.identity("$type")
				.property(SalesforceFieldProperties.IS_SYNTHETIC, true)
				.required();
	}

	/**
	 * Read-only and capped at 18 characters, the same limit commentId uses. It maps to the ID
	 * template rather than to an ArtifactFields entry.
	 */
	public static StringFieldBuilder id() {
		return Fields
				.newStringField()
				.mapsTo(SalesforceFieldTemplates.ID)
				.required()
				.maxLength(18)
				.readOnly();
	}

	public static StringFieldBuilder formattedId() {
		return Fields.newStringField()
				.mapsTo(ArtifactFields.FORMATTED_ID)
				.description("The name field of the object, or the object's identity if there is none")
				.required();
	}

	public static DefaultFieldBuilder<Revision> revision() {
		return Fields.newRevisionField().identity("$revision")
				.property(SalesforceFieldProperties.IS_SYNTHETIC, true);
	}

	static StringFieldBuilder attachmentName() {
		return Fields
				.newStringField().identity("Name").label("Name")
				.mapsTo(AttachmentFields.FILENAME)
				.required();
	}

	static StringFieldBuilder attachmentDescription() {
		return Fields
				.newStringField().identity("Description").label("Description")
				.mapsTo(AttachmentFields.DESCRIPTION);
	}

	/**
	 * Identity and label are the same string, chosen per comment type; for example, CASE_COMMENT
	 * gives "CaseComments". These strings match each constant's relationshipName in
	 * SalesforceCommentType.
	 */
	static DefaultFieldBuilder<List<Comment>> comments(SalesforceCommentType commentType) {
		return Fields
				.newCommentsField()
				.identity(getFieldIdFromCommentType(commentType))
				.label(getFieldIdFromCommentType(commentType));
	}

	/**
	 * NO_COMMENTS reaches default and throws IllegalArgumentException naming its label, so
	 * comments() can only be built for the three real comment types.
	 */
	private static String getFieldIdFromCommentType(SalesforceCommentType commentType) {
		switch (commentType) {
		case CASE_COMMENT:
			return "CaseComments";
		case FEED_COMMENT:
			return "Feeds";
		case IDEA_COMMENT:
			return "Comments";
		default:
			throw new IllegalArgumentException(
					"Cannot create comment field for comment type " + commentType.getLabel());
		}
	}

	/**
	 * Unlike id(), this builder is not read-only and has no label. SalesforceCommentSchema adds
	 * readOnly and a label that depends on the comment type.
	 */
	public static StringFieldBuilder commentId() {
		return Fields.newStringField().identity("Id")
				.mapsTo(CommentFields.ID)
				.maxLength(18)
				.required();
	}

	/**
	 * Limits accepted dates to the range given by the SalesforceFieldConstraints millisecond
	 * constants.
	 */
	public static DateTimeFieldBuilder commentCreatedDate() {
		return Fields
				.newDateTimeField().identity("CreatedDate").label("Created Date")
				.mapsTo(CommentFields.CREATED)
				.required()
				.minValue(new Date(SalesforceFieldConstraints.MIN_DATE_MILLISECS_SINCE_EPOCH))
				.maxValue(new Date(SalesforceFieldConstraints.MAX_DATE_MILLISECS_SINCE_EPOCH));
	}

	public static DefaultFieldBuilder<PersonHandle> commentCreator() {
		return Fields
				.newPersonHandleField()
				.identity("CreatedById").label("Created By ID")
				.mapsTo(CommentFields.CREATOR);
	}

	/**
	 * Shared base for the three body builders below. It sets no identity, so each variant supplies
	 * its own along with a media type and a length limit.
	 */
	private static RichTextFieldBuilder commentBody() {
		return Fields
				.newRichTextField()
				.label("Body")
				.mapsTo(CommentFields.CONTENT);
	}

	/**
	 * Case comment bodies are plain text of up to 4000 characters and, unlike feed bodies, are not
	 * required.
	 */
	public static RichTextFieldBuilder commentBodyCase() {
		return commentBody().identity("CommentBody")
				.mediaType(MediaType.TEXT_PLAIN)
				.maxLength(4000);
	}

	public static RichTextFieldBuilder commentBodyIdea() {
		return commentBody().identity("CommentBody")
				.mediaType(SalesforceIdeaCommentBodyHtmlMarkupLanguage.MEDIA_TYPE_HTML)
				.maxLength(4000);
	}

	/**
	 * The only required body variant. It allows 10000 characters and uses the feed HTML media
	 * type.
	 */
	public static RichTextFieldBuilder commentBodyFeed() {
		return commentBody()
				.identity("Body")
				.mediaType(SalesforceFeedCommentBodyHtmlMarkupLanguage.MEDIA_TYPE_HTML)
				.required()
				.maxLength(10000);
	}

	/**
	 * Reuses the label of CommentFields.PRIVATE. Only the case comment schema includes this field.
	 */
	public static DefaultFieldBuilder<Boolean> commentIsPrivate() {
		return Fields.newBooleanField()
				.identity("$IsPrivate")
				.label(CommentFields.PRIVATE.getLabel())
				.description("A synthetic field that stores the inverse value of IsPublished.")
				.mapsTo(CommentFields.PRIVATE)
				.property(SalesforceFieldProperties.IS_SYNTHETIC, true);
	}

	private SalesforceFieldBuilders() {
		// utility class
	}

}
