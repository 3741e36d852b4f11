/*
 * Defines the fields offered when creating an Asana task. Workspace and resource type are
 * read-only, projects and name are required, and the rest are shared definitions from
 * AsanaTaskFields. defineSchema adds custom fields fetched through the injected REST client to the
 * framework's system fields, so the client must be injected before the schema is built.
 */
package com.selvovo.connector.asana.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class AsanaTaskArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Used only by defineSchema to build the custom-field retriever.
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
	 * Built against WORKSPACE; required here, whereas the full task schema makes it read-only.
	 */
	public static final Field<List<ValueWithLabel>> PROJECTS = AsanaTaskFields.projects(WORKSPACE)
			.required()
			.create();

	public static final Field<String> NAME = AsanaTaskFields.name()
			.required()
			.create();

	public static final Field<Date> DUE_AT = AsanaTaskFields.DUE_AT;

	public static final Field<RichText> NOTES = AsanaTaskFields.NOTES;

	public static final Field<PersonHandle> ASSIGNEE = AsanaTaskFields.ASSIGNEE;

	public static final Field<List<PersonHandle>> FOLLOWERS = AsanaTaskFields.FOLLOWERS;

	public static final Field<ArtifactLink> PARENT = AsanaTaskFields.PARENT;

	public static final Field<Boolean> LIKED = AsanaTaskFields.LIKED;

	public static final Field<List<ValueWithLabel>> TAGS = AsanaTaskFields.TAGS;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> systemFields = super.defineSchema(scope);

		AsanaCustomFieldsRetriever customFieldsRetriever = new AsanaCustomFieldsRetriever(client);

		// Passes true, where the full task schema passes false, so the two schemas ask the
		// retriever for different custom-field sets.
		List<Field<?>> customFields = customFieldsRetriever.retrieveCustomFields(true);

		// System fields come first, then custom fields; the returned list cannot be modified.
		return ImmutableList.<Field<?>> builder().addAll(systemFields).addAll(customFields).build();
	}

}
