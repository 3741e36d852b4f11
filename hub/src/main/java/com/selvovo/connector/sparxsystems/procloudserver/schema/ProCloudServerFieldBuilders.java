/*
 * Provides factory methods that return partly configured field builders for this connector's
 * well-known fields, plus one builder per tag name configured on the repository. Each method
 * starts from a Fields factory and chains mapping, media type and constraint settings, and callers
 * such as the schema retriever may chain more, like readOnly(), before calling create(). The
 * builders map either to shared artifact and comment field properties or to the connector's own
 * field templates. The parent link only accepts targets whose TYPE is the id of a parent-capable
 * artifact type. Tag builders are derived on each call from the repository's tag-names attribute.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.sparxsystems.procloudserver.ProCloudServerHtmlLanguage;
import com.selvovo.connector.sparxsystems.procloudserver.ProCloudServerQuotedSpaceDelimitedStringParser;
import com.selvovo.connector.sparxsystems.procloudserver.ProCloudServerRepositorySchema;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains definitions of well-known fields, e.g. fields mapping to significant artifact field properties (e.g. the
 * ArtifactFields.DESCRIPTION field property)
 */
public class ProCloudServerFieldBuilders {

	/**
	 * The well-known field representing the type of an artifact
	 */

	@SuppressWarnings("deprecation")
	public static ValueWithLabelFieldBuilder type() {
		// Required because the TYPE value is what the parent link checks: a parent target is
		// accepted only when its TYPE is one of the ids collected from types that report
		// isParent().
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
	}

	/**
	 * The well-known field representing the unique ID of an artifact
	 */
	@SuppressWarnings("deprecation")
	public static StringFieldBuilder guid() {
		// The identifier is required and read-only. It maps to the connector's own identifier
		// template, not to a standard artifact field.
		return Fields.newStringField().mapsTo(ProCloudServerFieldTemplates.IDENTIFIER).required().readOnly();
	}

	/**
	 * The well-known field representing the parent of an artifact
	 */
	@SuppressWarnings("deprecation")
	public static ContainerLinkFieldBuilder parent() {
		// @formatter:off
		return Fields.newContainerLinkField()
				.mapsTo(ProCloudServerFieldTemplates.PARENT)
				.requiresTargetAttributeValue(
					ArtifactFields.TYPE, 
					ProCloudServerArtifactType.allTypes()
						.stream()
						.filter(type -> type.isParent())
						.map(type -> type.toValueWithLabel().getId())
						.collect(Collectors.toList()))
				.required();		
		// @formatter:on
	}

	/**
	 * The well-known field representing the child artifacts
	 */
	@SuppressWarnings("deprecation")
	public static ArtifactLinkCollectionFieldBuilder children() {
		// @formatter:off
		return Fields.newMultiValueArtifactLinkField()
				.semantics(StandardFieldSemantics.CHILD_ARTIFACTS)
				.mapsTo(ProCloudServerFieldTemplates.NESTED_RESOURCES)
				.readOnly(); 
		// @formatter:on
	}

	/**
	 * The well-known field representing the unique, human readable ID of an artifact
	 */
	@SuppressWarnings("deprecation")
	public static StringFieldBuilder formattedId() {
		// Required but writable here; the schema retriever adds readOnly() when it builds the full
		// artifact schema.
		return Fields
				.newStringField()
				.mapsTo(ArtifactFields.FORMATTED_ID).required();
	}

	/**
	 * The well-known field representing the revision of an artifact.
	 */
	@SuppressWarnings("deprecation")
	public static DefaultFieldBuilder<Revision> revision() {
		// Revision is both read-only and required in every schema that uses this builder.
		return Fields
				.newRevisionField()
				.mapsTo(ArtifactFields.REVISION)
				.readOnly()
				.required();	
	}
	
	/**
     * The well-known field representing the comments
     */
	@SuppressWarnings("deprecation")
	public static DefaultFieldBuilder<List<Comment>> comments() {
		// No required or read-only constraint is set, so the comment list stays writable unless a
		// caller changes it.
		return Fields
				.newCommentsField()
				.mapsTo(ArtifactFields.COMMENTS);
	}

	/**
	 * Builds the body field of a single comment, held as plain-text rich text and required.
	 */
	@SuppressWarnings("deprecation")
	public static RichTextFieldBuilder commentContent() {
		return Fields
			.newRichTextField()
			.mapsTo(CommentFields.CONTENT)
			.mediaType(MediaType.TEXT_PLAIN)
			.required();
	}

	/**
	 * Builds a comment's author field through the author template, capped at 255 characters and
	 * marked VOLATILE_WHEN_EMPTY.
	 */
	@SuppressWarnings("deprecation")
	public static StringFieldBuilder commentAuthor() {
		return Fields
			.newStringField()
			.mapsTo(ProCloudServerFieldTemplates.AUTHOR_TEMPLATE)
			.volatility(Volatility.VOLATILE_WHEN_EMPTY)
			.maxLength(255);
	}

	/**
	 * Builds the optional in-reply-to reference of a comment as a plain string field.
	 */
	@SuppressWarnings("deprecation")
	public static StringFieldBuilder commentReply() {
		return Fields
			.newStringField()
			.mapsTo(CommentFields.IN_REPLY_TO);
	}


	/**
	 * Builds one string field builder per tag name read from the repository's TAG_NAMES attribute,
	 * in the order the parser returns them.
	 */
	@SuppressWarnings("deprecation")
	public static List<StringFieldBuilder> getTagFieldBuilders(ArtifactRepository repository) {
		String tagNamesString = repository.getAttribute(ProCloudServerRepositorySchema.TAG_NAMES);

		// A missing attribute yields an empty list, so a repository without tag names produces no
		// tag fields and no error.
		List<String> tagNames = (tagNamesString == null) ? Collections.emptyList()
				: new ProCloudServerQuotedSpaceDelimitedStringParser().parseToList(tagNamesString);

		return tagNames.stream()
				.map(tagName -> newTagFieldBuilder(tagName))
				.collect(Collectors.toList());
	}

	/**
	 * The raw tag name serves as both identity and label. The builder maps to no template and
	 * carries IS_GENERATED_TAG_FIELD set to true.
	 */
	private static StringFieldBuilder newTagFieldBuilder(String tagName) {
		return Fields
				.newStringField()
					.identity(tagName)
				.label(tagName)
					.property(ProCloudServerFieldPropertyKeys.IS_GENERATED_TAG_FIELD, true);
	}

	/**
	 * Builds the diagram field as rich text in the connector's HTML media type. The schema
	 * retriever adds it only for diagram types.
	 */
	@SuppressWarnings("deprecation")
	public static final RichTextFieldBuilder diagram() {
		return Fields
				.newRichTextField()
				.mapsTo(ProCloudServerFieldTemplates.DIAGRAM)
				.mediaType(ProCloudServerHtmlLanguage.PRO_CLOUD_SERVER_HTML_TYPE);
	}

}
