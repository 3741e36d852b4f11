/*
 * Builds an artifact from a Bugzilla bug by combining up to three REST reads. The bug itself is
 * always fetched, limited to the non-synthetic fields the profile asks for, and converted onto a
 * working copy scoped to the bug type. Comments are then fetched when the profile wants comments
 * or description data, and attachments when it wants attachments. The profile thus decides both
 * which fields the first request includes and which extra requests are made.
 */
package com.selvovo.connector.mozilla.bugzilla.crud;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToEntityValueConverter;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAttachment;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAttachmentResponse;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaBug;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaBugApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaComment;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaCommentResponse;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaConvertableModel;
import com.selvovo.connector.mozilla.bugzilla.options.BugzillaListTypesOperation;
import com.selvovo.connector.mozilla.bugzilla.rest.BugzillaResponseProcessor;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaFieldTemplates;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class BugzillaRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Inject
	private ArtifactFieldProfile profile;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle)
			throws ArtifactNotFoundException {

		// The scope fixes the artifact type to bug, so the working copy's schema, and with it the
		// requested field list, follows that type.
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(createSchemaScope());

		// Must come first: the later steps only add comments, description and attachments to what
		// this conversion has filled in.
		BugzillaBug bug = retrieveBug(workingCopy);

		convertOntoWorkingCopy(bug, workingCopy);

		// A single comment request serves three profile fields, because the description is stored
		// as a special comment.
		if (shouldRetrieveBugComments()) {
			retrieveComments(workingCopy);
		}

		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			setAttachments(workingCopy);
		}

		return workingCopy.toArtifact();
	}

	private ArtifactSchemaScope createSchemaScope() {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, BugzillaListTypesOperation.BUG);
		return scope;
	}

	private BugzillaBug retrieveBug(ArtifactWorkingCopy workingCopy) {

		// An empty result from the single-object lookup is reported as ArtifactNotFoundException
		// instead of a generic failure.
		return client.with(BugzillaResponseProcessor.createforRetrieval())
				.createGet("/bug/{#id}?include_fields={fields}",
						getFieldsToRetrieve(workingCopy))
				.execute(BugzillaBugApiListResponse.class)
				.getPayload()
				.getSingleObject().orElseThrow(() -> new ArtifactNotFoundException());

	}

	/**
	 * Return the fields from our schema that correspond to Bugzilla fields, and
	 * that we should retrieve.
	 */
	private Object getFieldsToRetrieve(ArtifactWorkingCopy workingCopy) {
		// Example: with schema fields id and summary plus a synthetic description field, all
		// wanted by the profile, the result is "id,summary".
		return workingCopy.getSchema().getFields().stream()
				// only retrieve fields that correspond to bugzilla fields
				.filter(FieldPredicates.not(FieldPredicates.withPropertyValue(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true)))
				// only retrieve fields specified in the profile
				.filter(field -> profile.shouldRetrieve(field))
				.map(Field::getIdentity)
				.collect(Collectors.joining(","));
	}

	private ArtifactWorkingCopy convertOntoWorkingCopy(BugzillaBug bug, ArtifactWorkingCopy workingCopy) {
		return BugzillaToEntityValueConverter.convert(conversions, bug, workingCopy);
	}

	private boolean shouldRetrieveBugComments() {
		// Any one of the three flags is enough, and then both comments and description are set.
		return profile.shouldRetrieve(ArtifactFields.COMMENTS)
				|| profile.shouldRetrieve(ArtifactFields.DESCRIPTION)
				|| profile.shouldRetrieve(BugzillaArtifactSchema.DESCRIPTION_IS_PRIVATE);
	}

	private void retrieveComments(ArtifactWorkingCopy workingCopy) {
		List<BugzillaComment> comments = retrieveBugComments();
		convertAndSetComments(workingCopy, comments);
		// Runs after the comment conversion so that the comments list excludes the description,
		// which is stored under its own attributes instead.
		setArtifactDescription(workingCopy, comments);
	}

	private List<BugzillaComment> retrieveBugComments() {
		String commentFields = BugzillaConvertableModel.getDefinedFieldsAsString(BugzillaComment.class);
		return client.doGet("/bug/{#id}/comment?include_fields=" + commentFields,
				BugzillaCommentResponse.class)
				.getAllComments();
	}

	private void convertAndSetComments(ArtifactWorkingCopy workingCopy, List<BugzillaComment> comments) {
		// The result is an immutable list, and an empty one is still set, so COMMENTS is always
		// assigned when comments are retrieved.
		List<Comment> commentEntity = comments.stream()
				// ignore description, it is set separately
				.filter(Predicates.not(BugzillaComment::isBugDescription))
				.map(comment -> convertComment(workingCopy, comment))
				.collect(ImmutableList.toImmutableList());
		workingCopy.setAttribute(ArtifactFields.COMMENTS, commentEntity);
	}

	private Comment convertComment(ArtifactWorkingCopy workingCopy, BugzillaComment comment) {
		CommentBuilder builder = newCommentBuilder(workingCopy);

		// The synthetic flag is copied from the Bugzilla comment before the converter fills in the
		// remaining attributes.
		builder.setAttribute(CommentFields.SYNTHETIC, comment.isSynthetic());

		return BugzillaToEntityValueConverter.convert(conversions, comment, builder).create();
	}

	private void setArtifactDescription(ArtifactWorkingCopy workingCopy, List<BugzillaComment> comments) {
		// A bug with no description comment fails with IllegalStateException naming the bug ID,
		// because description data is expected on every bug.
		BugzillaComment descriptionComment = comments.stream()
				.filter(BugzillaComment::isBugDescription)
				.findAny()
				.orElseThrow(
						() -> new IllegalStateException(MessageFormat.format(
								"The provided Bug #{0} does not have a description",
								workingCopy.getAttribute(BugzillaFieldTemplates.ID))));

		// Both the description text and its privacy flag come from the same comment.
		workingCopy.setAttribute(BugzillaArtifactSchema.DESCRIPTION,
				descriptionComment.getText());
		workingCopy.setAttribute(BugzillaArtifactSchema.DESCRIPTION_IS_PRIVATE,
				descriptionComment.isPrivate());
	}

	private void setAttachments(ArtifactWorkingCopy workingCopy) {
		List<Attachment> attachments = retrieveAndConvertAttachments(workingCopy);
		workingCopy.setAttribute(ArtifactFields.ATTACHMENTS, attachments);
	}

	private List<Attachment> retrieveAndConvertAttachments(ArtifactWorkingCopy workingCopy) {
		String attachmentFields = BugzillaConvertableModel.getDefinedFieldsAsString(BugzillaAttachment.class);
		// The attachment list is converted in response order into an immutable list; only metadata
		// fields are requested here, and content is fetched separately.
		return client.doGet("/bug/{#id}/attachment?&include_fields=" + attachmentFields,
				BugzillaAttachmentResponse.class)
				.getAttachmentsChecked().stream()
				.map(bugzillaAttachment -> convertAttachment(workingCopy, bugzillaAttachment))
				.collect(ImmutableList.toImmutableList());
	}

	private Attachment convertAttachment(ArtifactWorkingCopy workingCopy, BugzillaAttachment attachment) {
		AttachmentBuilder builder = newAttachmentBuilder(workingCopy);
		// Each attachment gets its own builder tied to the working copy, which is then filled by
		// the converter.
		return BugzillaToEntityValueConverter.convert(conversions, attachment, builder).create();
	}

}
