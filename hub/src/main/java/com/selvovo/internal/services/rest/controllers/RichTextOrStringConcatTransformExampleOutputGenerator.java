/*
 * Turns a REST field mapping into a hub FieldMapping for one collection. If the mapping's value
 * transformation is a rich-text-or-string concatenation, it validates that transformation and runs
 * it on placeholder inputs to produce an example string. generateExampleOutput drives the flow:
 * convertFieldMapping resolves the collection and schema type, and in inverse mode it swaps the
 * mapping's sides and inverts the schemas. The transform is then validated, and applyTransform
 * builds one synthetic value per source and runs the transform on them. Null comes back when
 * conversion yields no mapping, when there is no transformation, or when the transformation is of
 * another kind.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.RichTextOrStringToStringConcatTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.services.rest.EntitySchemas;
import com.selvovo.internal.services.rest.EntitySchemasProvider;
import com.selvovo.internal.services.rest.SchemaPair;
import com.selvovo.internal.services.rest.SchemaType;
import com.selvovo.internal.services.rest.converters.FieldMappingConverter;
import com.selvovo.internal.services.rest.converters.InvertibleArtifactAndModelMappingConverter;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RichTextOrStringConcatTransformExampleOutputGenerator {

	private final RepositoryCollectionService repositoryCollectionService;
	private final FieldMappingConverter fieldMappingConverter;
	private final EntitySchemasProvider entitySchemasProvider;

	/**
	 * Executes the configured {@link RichTextOrStringToStringConcatTransformationConfiguration} and returns example
	 * output.
	 * 
	 * @return null if we are not executing a RichTextOrStringToStringConcat transformation
	 */
	@Nullable
	public <S, T> String generateExampleOutput(RestFieldMapping restFieldMapping, String collectionId,
			String restSchemaType, boolean executeInverseTranform) {
		// Conversion runs in LENIENT validation mode; an empty Optional from the converter is
		// reported to the caller as null rather than as an error.
		Optional<FieldMapping> fieldMapping = convertFieldMapping(restFieldMapping, collectionId, restSchemaType,
				executeInverseTranform);
		if (!fieldMapping.isPresent()) {
			return null;
		}
		ValueTransformation<?, ?> transform = fieldMapping.get().getValueTransformation();
		// Both checks are needed because a mapping may carry no transformation at all; any other
		// transformation kind falls through to the null at the end.
		if (transform != null && isRichTextOrStringConcat(transform)) {
			// we're specifically trying to validate this operation, so we'll invoke that capability
			ValidationStatus validationStatus = transform.copy().validate();
			// Only an error status stops the request; any status that is not an error lets the
			// transformation run.
			if (validationStatus.isError()) {
				throw new ValidationException(validationStatus);
			}
			// the operation is valid, so
			// let's apply the transformation and get some dummy values
			return applyTransform(fieldMapping.get().getSources(), transform);
		}
		return null;
	}

	@Nullable
	private <S, T> String applyTransform(List<FieldDescriptor<?>> sources, ValueTransformation<S, T> valueTransformation) {
		// The input is a List with one element per source, in source order, passed through an
		// unchecked cast to S.
		S inputValue = generateInputValue(sources);
		// The result is cast to String, so a transformation that returned another type would fail
		// here with a ClassCastException.
		return (String) valueTransformation.transform(ValueTransformationContext.create(), inputValue);
	}

	@SuppressWarnings("unchecked")
	private <S> S generateInputValue(List<FieldDescriptor<?>> sources) {

		// Each source label has spaces replaced by hyphens and is upper-cased with the English
		// locale. For example, the label "Due date" becomes "DUE-DATE-EXAMPLE-VALUE".
		return (S) sources.stream().map(s -> {
			String stringValue = MessageFormat.format("{0}-EXAMPLE-VALUE", s.getLabel().replace(" ", "-")
					.toUpperCase(Locale.ENGLISH));

			// Only sources whose value type equals the RichText value type get a plain-text
			// RichText; every other source receives the bare String whatever its declared type.
			if (ValueType.create(RichText.class).equals(s.getValueType())) {
				return RichText.createTextPlain(stringValue);
			}
			return stringValue;
		}).collect(Collectors.toList());
	}

	private Optional<FieldMapping> convertFieldMapping(RestFieldMapping restFieldMapping, String collectionId,
			String restSchemaType, boolean executeInverseTranform) {
		// The collection is needed twice: for its schemas and for its repository handle passed to
		// the converter.
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		SchemaType schemaType = SchemaType.validateAndResolve(restSchemaType);

		return fieldMappingConverter.convertRestFieldMapping(createEffectiveRestFieldMapping(restFieldMapping,
				executeInverseTranform), InvertibleArtifactAndModelMappingConverter.ValidationMode.LENIENT,
				createEffectiveSchemaPair(collection, schemaType, executeInverseTranform),
				collection.getRepositoryHandle(), schemaType.toEntityType());
	}

	private RestFieldMapping createEffectiveRestFieldMapping(RestFieldMapping restFieldMapping,
			boolean executeInverseTranform) {
		// In inverse mode, targets become sources and sources become targets, and the inverse
		// transformation takes the forward one's place, so the rest of the flow runs unchanged on
		// the reversed direction.
		if (executeInverseTranform) {
			return new RestFieldMapping(restFieldMapping.getTargets(), restFieldMapping.getSources(),
					restFieldMapping.getInverseValueTransformation());
		}
		return restFieldMapping;

	}

	private SchemaPair createEffectiveSchemaPair(RepositoryCollection collection, SchemaType schemaType,
			boolean executeInverseTranform) {
		// The schemas depend on the collection's artifact model, so a collection without an
		// artifactModelId fails here with the given message.
		EntitySchemas schemas = entitySchemasProvider.getEntitySchemas(collection,
				WebServicePreconditions.validateNotNull(collection.getArtifactModelId(),
						"collection must have artifactModelId"));
		// The schemas are inverted together with the mapping so that each side of the schema pair
		// lines up with the swapped sources and targets.
		return executeInverseTranform ? schemas.invert().getSchemaPair(schemaType) : schemas.getSchemaPair(schemaType);
	}

	private boolean isRichTextOrStringConcat(ValueTransformation<?, ?> valueTransformation) {
		// The kind of transformation is identified by the class of its configuration, read from
		// copy() rather than from the transformation itself.
		return valueTransformation.copy().getConfiguration() instanceof RichTextOrStringToStringConcatTransformationConfiguration;
	}

	public RichTextOrStringConcatTransformExampleOutputGenerator(
			RepositoryCollectionService repositoryCollectionService, FieldMappingConverter fieldMappingConverter,
			EntitySchemasProvider entitySchemasProvider) {
		super();
		this.repositoryCollectionService = repositoryCollectionService;
		this.fieldMappingConverter = fieldMappingConverter;
		this.entitySchemasProvider = entitySchemasProvider;
	}

}
