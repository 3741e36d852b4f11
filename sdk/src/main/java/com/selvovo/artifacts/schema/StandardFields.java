package com.selvovo.artifacts.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * The standard fields of artifacts and of the entities they hold (comments, attachments, worklogs, people, web links,
 * transitions).
 */
public final class StandardFields {

	public static final StandardField<String> ARTIFACT_LINK_ID = new StandardField<>("artifactLinkId",
			"Artifact Link ID", "The identifier of a linked artifact.", ImmutableSet.of(String.class),
			ImmutableSet.of());

	/**
	 * Both PersonHandle and List are valid types, and PersonHandle is the valid component type, so
	 * an assignee field may hold one person or a list of them.
	 */
	public static final StandardField<PersonHandle> ASSIGNEE = new StandardField<>("assignee", "Assignee",
			"The person or people the artifact is assigned to.", ImmutableSet.of(PersonHandle.class, List.class),
			ImmutableSet.of(PersonHandle.class));

	/**
	 * Only List is a valid type here, with Attachment as the component type, which the declared
	 * type List<Attachment> mirrors.
	 */
	public static final StandardField<List<Attachment>> ATTACHMENTS = new StandardField<>("attachments", "Attachments",
			"The attachments of the artifact.", ImmutableSet.of(List.class), ImmutableSet.of(Attachment.class));

	public static final StandardField<String> ATTACHMENT_FILENAME = new StandardField<>("attachmentFilename",
			"Filename", "The file name of an attachment.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<String> ATTACHMENT_ID = new StandardField<>("attachmentId", "Attachment ID",
			"The identifier of an attachment.", ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * Only Long is listed, so the size in bytes must not be held as an int or a String.
	 */
	public static final StandardField<Long> ATTACHMENT_SIZE = new StandardField<>("attachmentSize", "Size",
			"The size of an attachment in bytes.", ImmutableSet.of(Long.class), ImmutableSet.of());

	public static final StandardField<Boolean> CLOSED = new StandardField<>("closed", "Closed",
			"Whether the artifact is closed.", ImmutableSet.of(Boolean.class), ImmutableSet.of());

	public static final StandardField<List<Comment>> COMMENTS = new StandardField<>("comments", "Comments",
			"The comments of the artifact.", ImmutableSet.of(List.class), ImmutableSet.of(Comment.class));

	/**
	 * Declared as RichText, yet String is also listed as a valid type.
	 */
	public static final StandardField<RichText> COMMENT_CONTENT = new StandardField<>("commentContent", "Content",
			"The content of a comment.", ImmutableSet.of(RichText.class, String.class), ImmutableSet.of());

	public static final StandardField<String> COMMENT_ID = new StandardField<>("commentId", "Comment ID",
			"The identifier of a comment.", ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * Holds the identifier of the replied-to comment as a String, not a Comment.
	 */
	public static final StandardField<String> COMMENT_IN_REPLY_TO = new StandardField<>("commentInReplyTo",
			"In Reply To", "The identifier of the comment a comment replies to.", ImmutableSet.of(String.class),
			ImmutableSet.of());

	public static final StandardField<Boolean> COMMENT_PRIVATE = new StandardField<>("commentPrivate", "Private",
			"Whether a comment is private.", ImmutableSet.of(Boolean.class), ImmutableSet.of());

	public static final StandardField<Date> COMPLETED = new StandardField<>("completed", "Completed",
			"When the artifact was completed.", ImmutableSet.of(Date.class), ImmutableSet.of());

	public static final StandardField<ArtifactLink> COMPONENT = new StandardField<>("component", "Component",
			"The component the artifact belongs to.", ImmutableSet.of(ArtifactLink.class), ImmutableSet.of());

	/**
	 * Also used by WebLinkFields.CREATED, so a lookup by this standard field may match web link
	 * fields as well as artifact fields.
	 */
	public static final StandardField<Date> CREATED = new StandardField<>("created", "Created",
			"When the artifact was created.", ImmutableSet.of(Date.class), ImmutableSet.of());

	/**
	 * Reused by the creator templates of web links and worklogs.
	 */
	public static final StandardField<PersonHandle> CREATOR = new StandardField<>("creator", "Creator",
			"The person who created the artifact.", ImmutableSet.of(PersonHandle.class), ImmutableSet.of());

	/**
	 * Declared as String, yet RichText is also listed as a valid type.
	 */
	public static final StandardField<String> DESCRIPTION = new StandardField<>("description", "Description",
			"The description of the artifact.", ImmutableSet.of(String.class, RichText.class), ImmutableSet.of());

	public static final StandardField<Date> DUE = new StandardField<>("due", "Due", "When the artifact is due.",
			ImmutableSet.of(Date.class), ImmutableSet.of());

	public static final StandardField<String> FORMATTED_ID = new StandardField<>("formattedId", "Formatted ID",
			"The identifier of the artifact as shown to people.", ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * The identity is the plain "label", and any standard field with that identity equals this
	 * one; WebLinkFields.LABEL uses it.
	 */
	public static final StandardField<String> LABEL = new StandardField<>("label", "Label", "The label of a web link.",
			ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * Shared by WebLinkFields.LOCATION; RepositoryFields keeps its own location standard field
	 * with another identity.
	 */
	public static final StandardField<URI> LOCATION = new StandardField<>("location", "Location",
			"The web address of the entity.", ImmutableSet.of(URI.class), ImmutableSet.of());

	public static final StandardField<Date> MODIFIED = new StandardField<>("modified", "Modified",
			"When the artifact was last modified.", ImmutableSet.of(Date.class), ImmutableSet.of());

	public static final StandardField<PersonHandle> MODIFIED_BY = new StandardField<>("modifiedBy", "Modified By",
			"The person who last modified the artifact.", ImmutableSet.of(PersonHandle.class), ImmutableSet.of());

	/**
	 * A single ArtifactLink; the multi-value child list is described by
	 * StandardFieldSemantics.CHILD_ARTIFACTS instead.
	 */
	public static final StandardField<ArtifactLink> PARENT_ARTIFACT = new StandardField<>("parentArtifact",
			"Parent Artifact", "The parent of the artifact.", ImmutableSet.of(ArtifactLink.class), ImmutableSet.of());

	public static final StandardField<String> PERSON_DISPLAY_NAME = new StandardField<>("personDisplayName",
			"Display Name", "The display name of a person.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<String> PERSON_EMAIL = new StandardField<>("personEmail", "Email",
			"The email address of a person.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<String> PERSON_FIRST_NAME = new StandardField<>("personFirstName", "First Name",
			"The first name of a person.", ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * Labelled "Person ID", while PersonFields.ID, built on it, is labelled "ID".
	 */
	public static final StandardField<String> PERSON_ID = new StandardField<>("personId", "Person ID",
			"The identifier of a person.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<String> PERSON_LAST_NAME = new StandardField<>("personLastName", "Last Name",
			"The last name of a person.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<String> PERSON_USERNAME = new StandardField<>("personUsername", "Username",
			"The username of a person.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<ValueWithLabel> PRIORITY = new StandardField<>("priority", "Priority",
			"The priority of the artifact.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	public static final StandardField<ValueWithLabel> PROJECT = new StandardField<>("project", "Project",
			"The project the artifact belongs to.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	/**
	 * Declared as String, yet Long is also listed as a valid type.
	 */
	public static final StandardField<String> RANK = new StandardField<>("rank", "Rank",
			"The rank of the artifact among others.", ImmutableSet.of(String.class, Long.class), ImmutableSet.of());

	public static final StandardField<ValueWithLabel> RESOLUTION = new StandardField<>("resolution", "Resolution",
			"The resolution of the artifact.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	/**
	 * Declared as Revision, yet String, Long and Date are also listed as valid types.
	 */
	public static final StandardField<Revision> REVISION = new StandardField<>("revision", "Revision",
			"The revision of the artifact, which changes with every change.", ImmutableSet.of(Revision.class,
			String.class, Long.class, Date.class), ImmutableSet.of());

	public static final StandardField<ValueWithLabel> SEVERITY = new StandardField<>("severity", "Severity",
			"The severity of the artifact.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	public static final StandardField<ValueWithLabel> STATUS = new StandardField<>("status", "Status",
			"The status of the artifact.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	public static final StandardField<String> SUMMARY = new StandardField<>("summary", "Summary",
			"The summary of the artifact.", ImmutableSet.of(String.class, RichText.class), ImmutableSet.of());

	public static final StandardField<String> TRANSITION_ID = new StandardField<>("transitionId", "Transition ID",
			"The identifier of a state transition.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<String> TRANSITION_LABEL = new StandardField<>("transitionLabel",
			"Transition Label", "The label of a state transition.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<ValueWithLabel> TYPE = new StandardField<>("type", "Type",
			"The type of the artifact.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	/**
	 * Only List is a valid type here, with Worklog as the component type.
	 */
	public static final StandardField<List<Worklog>> WORKLOGS = new StandardField<>("worklogs", "Worklogs",
			"The worklogs of the artifact.", ImmutableSet.of(List.class), ImmutableSet.of(Worklog.class));

	public static final StandardField<ValueWithLabel> WORKLOG_CHARGE_CODE = new StandardField<>("worklogChargeCode",
			"Charge Code", "The charge code of a worklog.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	/**
	 * Uses the SDK's own Duration type from com.selvovo.artifacts.types, not java.time.Duration.
	 */
	public static final StandardField<Duration> WORKLOG_DURATION = new StandardField<>("worklogDuration", "Duration",
			"The time spent, of a worklog.", ImmutableSet.of(Duration.class), ImmutableSet.of());

	public static final StandardField<String> WORKLOG_ID = new StandardField<>("worklogId", "Worklog ID",
			"The identifier of a worklog.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<Date> WORKLOG_START = new StandardField<>("worklogStart", "Start",
			"When the work of a worklog started.", ImmutableSet.of(Date.class), ImmutableSet.of());

	public static final StandardField<PersonHandle> WORKLOG_WORKER = new StandardField<>("worklogWorker", "Worker",
			"The person who did the work of a worklog.", ImmutableSet.of(PersonHandle.class), ImmutableSet.of());

	private StandardFields() {
	}
}
