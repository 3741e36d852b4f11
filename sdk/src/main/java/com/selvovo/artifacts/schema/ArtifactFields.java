package com.selvovo.artifacts.schema;

import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * The field templates of artifacts; artifact fields of all connectors map to these.
 */
public final class ArtifactFields {

	/**
	 * ASSIGNEE and ASSIGNEES share the standard field and the name "assignee"; they differ only in
	 * holding one person or a list.
	 */
	public static final FieldTemplate<PersonHandle> ASSIGNEE = FieldTemplate
			.newFieldTemplate(StandardFields.ASSIGNEE, "assignee", "Assignee");

	public static final FieldTemplate<List<PersonHandle>> ASSIGNEES = FieldTemplate
			.newFieldTemplate(StandardFields.ASSIGNEE, "assignee", "Assignees");

	public static final FieldTemplate<List<Attachment>> ATTACHMENTS = FieldTemplate
			.newFieldTemplate(StandardFields.ATTACHMENTS, "attachments", "Attachments");

	public static final FieldTemplate<Boolean> CLOSED = FieldTemplate
			.newFieldTemplate(StandardFields.CLOSED, "closed", "Closed");

	public static final FieldTemplate<List<Comment>> COMMENTS = FieldTemplate
			.newFieldTemplate(StandardFields.COMMENTS, "comments", "Comments");

	public static final FieldTemplate<Date> COMPLETED = FieldTemplate
			.newFieldTemplate(StandardFields.COMPLETED, "completed", "Completed");

	public static final FieldTemplate<ArtifactLink> COMPONENT = FieldTemplate
			.newFieldTemplate(StandardFields.COMPONENT, "component", "Component");

	/**
	 * This is the only template here built without a standard field. It shares the label
	 * "Component" with COMPONENT but has its own name and holds a ContainerLink.
	 */
	public static final FieldTemplate<ContainerLink> CONTAINER_COMPONENT = FieldTemplate
			.newFieldTemplate("containerComponent", "Component");

	public static final FieldTemplate<Date> CREATED = FieldTemplate
			.newFieldTemplate(StandardFields.CREATED, "created", "Created");

	public static final FieldTemplate<PersonHandle> CREATOR = FieldTemplate
			.newFieldTemplate(StandardFields.CREATOR, "creator", "Creator");

	/**
	 * DESCRIPTION and RICH_TEXT_DESCRIPTION share the standard field and name; one holds a String,
	 * the other RichText.
	 */
	public static final FieldTemplate<String> DESCRIPTION = FieldTemplate
			.newFieldTemplate(StandardFields.DESCRIPTION, "description", "Description");

	public static final FieldTemplate<Date> DUE = FieldTemplate.newFieldTemplate(StandardFields.DUE, "due", "Due");

	public static final FieldTemplate<String> FORMATTED_ID = FieldTemplate
			.newFieldTemplate(StandardFields.FORMATTED_ID, "formattedId", "Formatted ID");

	/**
	 * Named "location" but labeled "URL".
	 */
	public static final FieldTemplate<URI> LOCATION = FieldTemplate
			.newFieldTemplate(StandardFields.LOCATION, "location", "URL");

	/**
	 * LONG_RANK and STRING_RANK share the rank standard field and name, and differ only in value
	 * type, Long or String.
	 */
	public static final FieldTemplate<Long> LONG_RANK = FieldTemplate
			.newFieldTemplate(StandardFields.RANK, "rank", "Rank");

	public static final FieldTemplate<Date> MODIFIED = FieldTemplate
			.newFieldTemplate(StandardFields.MODIFIED, "modified", "Modified");

	public static final FieldTemplate<PersonHandle> MODIFIED_BY = FieldTemplate
			.newFieldTemplate(StandardFields.MODIFIED_BY, "modifiedBy", "Modified By");

	public static final FieldTemplate<ArtifactLink> PARENT_ARTIFACT = FieldTemplate
			.newFieldTemplate(StandardFields.PARENT_ARTIFACT, "parentArtifact", "Parent Artifact");

	public static final FieldTemplate<ValueWithLabel> PRIORITY = FieldTemplate
			.newFieldTemplate(StandardFields.PRIORITY, "priority", "Priority");

	public static final FieldTemplate<ValueWithLabel> PROJECT = FieldTemplate
			.newFieldTemplate(StandardFields.PROJECT, "project", "Project");

	public static final FieldTemplate<ValueWithLabel> RESOLUTION = FieldTemplate
			.newFieldTemplate(StandardFields.RESOLUTION, "resolution", "Resolution");

	public static final FieldTemplate<Revision> REVISION = FieldTemplate
			.newFieldTemplate(StandardFields.REVISION, "revision", "Revision");

	public static final FieldTemplate<RichText> RICH_TEXT_DESCRIPTION = FieldTemplate
			.newFieldTemplate(StandardFields.DESCRIPTION, "description", "Description");

	public static final FieldTemplate<RichText> RICH_TEXT_SUMMARY = FieldTemplate
			.newFieldTemplate(StandardFields.SUMMARY, "summary", "Summary");

	public static final FieldTemplate<ValueWithLabel> SEVERITY = FieldTemplate
			.newFieldTemplate(StandardFields.SEVERITY, "severity", "Severity");

	public static final FieldTemplate<ValueWithLabel> STATUS = FieldTemplate
			.newFieldTemplate(StandardFields.STATUS, "status", "Status");

	public static final FieldTemplate<String> STRING_RANK = FieldTemplate
			.newFieldTemplate(StandardFields.RANK, "rank", "Rank");

	/**
	 * SUMMARY and RICH_TEXT_SUMMARY share the standard field and name; one holds a String, the
	 * other RichText.
	 */
	public static final FieldTemplate<String> SUMMARY = FieldTemplate
			.newFieldTemplate(StandardFields.SUMMARY, "summary", "Summary");

	public static final FieldTemplate<ValueWithLabel> TYPE = FieldTemplate
			.newFieldTemplate(StandardFields.TYPE, "type", "Type");

	public static final FieldTemplate<List<Worklog>> WORKLOGS = FieldTemplate
			.newFieldTemplate(StandardFields.WORKLOGS, "worklogs", "Worklogs");

	/**
	 * The class only holds constants and is never instantiated.
	 */
	private ArtifactFields() {
	}
}
