/*
 * Builds the tracker field lists used to create an item, to run a workflow transition and to
 * retrieve an item. Each entry point starts with fixed built-in fields and then appends fields
 * derived from the schema response's available properties, which are run through a list of field
 * creators. The creation and transition lists keep only the writeable derived fields, while the
 * retrieval list keeps all of them.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerNewItemResponse;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerSchemaResponse;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerSchemaRetriever {

	/**
	 * Builds a new creator list on each call. The two artifact link creators are added only when a
	 * type is given, so with a null type neither link creator is consulted.
	 */
	private List<CodeBeamerFieldCreator<?>> setupFieldCreators(@Nullable ValueWithLabel type) {
		ImmutableList.Builder<CodeBeamerFieldCreator<?>> builder = ImmutableList
				.<CodeBeamerFieldCreator<?>> builder()
				.add(new CodeBeamerPlainTextFieldCreator())
				.add(new CodeBeamerLongFieldCreator())
				.add(new CodeBeamerDoubleFieldCreator())
				.add(new CodeBeamerDurationFieldCreator())
				.add(new CodeBeamerSingleSelectFieldCreator(CodeBeamerFields.TRACKER_READ_ONLY))
				.add(new CodeBeamerMultiSelectFieldCreator(CodeBeamerFields.TRACKER_READ_ONLY))
				.add(new CodeBeamerDateTimeCreator())
				.add(new CodeBeamerPersonFieldCreator())
				.add(new CodeBeamerMultiPersonFieldCreator())
				.add(new CodeBeamerBooleanFieldCreator())
				.add(new CodeBeamerRichTextFieldCreator());
		if (type != null) {
			builder.add(new CodeBeamerArtifactLinkFieldCreator(type));
			builder.add(new CodeBeamerMultiArtifactLinkFieldCreator(type));
		}
		return builder.build();
	}

	/**
	 * Reads the new-item response for the tracker in the path and builds the creation field list
	 * from it. checkNotNull throws a NullPointerException if the response has no type. Null is
	 * passed as the link type, so link creators take no part.
	 */
	List<Field<?>> retrieveFieldsForArtifactCreationSchemaOperation(RestClient restClient) {
		CodeBeamerNewItemResponse response = restClient.doGet("/tracker/{#$tracker:unencoded}/newItem",
				CodeBeamerNewItemResponse.class);
		return ImmutableList
				.<Field<?>> builder()
				.add(CodeBeamerFields.PROJECT_READ_ONLY)
				.add(CodeBeamerFields.TRACKER_READ_ONLY)
				.add(CodeBeamerFields.DOWNSTREAM_REFERENCES)
				.addAll(getWriteableFieldsFromSchemaResponse(
						Preconditions.checkNotNull(response.getType()),
						response.getPermissions(), null)).build();
	}

	/**
	 * Adds the transition comment field after project and tracker. Derived fields are limited to
	 * writeable ones, and the given type is passed on to the creators.
	 */
	public List<Field<?>> retrieveFieldsForTransitionSchema(CodeBeamerSchemaResponse schema,
			Map<String, Object> permissions, @Nullable ValueWithLabel type) {
		return ImmutableList
				.<Field<?>> builder()
				.add(CodeBeamerFields.PROJECT_READ_ONLY)
				.add(CodeBeamerFields.TRACKER_READ_ONLY)
				.add(CodeBeamerFieldBuilders.createTransitionCommentContentFieldBuilder().create())
				.addAll(getWriteableFieldsFromSchemaResponse(schema, permissions, type)).build();
	}

	/**
	 * Derives fields for all properties, then drops each one whose isReadOnly is true; the
	 * remaining fields keep their order.
	 */
	private List<Field<?>> getWriteableFieldsFromSchemaResponse(CodeBeamerSchemaResponse schema,
			Map<String, Object> permissions, @Nullable ValueWithLabel type) {
		List<Field<?>> allFields = createFieldsFromProperties(schema, permissions, type);
		return allFields.stream().filter(f -> !f.isReadOnly()).collect(Collectors.toList());
	}

	/**
	 * Passes an empty permissions map and applies no read-only filter, so read-only properties
	 * appear too. Because a type is always given here, both link creators are included.
	 */
	public List<Field<?>> retrieveFieldsForRetrieveArtifactOperation(CodeBeamerSchemaResponse schemaResponse,
			ValueWithLabel type) {
		return ImmutableList
				.<Field<?>> builder()
				.add(CodeBeamerFields.PROJECT_READ_ONLY)
				.add(CodeBeamerFields.TRACKER_READ_ONLY)
				.add(CodeBeamerFields.ID_READ_ONLY)
				.add(CodeBeamerFields.REVISION)
				.add(CodeBeamerFields.LOCATION)
				.add(CodeBeamerFields.COMMENTS)
				.add(CodeBeamerFields.ATTACHMENTS)
				.add(CodeBeamerFields.DOWNSTREAM_REFERENCES)
				.addAll(createFieldsFromProperties(schemaResponse, ImmutableMap.of(), type)).build();
	}

	/**
	 * Keeps the property order of getAvailableProperties. A property accepted by two creators
	 * yields two fields, and one accepted by none yields no field.
	 */
	private List<Field<?>> createFieldsFromProperties(CodeBeamerSchemaResponse schema, Map<String, Object> permissions,
			@Nullable ValueWithLabel type) {
		return schema.getAvailableProperties().entrySet().stream()
				.flatMap(applyFieldCreators(permissions, type))
				.collect(Collectors.toList());
	}

	/**
	 * Returns a function that maps one property entry to one field from each creator whose
	 * canCreateField accepts it. The creator list is rebuilt for every property.
	 */
	private Function<Map.Entry<?, ?>, Stream<Field<?>>> applyFieldCreators(Map<String, Object> permissions,
			@Nullable ValueWithLabel type) {
		return property -> setupFieldCreators(type).stream()
				.filter(fieldCreator -> fieldCreator.canCreateField(property))
				.map(fieldCreator -> fieldCreator.createField(property, permissions));
	}

}
