/*
 * Posts the comments newly added in an artifact delta to Salesforce, as objects of the type that
 * the comment type names. The constructor captures the artifact and the new-comment list once.
 * That list is empty when the type is NO_COMMENTS or the artifact's schema has no comments field,
 * so hasChangedComments can be checked before convertAndUpdate. Each comment is converted to a
 * model object, linked to the artifact by ID and given fields specific to its type, then sent in
 * its own POST in list order.
 */
package com.selvovo.connector.salesforce.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.salesforce.convert.SalesforceToModelConverter;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.rest.SalesforceResponseProcessorForLinkedObjects;
import com.selvovo.connector.salesforce.schema.SalesforceCommentType;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.util.List;
import java.util.function.Function;

class SalesforceCommentUpdater {

	private final SalesforceCommentType commentType;
	private final ArtifactDelta delta;
	private final Artifact artifact;
	private final List<Comment> newComments;

	SalesforceCommentUpdater(SalesforceCommentType commentType, ArtifactDelta delta) {
		this.commentType = commentType;
		this.delta = delta;

		this.artifact = delta.toArtifact();
		// Must follow the artifact assignment, because getNewCommentsIfExisting reads the
		// artifact's schema.
		this.newComments = getNewCommentsIfExisting();
	}

	private List<Comment> getNewCommentsIfExisting() {
		if (!commentType.equals(SalesforceCommentType.NO_COMMENTS) && artifact.getSchema()
				.hasField(ArtifactFields.COMMENTS)) {
			return delta.getCommentsDelta()
					.getNewComments();
		} else {
			return ImmutableList.of();
		}
	}

	boolean hasChangedComments() {
		return !newComments.isEmpty();
	}

	void convertAndUpdate(
			Function<Entity, ToModelValueConversion> conversionCreator, RestClient client) {
		newComments.stream()
				.forEachOrdered(
						comment -> postComment(client, comment, convertToModel(conversionCreator.apply(comment), comment)));
	}

	private SalesforceObject convertToModel(ToModelValueConversion conversion, Comment comment) {
		// Conversion covers only the comment's own schema fields; the link to the artifact and the
		// type-specific flags are added after it.
		SalesforceObject commentModelObject = SalesforceToModelConverter.convert(conversion, comment.getSchema()
				.getFields());
		commentModelObject.getAttributes()
				.put(commentType.getFieldNameOnCommentObject(), getArtifactId(artifact));
		if (SalesforceCommentType.FEED_COMMENT.equals(commentType)) {
			setFeedItemType(commentModelObject);
			setIsRichTextFieldValue(commentModelObject);
		} else if (SalesforceCommentType.CASE_COMMENT.equals(commentType)) {
			setIsPublishedFieldValueUsingIsPrivateField(comment, commentModelObject);
		}
		return commentModelObject;
	}

	private static String getArtifactId(Artifact artifact) {
		return artifact.getAttributeChecked(SalesforceFieldTemplates.ID);
	}

	private static void setFeedItemType(SalesforceObject commentModelObject) {
		commentModelObject.getAttributes()
				.put("Type", "TextPost");
	}

	private static void setIsRichTextFieldValue(SalesforceObject commentModelObject) {
		commentModelObject.getAttributes()
				.put("IsRichText", true);
	}

	private void setIsPublishedFieldValueUsingIsPrivateField(Comment comment, SalesforceObject commentModelObject) {
		Boolean isPrivate = comment.getAttribute(CommentFields.PRIVATE);
		// Publication is the inverse of privacy: PRIVATE true gives IsPublished false, false gives
		// true, and a missing value (null) also gives false.
		commentModelObject.getAttributes()
				.put("IsPublished", isPrivate != null ? !isPrivate : false);
	}

	private void postComment(RestClient client, Comment comment, SalesforceObject modelComment) {
		client.with(new SalesforceResponseProcessorForLinkedObjects(comment))
				.createPost("/sobjects/{type}", commentType.getObjectName())
				.execute(Void.class, modelComment);
	}
}
