/*
 * Builds the field list offered when creating an artifact, choosing a requirement or a chapter
 * layout from the type already set in the scope. defineSchema always starts with project and type.
 * For a requirement it adds fixed fields, then custom fields fetched through IRiseSchemaRetriever
 * using the injected REST client and state provider; otherwise it adds the fixed chapter fields.
 * The order of the returned list follows the order of the add calls.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFieldBuilders;
import com.selvovo.connector.irise.IRiseFields;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class IRiseArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Built once when the class loads and reused on every call, like the public width, height and
	 * template fields below.
	 */
	private static final Field<ValueWithLabel> CHAPTER_TYPE = IRiseFieldBuilders.createChapterType().create();

	public static final Field<Long> WIDTH = IRiseFieldBuilders.createWidth().create();

	public static final Field<Long> HEIGHT = IRiseFieldBuilders.createHeight().create();

	public static final Field<ValueWithLabel> TEMPLATE = IRiseFieldBuilders.createTemplate().create();

	@Inject
	private RestClient client;

	@Inject
	private RepositoryStateProvider provider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> fields = new ArrayList<>();

		// common
		fields.add(IRiseFields.PROJECT);
		fields.add(IRiseFields.TYPE);

		// The type must already be chosen in the scope, because every field after project and type
		// depends on it.
		ValueWithLabel type = scope.getAttributeChecked(IRiseFields.TYPE);

		// Any type other than REQUIREMENT, including an unrecognised one, gets the chapter fields;
		// IRiseArtifactSchema instead adds nothing extra for unknown types.
		if (type.equals(IRiseListTypeOptionsOperation.REQUIREMENT)) {
			addRequirementFields(scope, fields);

		} else {
			addChapterFields(fields);
		}

		return fields;
	}

	private void addChapterFields(List<Field<?>> fields) {
		// fields for chapter creation
		fields.add(IRiseFields.NAME);
		fields.add(CHAPTER_TYPE);
		fields.add(WIDTH);
		fields.add(HEIGHT);
		fields.add(TEMPLATE);
	}

	private void addRequirementFields(ArtifactSchemaScope scope, List<Field<?>> fields) {
		// fields for requirement creation
		fields.add(IRiseFieldBuilders.createChapter().volatility(Volatility.VOLATILE_WHEN_EMPTY).create());
		fields.add(IRiseFields.TEXT);
		fields.add(IRiseFields.PARENT);
		fields.add(IRiseFields.SYNC_ENABLED);

		// retrieve custom fields, excluding attachments
		IRiseSchemaRetriever schemaRetriever = new IRiseSchemaRetriever(client, scope, provider);
		List<Field<?>> schemaFields = schemaRetriever.retrieveSchemaFields();
		// Custom fields mapped to the standard attachments field are dropped from the creation
		// form, while the read schema in IRiseArtifactSchema keeps them.
		fields.addAll(FieldIterable.from(schemaFields) //
				.filter(FieldPredicates.not(FieldPredicates.standardField(StandardFields.ATTACHMENTS))) //
				.toList());
	}

}
