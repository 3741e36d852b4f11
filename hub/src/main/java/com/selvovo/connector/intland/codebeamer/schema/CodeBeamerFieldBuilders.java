/*
 * Static factory methods that return preconfigured field builders for the standard codeBeamer
 * artifact, comment, attachment, transition and web-link fields, so callers can add settings
 * before calling create(). Identities made by the two private helpers get a leading "$". Builders
 * built on shared templates are tied to them with mapsTo. The two rich-text builders share one
 * media type from getCodeBeamerMediaTypeForRichText(). CodeBeamerFields builds its constants from
 * several of these methods and adds read-only, required or dependsOn settings on top.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.Revision;

import java.util.List;

public class CodeBeamerFieldBuilders {

	/**
	 * Space and tab; createFormattedIdFieldBuilder passes them as illegal characters, so a
	 * formatted ID containing either is rejected.
	 */
	static final String WHITESPACE_CHARACTERS = " \t";

	/**
	 * Uses the template's own identity with the "$" prefix added, so a template identity "x"
	 * becomes "$x".
	 */
	private static String createUniqueIdentityFromTemplate( FieldTemplate<?> fieldTemplate) {
		return createUniqueIdentityFromString( fieldTemplate.getIdentity());
	}

	/**
	 * Prefixes "$", so "tracker" becomes "$tracker". This keeps these identities apart from the
	 * raw metadata keys that CodeBeamerFieldCreator.createField uses as identities, unless a key
	 * itself starts with "$".
	 */
	private static String createUniqueIdentityFromString( String string) {
		return "$" + string;
	}

	/**
	 * Gives the comments field a "$"-prefixed identity but does not call mapsTo or readOnly,
	 * unlike the attachments builder below.
	 */
	static DefaultFieldBuilder<List<Comment>> createCommentFieldBuilder() {
		return Fields.newCommentsField().identity(
			createUniqueIdentityFromTemplate( ArtifactFields.COMMENTS));
	}

	/**
	 * Attachments map to the shared template, are read-only and require non-empty content.
	 */
	static AttachmentCollectionFieldBuilder createAttachmentFieldBuilder() {
		return Fields.newAttachmentsField().identity(
			createUniqueIdentityFromTemplate( ArtifactFields.ATTACHMENTS)).mapsTo( ArtifactFields.ATTACHMENTS)
				.nonEmptyContent().readOnly();
	}

	/**
	 * Comment content is required, while the transition comment built below is not; both use the
	 * same codeBeamer markup media type.
	 */
	public static RichTextFieldBuilder createCommentContentFieldBuilder() {
		return Fields.newRichTextField().mediaType( getCodeBeamerMediaTypeForRichText()).mapsTo( CommentFields.CONTENT)
				.required();
	}

	public static RichTextFieldBuilder createTransitionCommentContentFieldBuilder() {
		return Fields.newRichTextField().mediaType( getCodeBeamerMediaTypeForRichText()).mapsTo(
			TransitionFields.COMMENT);
	}

	/**
	 * Plain text tagged with the markup language name, so consumers can tell codeBeamer markup
	 * apart from ordinary plain text.
	 */
	public static MediaType getCodeBeamerMediaTypeForRichText() {
		return MediaTypes.mediaTypeForMarkupLanguage( MediaType.TEXT_PLAIN, "codebeamer Markup");
	}

	/**
	 * No identity or label is set here, so the caller must supply them before create().
	 */
	public static StringFieldBuilder createCommentInReplyToFieldBuilder() {
		return Fields.newStringField().mapsTo( CommentFields.IN_REPLY_TO);
	}

	/**
	 * Neither required nor read-only here; CodeBeamerFields adds required(), dependsOn(project)
	 * and, for one variant, readOnly().
	 */
	public static ValueWithLabelFieldBuilder createTrackerBuilder() {
		return Fields.newValueWithLabelField().mapsTo( ArtifactFields.TYPE).label( "Tracker").identity(
			createUniqueIdentityFromString( "tracker")).description(
			"The field that indicates the type (tracker) of artifact.");
	}

	public static ValueWithLabelFieldBuilder createProjectBuilder() {
		return Fields.newValueWithLabelField().mapsTo( ArtifactFields.PROJECT).identity(
			createUniqueIdentityFromTemplate( ArtifactFields.PROJECT)).description(
			"The field that indicates the project that contains the artifact.").required();
	}

	/**
	 * Required, labelled "ID" and rejects whitespace; CodeBeamerFields calls this twice and adds
	 * readOnly() to only one of the results.
	 */
	static StringFieldBuilder createFormattedIdFieldBuilder() {
		return Fields.newStringField().mapsTo( ArtifactFields.FORMATTED_ID).identity(
			createUniqueIdentityFromTemplate( ArtifactFields.FORMATTED_ID)).label( "ID").required().illegalCharacters(
			WHITESPACE_CHARACTERS);
	}

	/**
	 * Identity is "$version", not derived from the REVISION template; always required and
	 * read-only.
	 */
	static DefaultFieldBuilder<Revision> createRevisionFieldBuilder() {
		return Fields.newRevisionField().mapsTo( ArtifactFields.REVISION).identity(
			createUniqueIdentityFromString( "version")).required().readOnly();
	}

	static UriFieldBuilder createLocationFieldBuilder() {
		return Fields.newUriField().mapsTo( ArtifactFields.LOCATION).identity(
			createUniqueIdentityFromTemplate( ArtifactFields.LOCATION)).readOnly();
	}

	/**
	 * Required filename that rejects every character in the given set; no identity is set here.
	 */
	public static StringFieldBuilder createFileNameFieldBuilder() {
		return Fields.newStringField().label( "Filename").mapsTo(
			AttachmentFields.FILENAME).illegalCharacters(
			"#%:<>/?\\\\/*|\\\"\u2018\u2019\u201a\u201b\u201c\u201d\u201e\u201f\u301d\u301e\u301f\uFF02\uFF07").required();
	}

	/**
	 * The identity "url" is set directly, without the "$" prefix.
	 */
	static UriFieldBuilder createUrlWebLinkFieldBuilder() {
		return Fields.newUriField().identity( "url").label( "URL").required().mapsTo( WebLinkFields.LOCATION);
	}

	/**
	 * Predecessor, successor and position are marked volatile and get no identity here.
	 */
	public static ArtifactLinkFieldBuilder createPredecessorFieldBuilder() {
		return Fields.newArtifactLinkField().mapsTo( CodeBeamerFieldTemplates.PREDECESSOR).volatility(
			Volatility.VOLATILE);
	}

	public static ArtifactLinkFieldBuilder createSuccessorFieldBuilder() {
		return Fields.newArtifactLinkField().mapsTo( CodeBeamerFieldTemplates.SUCCESSOR).volatility(
			Volatility.VOLATILE);
	}

	public static StringFieldBuilder createAbsolutePositionFieldBuilder() {
		return Fields.newStringField().mapsTo( CodeBeamerFieldTemplates.ABSOLUTE_POSITION).volatility(
			Volatility.VOLATILE);
	}

	/**
	 * API_NAME records the name "parent" alongside the shared parent-artifact template.
	 */
	public static ArtifactLinkFieldBuilder createParentFieldBuilder() {
		return Fields
				.newArtifactLinkField()
				.mapsTo(ArtifactFields.PARENT_ARTIFACT)
				.volatility(Volatility.VOLATILE)
				.property(CodeBeamerFieldPropertyKeys.API_NAME, "parent");
	}

	/**
	 * Uses the same template and semantics that CodeBeamerMultiArtifactLinkFieldCreator applies to
	 * the "children" key, and is read-only here as well.
	 */
	public static ArtifactLinkCollectionFieldBuilder createChildrenFieldBuilder() {
		return Fields
				.newMultiValueArtifactLinkField()
				.mapsTo(CodeBeamerFieldTemplates.CHILDREN)
				.semantics( StandardFieldSemantics.CHILD_ARTIFACTS)
				.volatility(Volatility.VOLATILE)
				.readOnly()
				.property(CodeBeamerFieldPropertyKeys.API_NAME, "children");
	}

	private CodeBeamerFieldBuilders() {

	}

}
