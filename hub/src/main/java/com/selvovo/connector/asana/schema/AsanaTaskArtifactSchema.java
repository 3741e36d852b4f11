/*
 * Defines the full field set of an existing Asana task. Each field carries an Asana identity, a
 * label and often a mapping onto a generic artifact field such as modified, created, location,
 * comments or attachments. Many fields are shared with the creation schema through
 * AsanaTaskFields, but several differ in editability. defineSchema appends custom fields, fetched
 * with the injected REST client, after the framework's system fields, so the client must be
 * injected before the schema is built.
 */
package com.selvovo.connector.asana.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class AsanaTaskArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * Injected and read only in defineSchema, to fetch the custom fields.
	 */
	@Inject
	private RestClient client;

	public static final Field<ValueWithLabel> WORKSPACE = AsanaTaskFields.workspace()
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> RESOURCE_TYPE = AsanaTaskFields.resourceType()
			.readOnly()
			.create();

	/**
	 * Read-only here, unlike the creation schema, where projects are required input.
	 */
	public static final Field<List<ValueWithLabel>> PROJECTS = AsanaTaskFields.projects(WORKSPACE)
			.readOnly()
			.create();

	/**
	 * Built against WORKSPACE and left editable, unlike the read-only PROJECTS list.
	 */
	public static final Field<List<ValueWithLabel>> PROJECTS_AND_SECTIONS = AsanaTaskFields.projectsAndSections(
			WORKSPACE).create();

	public static final Field<String> GID = AsanaTaskFields.GID;

	/**
	 * Revision field built from the framework defaults, with no Asana identity or label set here.
	 */
	public static final Field<Revision> REVISION = Fields.newRevisionField().create();

	public static final Field<String> FORMATTED_ID = AsanaTaskFields.formattedId()
			.readOnly()
			.create();

	public static final Field<String> NAME = AsanaTaskFields.name()
			.required()
			.create();

	/**
	 * Maps Asana's modified_at onto the generic modification date; read-only.
	 */
	public static final Field<Date> MODIFIED_AT = Fields.newDateTimeField()
			.identity("modified_at")
			.label("Modification date")
			.mapsTo(ArtifactFields.MODIFIED)
			.readOnly()
			.create();

	/**
	 * Maps created_at onto the generic creation date; read-only.
	 */
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField()
			.identity("created_at")
			.label("Creation date")
			.mapsTo(ArtifactFields.CREATED)
			.readOnly()
			.create();

	public static final Field<Date> DUE_AT = AsanaTaskFields.DUE_AT;

	public static final Field<Date> DUE_ON = AsanaTaskFields.DUE_ON;

	/**
	 * Exposes the task's permalink as the artifact's generic location.
	 */
	public static final Field<URI> PERMALINK_URL = Fields.newUriField()
			.identity("permalink_url")
			.label("Permalink URL")
			.mapsTo(ArtifactFields.LOCATION)
			.readOnly()
			.create();

	public static final Field<RichText> NOTES = AsanaTaskFields.NOTES;

	public static final Field<PersonHandle> ASSIGNEE = AsanaTaskFields.ASSIGNEE;

	public static final Field<List<PersonHandle>> FOLLOWERS = AsanaTaskFields.FOLLOWERS;

	public static final Field<ArtifactLink> PARENT = AsanaTaskFields.PARENT;

	public static final Field<List<ArtifactLink>> SUBTASKS = AsanaTaskFields.SUBTASKS;

	/**
	 * Maps stories onto generic comments and sets the not-part-of-task-update-payload property to
	 * true.
	 */
	public static final Field<List<Comment>> STORIES = Fields.newCommentsField()
			.identity("stories")
			.label("Stories")
			.mapsTo(ArtifactFields.COMMENTS)
			.property(AsanaTaskFields.PROPERTY_NOT_PART_OF_TASK_UPDATE_PAYLOAD, true)
			.create();

	/**
	 * Read-only attachments, each capped at 100000000 bytes (about 95 MiB).
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField()
			.mapsTo(ArtifactFields.ATTACHMENTS)
			.maxSizeInBytes(100000000)
			.readOnly()
			.create();

	public static final Field<Boolean> COMPLETED = AsanaTaskFields.COMPLETED;

	public static final Field<Date> COMPLETED_AT = AsanaTaskFields.COMPLETED_AT;

	public static final Field<Boolean> LIKED = AsanaTaskFields.LIKED;

	public static final Field<List<PersonHandle>> LIKES = AsanaTaskFields.LIKES;

	public static final Field<Long> NUM_LIKES = AsanaTaskFields.NUM_LIKES;

	public static final Field<List<ValueWithLabel>> TAGS = AsanaTaskFields.TAGS;

	public static final Field<Date> START_AT = AsanaTaskFields.START_AT;

	public static final Field<Date> START_ON = AsanaTaskFields.START_ON;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> systemFields = super.defineSchema(scope);

		AsanaCustomFieldsRetriever customFieldsRetriever = new AsanaCustomFieldsRetriever(client);

		// Passes false, where the creation schema passes true.
		List<Field<?>> customFields = customFieldsRetriever.retrieveCustomFields(false);

		// System fields come first, then custom fields; the result is immutable.
		return ImmutableList.<Field<?>> builder().addAll(systemFields).addAll(customFields).build();
	}

}
