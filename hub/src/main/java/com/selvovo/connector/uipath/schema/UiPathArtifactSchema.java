/*
 * Base schema for UiPath artifacts: a fixed set of static fields built from shared builders, plus
 * value-with-label custom fields fetched from the server for the current project and type.
 * defineSchema appends the fetched custom fields after the fields the base operation reports, so
 * the injected RestClient must be set before it runs. Dependencies form a chain: TYPE and LABELS
 * depend on PROJECT, and every fetched custom field depends on TYPE.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.model.UiPathCustomFieldDefinition;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

public abstract class UiPathArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * getCustomValueWithLabelFields calls this client directly, so it must be injected before
	 * defineSchema is called.
	 */
	@Inject
	protected RestClient client;

	/**
	 * Attachments are read-only here and flagged CONVERT_SEPARATELY, the same flag the defect
	 * schema puts on its attachment and link fields.
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField()
			.mapsTo(ArtifactFields.ATTACHMENTS).readOnly()
			.property(UiPathFieldProperties.CONVERT_SEPARATELY, true).create();
	public static final Field<Date> CREATED = UiPathFieldBuilders.created().readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = UiPathFieldBuilders.createdBy().readOnly().create();
	public static final Field<RichText> DESCRIPTION = UiPathFieldBuilders.description().create();
	public static final Field<String> ID = UiPathFieldBuilders.id().readOnly().create();
	/**
	 * FORMATTED_ID uses the key builder and is required, while the plain ID is not required here.
	 */
	public static final Field<String> FORMATTED_ID = UiPathFieldBuilders.key().required().readOnly().create();
	public static final Field<String> NAME = UiPathFieldBuilders.name().required().create();
	public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().readOnly().create();
	public static final Field<Revision> REVISION = Fields.newRevisionField().create();
	public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type().dependsOn(PROJECT).readOnly().create();
	public static final Field<Date> UPDATED = UiPathFieldBuilders.updated().readOnly().create();
	public static final Field<PersonHandle> UPDATED_BY = UiPathFieldBuilders.updatedBy().readOnly().create();
    public static final Field<List<ValueWithLabel>> LABELS = UiPathFieldBuilders.labels().dependsOn(PROJECT).create();
    public static final Field<URI> LOCATION = UiPathFieldBuilders.location().create();
	
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Inherited fields come first and custom fields follow; an empty definition list leaves
		// only the inherited fields.
		return Stream.of(super.defineSchema(scope), getCustomValueWithLabelFields()).flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	protected List<Field<?>> getCustomValueWithLabelFields() {
		// The {#projectId} and {#type} placeholders are passed unresolved to the client,
		// UiPathPaginationStrategy drives the paging, and UiPathData::getData pulls the
		// definitions out of each page into the returned list.
		List<UiPathCustomFieldDefinition> definitions = client.doGetPaged(
				"/{#projectId}/customFieldDefinitions?objectType={#type}", UiPathData.UiPathCustomFieldDefinitions.class,
				new UiPathPaginationStrategy(), UiPathData::getData);
		return definitions.stream().map(this::createCustomField).collect(Collectors.toList());
	}

	private Field<?> createCustomField(UiPathCustomFieldDefinition definition) {
		// The definition name serves as both identity and label, so two definitions with the same
		// name give two fields with the same identity; each field is marked CUSTOM_FIELD and
		// depends on TYPE.
		return Fields.newValueWithLabelField().identity(definition.getName()).label(definition.getName())
				.dependsOn(TYPE).property(UiPathFieldProperties.CUSTOM_FIELD, true).acceptsNewValues().create();
	}
	
}
