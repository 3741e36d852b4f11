/*
 * Builds a comment entity from a Salesforce comment record, first adjusting the record according
 * to the comment type configured for the owning entity. For a feed comment with a plain-text body,
 * the body is rewritten in place as a one-paragraph rich-text document. For a case comment, the
 * private flag is derived from the published flag. Only after these steps does the generic
 * Salesforce-to-entity conversion fill the comment builder, so it sees the rewritten body.
 */
package com.selvovo.connector.salesforce.convert.values;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.salesforce.convert.SalesforceToEntityConverter;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.richtext.SalesforceFeedCommentBodyHtmlMarkupLanguage;
import com.selvovo.connector.salesforce.schema.SalesforceCommentType;
import com.selvovo.connector.salesforce.schema.SalesforceFieldBuilders;

import java.io.StringWriter;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;

class SalesforceObjectToCommentValueConverter implements ToEntityValueConverter<SalesforceObject, Comment> {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Inject
	private Conversions conversions;

	@Inject
	private CommentBuilder commentBuilder;

	@Override
	@Nullable
	public Comment toEntityValue(Entity entity, Field<Comment> field, SalesforceObject sobject) {
		SalesforceCommentType commentType = SalesforceCommentType.getConfiguredTypeForEntity(repository,
				stateProvider.get(), entity);

		// Rewriting the body changes the record's own attribute map, so any caller holding the
		// same record sees the rich-text body afterwards.
		if (SalesforceCommentType.FEED_COMMENT.equals(commentType) && feedCommentHasPlainTextBody(sobject)) {
			convertFeedCommentBodyToRichText(sobject);
		}
		if (SalesforceCommentType.CASE_COMMENT.equals(commentType)) {
			setCommentIsPrivateFromIsPublishedField(commentBuilder, sobject);
		}

		return SalesforceToEntityConverter.convert(conversions.forEntity(commentBuilder), sobject, commentBuilder)
				.create();
	}

	private static boolean feedCommentHasPlainTextBody(SalesforceObject commentModel) {
		// A missing IsRichText counts as rich text, so only an explicit false returns true and
		// triggers the rewrite.
		return !MoreObjects.firstNonNull(commentModel.getBooleanAttribute("IsRichText"), Boolean.TRUE);
	}

	private void convertFeedCommentBodyToRichText(SalesforceObject commentModel) {
		String commentBodyAttribute = SalesforceFieldBuilders.commentBodyFeed().getIdentity();
		// A null body becomes an empty string, which gives an empty paragraph rather than a
		// failure.
		String plainTextCommentBody = Strings.nullToEmpty(commentModel.getStringAttribute(commentBodyAttribute));
		commentModel.getAttributes().put(commentBodyAttribute,
				convertFeedCommentBodyToRichTextUsingDocumentBuilder(plainTextCommentBody));
	}

	private String convertFeedCommentBodyToRichTextUsingDocumentBuilder(String plainTextBody) {
		StringWriter richTextStringWriter = new StringWriter();

		DocumentBuilder builder = new SalesforceFeedCommentBodyHtmlMarkupLanguage()
				.createDocumentBuilder(richTextStringWriter);
		// Wraps the whole body in a single paragraph. The plain text goes in as character content,
		// so the markup language decides how it is written out.
		builder.beginDocument();
		builder.beginBlock(DocumentBuilder.BlockType.PARAGRAPH, new Attributes());
		builder.characters(plainTextBody);
		builder.endBlock();
		builder.endDocument();

		return richTextStringWriter.toString();
	}

	private void setCommentIsPrivateFromIsPublishedField(CommentBuilder commentBuilder, SalesforceObject commentModel) {
		// A missing IsPublished counts as unpublished, so the comment becomes private; an
		// IsPublished of true gives PRIVATE false.
		Boolean isPublished = MoreObjects.firstNonNull(commentModel.getBooleanAttribute("IsPublished"), Boolean.FALSE);
		commentBuilder.setAttribute(CommentFields.PRIVATE, !isPublished);
	}
}
