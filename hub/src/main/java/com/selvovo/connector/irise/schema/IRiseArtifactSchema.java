/*
 * Defines the fields of an artifact as read. The standard set is always included, and the type in
 * the scope picks what is added. Requirements get their fixed set plus custom fields fetched
 * through IRiseSchemaRetriever with the injected client and state provider. Chapters get only the
 * fixed chapter set, and any other type gets nothing beyond the standard fields.
 */
package com.selvovo.connector.irise.schema;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class IRiseArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RepositoryStateProvider provider;

	/**
	 * The cast to raw Field lets Sets.newHashSet infer an element type that the Set<Field<?>>
	 * declaration accepts; the suppression covers the raw-type warning this causes.
	 */
	@SuppressWarnings("rawtypes")
	static final Set<Field<?>> STANDARD_FIELDS = Sets.newHashSet(
			(Field) IRiseFields.PROJECT,
			IRiseFields.TYPE,
			IRiseFields.KEY,
			IRiseFields.FORMATTED_ID,
			IRiseFields.REVISION);

	/**
	 * Being a HashSet, this set has no defined iteration order, so the order of these fields in
	 * the returned list is not the order written here.
	 */
	@SuppressWarnings("rawtypes")
	static final Set<Field<?>> REQUIREMENT_FIELDS = Sets.newHashSet(
			(Field) IRiseFields.CHAPTER,
			IRiseFields.SUMMARY,
			IRiseFields.TEXT,
			IRiseFields.DESCRIPTION,
			IRiseFields.CREATED,
			IRiseFields.CREATED_BY,
			IRiseFields.MODIFIED,
			IRiseFields.MODIFIED_BY,
			IRiseFields.COMMENTS,
			IRiseFields.SIMULATION_URL,
			IRiseFields.CHAPTER_SIMULATION_URL,
			IRiseFields.COMPLETED,
			IRiseFields.PARENT,
			IRiseFields.SYNC_ENABLED,
			IRiseFields.INDEX);

	@SuppressWarnings("rawtypes")
	static final Set<Field<?>> CHAPTER_FIELDS = Sets.newHashSet(
			(Field) IRiseFields.NAME,
			IRiseFields.CHAPTER_TYPE,
			IRiseFields.CONTENT_ID,
			IRiseFields.STYLE_ID,
			IRiseFields.HORIZONTAL_SCROLL,
			IRiseFields.WIDTH,
			IRiseFields.MEDIA,
			IRiseFields.ALIGN,
			IRiseFields.VERTICAL_SCROLL,
			IRiseFields.CLIP,
			IRiseFields.HEIGHT,
			IRiseFields.LOCATION,
			IRiseFields.TEMPLATE);

	@Inject
	private RestClient client;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> fields = new ArrayList<>();

		// common
		fields.addAll(STANDARD_FIELDS);

		ValueWithLabel type = scope.getAttributeChecked(IRiseFields.TYPE);
		// Only REQUIREMENT and CHAPTER add fields; any other type value returns just the five
		// standard fields.
		if (type.equals(IRiseListTypeOptionsOperation.REQUIREMENT)) {
			fields.addAll(REQUIREMENT_FIELDS);

			// retrieve custom fields
			IRiseSchemaRetriever schemaRetriever = new IRiseSchemaRetriever(client, scope, provider);
			List<Field<?>> schemaFields = schemaRetriever.retrieveSchemaFields();
			fields.addAll(schemaFields);
		} else if (type.equals(IRiseListTypeOptionsOperation.CHAPTER)) {
			fields.addAll(CHAPTER_FIELDS);
		}
		return fields;
	}

}
