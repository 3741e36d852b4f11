/*
 * Provides factory methods that return partly configured field builders for fields shared across
 * artifact types. Callers finish each builder with further settings such as readOnly() and then
 * call create(). Each method starts over from a Fields factory call rather than holding a builder
 * in a field, so settings one caller adds are applied to the builder that caller received.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.spi.schema.WebLinksFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;

import java.util.List;

/**
 * 
 * Standard fields for all artifact types
 * 
 */
public class QaCompleteFieldBuilders {

	/**
	 * Required and mapped to the standard project field; schemas add readOnly() where the project
	 * must not be changed.
	 */
	public static ValueWithLabelFieldBuilder project() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.PROJECT)
				.required();
	}

	/**
	 * The type depends on a project field that is built here by calling project() again and sealed
	 * read-only, which ties a type choice to its project.
	 */
	public static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField()
				.dependsOn(project().readOnly().create())
				.mapsTo(ArtifactFields.TYPE)
				.required();
	}

	/**
	 * Bounds of 0 to Integer.MAX_VALUE (2,147,483,647) keep the Long value within int range; the
	 * field maps to the ID template, whose identity is also "id".
	 */
	public static LongFieldBuilder id() {
		return Fields.newLongField()
				.label("ID")
				.identity("id")
				.mapsTo(QaCompleteFieldTemplates.ID)
				.readOnly()
				.minValue(0L)
				.maxValue(Integer.MAX_VALUE)
				.required();
	}

	/**
	 * Stored as the standard summary under the identity "Title".
	 */
	public static StringFieldBuilder title() {
		return Fields.newStringField()
				.identity("Title")
				.mapsTo(ArtifactFields.SUMMARY)
				.required();
	}

	/**
	 * Owner has no standard mapping and carries VOLATILE_WHEN_EMPTY volatility, as the attachment
	 * title does.
	 */
	public static DefaultFieldBuilder<PersonHandle> owner() {
		return Fields.newPersonHandleField()
				.identity("OwnerUserId")
				.label("Owner")
				.volatility(Volatility.VOLATILE_WHEN_EMPTY);
	}

	public static DefaultFieldBuilder<PersonHandle> assignee() {
		return Fields.newPersonHandleField()
				.identity("AssigneeUserId")
				.mapsTo(ArtifactFields.ASSIGNEE);
	}

	public static DefaultFieldBuilder<PersonHandle> creator() {
		return Fields.newPersonHandleField()
				.identity("OpenedBy")
				.label("Opened By")
				.mapsTo(ArtifactFields.CREATOR)
				.readOnly();
	}

	/**
	 * Closer and resolver are read-only and unmapped, known only by their identities and labels.
	 */
	public static DefaultFieldBuilder<PersonHandle> closer() {
		return Fields.newPersonHandleField()
				.identity("ClosedBy")
				.label("Closed By")
				.readOnly();
	}

	public static DefaultFieldBuilder<PersonHandle> resolver() {
		return Fields.newPersonHandleField()
				.identity("ResolvedBy")
				.label("Resolved By")
				.readOnly();
	}

	public static DefaultFieldBuilder<PersonHandle> updatedBy() {
		return Fields.newPersonHandleField()
				.identity("UpdateUserId")
				.label("Updated By")
				.mapsTo(ArtifactFields.MODIFIED_BY)
				.readOnly();
	}

	public static StringFieldBuilder formattedId() {
		return Fields.newStringField()
				.mapsTo(ArtifactFields.FORMATTED_ID)
				.required();
	}

	public static DefaultFieldBuilder<Revision> revision() {
		return Fields.newRevisionField()
				.mapsTo(ArtifactFields.REVISION)
				.readOnly()
				.required();
	}

	/**
	 * Only http and https URLs are allowed for the location; for example, an ftp link is refused.
	 */
	public static UriFieldBuilder uri() {
		return Fields.newUriField()
				.mapsTo(ArtifactFields.LOCATION)
				.label("URL")
				.readOnly()
				.urlWithSchemes("http", "https")
				.required();
	}

	/**
	 * uniqueUris() keeps duplicate URIs out of the collection.
	 */
	public static WebLinksFieldBuilder webLinks() {
		return Fields.newWebLinksField()
				.label("URL File Attachments")
				.identity("webFiles")
				.readOnly()
				.uniqueUris();
	}

	/**
	 * Linked items are left editable, unlike attachments and web links, which are read-only.
	 */
	public static ArtifactLinkCollectionFieldBuilder linkedItems() {
		return Fields.newMultiValueArtifactLinkField()
				.label("Linked Items")
				.identity("linkedItems");
	}

	/**
	 * nonEmptyContent() is set on the attachments field, and the collection itself is read-only.
	 */
	public static AttachmentCollectionFieldBuilder attachments() {
		return Fields.newAttachmentsField()
				.mapsTo(ArtifactFields.ATTACHMENTS)
				.nonEmptyContent()
				.label("Files")
				.readOnly();
	}

	/**
	 * Comments appear with the label Notes and the identity notes while mapping to the standard
	 * comments field.
	 */
	public final static DefaultFieldBuilder<List<Comment>> comments() {
		return Fields.newCommentsField()
				.label("Notes")
				.identity("notes")
				.mapsTo(ArtifactFields.COMMENTS);
	}

}
