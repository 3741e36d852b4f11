/*
 * Builds the field list for one artifact type's schema. retrieveFields starts from fixed standard
 * fields plus a parent container field, adds the rich-text content field when the scope's type
 * passes BlueprintContentBaseTypePredicate, then appends custom fields. Custom fields come from
 * the type's property metadata fetched over REST. A property is kept when a converter supports it
 * and is then turned into a field by that converter. The parent field restricts link targets to
 * the types the artifact service lists for the scope.
 */
package com.selvovo.connector.blueprint.schema;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintConstants;
import com.selvovo.connector.blueprint.convert.field.BlueprintFieldConverter;
import com.selvovo.connector.blueprint.convert.field.BlueprintFieldConverterRetriever;
import com.selvovo.connector.blueprint.crud.BlueprintContentBaseTypePredicate;
import com.selvovo.connector.blueprint.model.BlueprintArtifactType;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintSchemaRetriever {

	/**
	 * Rejects null entries and any property no converter supports, so TO_FIELD is only given
	 * properties that passed this check.
	 */
	private static final Predicate<BlueprintPropertyMetadata> IS_SUPPORTED_TYPE = new Predicate<BlueprintPropertyMetadata>() {
		@Override
		public boolean apply(@Nullable BlueprintPropertyMetadata property) {
			if (property == null) {
				return false;
			}
			return BlueprintFieldConverterRetriever.isSupported(property);
		};
	};

	/**
	 * Returns null for null metadata or when no converter is found; unsupported properties are
	 * meant to be removed earlier by IS_SUPPORTED_TYPE.
	 */
	private static final Function<BlueprintPropertyMetadata, Field<?>> TO_FIELD = new Function<BlueprintPropertyMetadata, Field<?>>() {
		@Nullable
		@Override
		public Field<?> apply(@Nullable BlueprintPropertyMetadata metadata) {
			if (metadata == null) {
				return null;
			}
			Optional<BlueprintFieldConverter<?, ?>> converter = BlueprintFieldConverterRetriever.getConverter(metadata);
			if (converter.isPresent()) {
				return converter.get().createField(metadata);
			}
			return null;
		};
	};

	private final RestClient client;
	private final ArtifactSchemaScope scope;
	private final ArtifactService service;

	public BlueprintSchemaRetriever(RestClient client, ArtifactSchemaScope scope, ArtifactService service) {
		this.client = client;
		this.scope = scope;
		this.service = service;
	}

	/**
	 * The order is standard fields, then content when applicable, then custom fields; the scope
	 * must carry a type attribute.
	 */
	public List<Field<?>> retrieveFields() {
		List<Field<?>> schemaFields = getStandardFields();
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
		if (new BlueprintContentBaseTypePredicate().apply(type)) {
			schemaFields.add(BlueprintFields.CONTENT);
		}
		schemaFields.addAll(getCustomFields());
		return schemaFields;
	}

	/**
	 * Copies into a new ArrayList because retrieveFields adds to the result, and the fixed-size
	 * list from Arrays.asList would throw UnsupportedOperationException on add.
	 */
	private List<Field<?>> getStandardFields() {
		Field<?> parentField = createParentField();
		return new ArrayList<Field<?>>(Arrays.asList(BlueprintFields.PROJECT, BlueprintFields.TYPE,
				BlueprintFields.ID, BlueprintFields.REVISION, BlueprintFields.VERSION, BlueprintFields.LOCATION,
				parentField, BlueprintFields.CHILDREN, BlueprintFields.DOCUMENT_REF,
				BlueprintFields.MANUAL_TRACES_FROM, BlueprintFields.MANUAL_TRACES_TO,
				BlueprintFields.REUSE_TRACES_FROM, BlueprintFields.REUSE_TRACES_TO, BlueprintFields.ATTACHMENTS,
				BlueprintFields.COMMENTS));
	}

	/**
	 * Built on each call rather than kept as a constant, because its allowed target types come
	 * from the current scope.
	 */
	private Field<?> createParentField() {
		ContainerLinkFieldBuilder builder = Fields.newContainerLinkField()
				.mapsTo(BlueprintFieldTemplates.PARENT_CONTAINER)
				.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
				.dependsOn(BlueprintFields.PROJECT);
		// If the service lists no types, no target-type restriction is added and any target type
		// is accepted.
		Options allTypes = service.listOptions(scope, BlueprintFields.TYPE);
		if (!allTypes.isEmpty()) {
			// For example, options with ids "4" and "9" make the field require a target whose TYPE
			// is "4" or "9".
			List<String> allTypeIds = allTypes.toList().stream().map(ValueWithLabel::getId)
					.collect(Collectors.toList());
			builder.requiresTargetAttributeValue(ArtifactFields.TYPE, allTypeIds);
		}
		return builder.create();
	}

	/**
	 * Filtering runs before transforming, so only supported properties are converted into fields.
	 */
	private List<Field<?>> getCustomFields() {
		List<BlueprintPropertyMetadata> properties = retrievePropertyMetadata();
		return FluentIterable.from(properties).filter(IS_SUPPORTED_TYPE).transform(TO_FIELD).toList();
	}

	/**
	 * Each call makes one REST request for the type metadata of the scope's project and type.
	 */
	private List<BlueprintPropertyMetadata> retrievePropertyMetadata() {
		BlueprintArtifactType typeMetadata = new BlueprintRetrieveTypeMetadataOperation(client)
				.getArtifactTypeMetadata(scope);
		return typeMetadata.getProperties();
	}
}
