/*
 * Serves REST endpoints under /api/mappings that report which value transformations apply, either
 * between named value types or between concrete fields of a collection's repository and model
 * schemas. It also lists licensed transformations and markup language names, and produces example
 * output for a field mapping. Type-name queries turn each list of names into one value type,
 * either a single type or a tuple, and ask the controller. Field-based queries load the collection
 * and its model, pick the schemas for the requested schema type, and resolve each field descriptor
 * by its id. They then pass the fields to the controller with source and target ordered by
 * direction. Controller results are converted to REST models, and all collaborators arrive through
 * the constructor.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.internal.services.rest.controllers.RichTextOrStringConcatTransformExampleOutputGenerator;
import com.selvovo.internal.services.rest.converters.transformations.ValueTransformationConverter;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestFieldMappingExampleOutputRequest;
import com.selvovo.services.rest.model.RestGetValidTransformsRequest;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;
import com.selvovo.services.rest.model.RestInvertibleEntityMappings;
import com.selvovo.services.rest.model.RestValueTransformation;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(EntityMappingWebService.BASE_PATH)
public class EntityMappingWebService {

	/**
	 * Every endpoint path below is appended to this base, for example
	 * /api/mappings/value-transformations.
	 */
	static final String BASE_PATH = "/api/mappings";
	static final String TRANSFORMATIONS_PATH = "/value-transformations";
	static final String VALID_TRANSFORMATIONS_PATH_TO_MODEL = "/valid-value-transformations-to-model";
	static final String VALID_TRANSFORMATIONS_PATH_FROM_MODEL = "/valid-value-transformations-from-model";
	static final String VALID_TRANSFORMATIONS = "/valid-value-transformations";
	static final String MARKUP_LANGUAGES = "/markup-languages";
	static final String ALL_LICENSED_TRANSFORMATIONS_PATH = "/licensed-value-transformations";
	static final String GENERATE_EXAMPLE_OUTPUT = "/generate-example-output";

	/**
	 * Computes the actual transformation streams; this class only resolves inputs for it and
	 * converts its output.
	 */
	private final ValueTransformationController controller;
	private final ValueTypeService typeService;
	private final ValueTransformationConverter valueTransformationConverter;
	private final MarkupLanguageDiscoveryService languageDiscoveryService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactModelService modelService;
	private final SchemaTypeAwareSchemaService schemaService;
	private final RichTextOrStringConcatTransformExampleOutputGenerator richTextOrStringConcatTransformExampleOutputGenerator;

	/**
	 * GET args:
	 * <ul>
	 * <li>sourceType: name of a valid type
	 * <li>targetType: name of a valid type
	 * </ul>
	 */
	@GetMapping(EntityMappingWebService.TRANSFORMATIONS_PATH)
	public List<RestValueTransformation> listValueTransformations(
			@RequestParam("sourceType") List<String> sourceTypeNames,
			@RequestParam("targetType") List<String> targetTypeNames) {
	
		// Each repeated query parameter collapses to one type; sourceType=a&sourceType=b becomes a
		// two-element tuple type, while a single name stays a plain type.
		ValueType<?> sourceType = typeNamesToValueTypeChecked(sourceTypeNames);
		ValueType<?> targetType = typeNamesToValueTypeChecked(targetTypeNames);
	
		return listValueTransformations(sourceType, targetType);
	}

	/**
	 * Gets possible valid value transformations for a given source field descriptors to the model.
	 * 
	 * @return List of rest Value Transformations
	 */
	@PostMapping(EntityMappingWebService.VALID_TRANSFORMATIONS_PATH_TO_MODEL + "/{collectionId}/{schemaTypeName}")
	public List<RestValueTransformation> listValidTransformationsToModel(@PathVariable String collectionId,
			@PathVariable String schemaTypeName, @RequestBody RestGetValidTransformsRequest request) {
		// Passing true makes the repository fields the source and the model fields the target.
		return listValidTransformations(collectionId, schemaTypeName, request, true);
	}

	/**
	 * Gets possible valid value transformations for a given source field descriptors from the model.
	 * 
	 * @return List of rest Value Transformations
	 */
	@PostMapping(EntityMappingWebService.VALID_TRANSFORMATIONS_PATH_FROM_MODEL + "/{collectionId}/{schemaTypeName}")
	public List<RestValueTransformation> listValidTransformationsFromModel(@PathVariable String collectionId,
			@PathVariable String schemaTypeName, @RequestBody RestGetValidTransformsRequest request) {
		// Passing false swaps the roles, so model fields are the source and repository fields the
		// target.
		return listValidTransformations(collectionId, schemaTypeName, request, false);
	}

	/**
	 * Lists valid transformations for a given mapping.
	 * 
	 * @param artifactAndModelMapping
	 *            Can contain a partial mapping including a field descriptor mapping for which the valid transformations
	 *            are requested, but the field transformation in this field descriptor mapping will not be used to
	 *            compute valid transformations.
	 * @param collectionId
	 *            the collection for which to get the mappings
	 * @param schemaTypeName
	 *            The schema type for which to get the mapping
	 * @return a {@link RestInvertibleEntityMappings} for the given schema type, augmented with valid transformations
	 */
	@PostMapping(EntityMappingWebService.VALID_TRANSFORMATIONS + "/{collectionId}/{schemaTypeName}")
	public RestInvertibleArtifactAndModelMapping listValidTransformations(@PathVariable String collectionId,
			@PathVariable String schemaTypeName, @RequestBody RestInvertibleArtifactAndModelMapping artifactAndModelMapping) {

		// The schema type is resolved once and reused for every field mapping in the loop below.
		SchemaType schemaType = SchemaType.validateAndResolve(schemaTypeName);
		// Takes the mapping set for the requested entity kind from the artifact, test-step or
		// worklog getter, chosen by schema type.
		RestInvertibleEntityMappings entityMappings = SchemaTypeAwareExecutor.call(
				artifactAndModelMapping::getArtifactMappings,
				artifactAndModelMapping::getTestStepMappings, 
				artifactAndModelMapping::getWorklogMappings, 
				schemaType);

		List<RestFieldMapping> fieldMappings = entityMappings.getFieldMappings();
		// When the selected mappings have no field list, the request comes back unchanged.
		if(fieldMappings != null) {
			List<RestFieldMapping> updatedFieldMappings = fieldMappings.stream()
				.map(m -> {
					// Both directions are computed with the whole request as context, so
					// repository fields resolve against schemas that reflect the updated mapping.
					// Each mapping object is changed in place, so later mappings in the stream see
					// earlier ones already filled in.
					m.setValidValueTransformations(listValidTransformations(collectionId, schemaType, m, artifactAndModelMapping, true));
					m.setValidInverseValueTransformations(listValidTransformations(collectionId, schemaType, m, artifactAndModelMapping, false));
					return m;
				})
				.collect(Collectors.toList());
			// The list holds the same mapping objects, so reassigning it leaves the request's
			// content as the loop left it.
			entityMappings.setFieldMappings(updatedFieldMappings);
		}

		// Returns the request object itself, which now carries the computed transformations.
		return artifactAndModelMapping;
	}


	@PostMapping(EntityMappingWebService.TRANSFORMATIONS_PATH + "/{collectionId}/{schemaType}" + EntityMappingWebService.GENERATE_EXAMPLE_OUTPUT)
	@Nullable
	public Object generateExampleOutput(@PathVariable String collectionId, @PathVariable String schemaType, @RequestBody RestFieldMappingExampleOutputRequest request) {
		// A missing field mapping is rejected here before the generator is called; the generator's
		// result may be null.
		WebServicePreconditions.validateNotNull(request.getFieldMapping(), "must provide fieldMapping");
		return this.richTextOrStringConcatTransformExampleOutputGenerator.generateExampleOutput(request.getFieldMapping(), collectionId, schemaType, request.isExecuteInverseTransformation());
	}

	private List<RestValueTransformation> listValidTransformations(String collectionId, String schemaTypeName,
			RestGetValidTransformsRequest request, boolean toModel) {
		// Resolving the type name validates it before any collection or model is loaded.
		SchemaType schemaType = SchemaType.validateAndResolve(schemaTypeName);
		return listValidTransformations(collectionId, schemaType, request.getMapping(), request.getUpdatedArtifactAndModelMapping(), toModel);
	}

	private List<RestValueTransformation> listValidTransformations(String collectionId, SchemaType schemaType,
			RestFieldMapping mapping, RestInvertibleArtifactAndModelMapping artifactAndModelMapping,
			boolean toModel) {

		// Null sources or targets become empty lists, so the checks below reject them with a clear
		// message instead of failing on null.
		List<RestFieldDescriptor> repositoryFieldDescriptors = Optional.ofNullable(mapping.getSources()).orElse(ImmutableList.of());
		List<RestFieldDescriptor> modelFieldDescriptors = Optional.ofNullable(mapping.getTargets()).orElse(ImmutableList.of());

		WebServicePreconditions.validate(!repositoryFieldDescriptors.isEmpty(),
				"Must provide at least one repositoryFieldDescriptor");
		WebServicePreconditions.validate(!modelFieldDescriptors.isEmpty(),
				"Must provide at least one modelFieldDescriptor");

		RepositoryCollection repositoryCollection = repositoryCollectionService.retrieve(collectionId);
		// A collection without a model id fails validation with a message naming the collection;
		// the model is loaded only after that check.
		ArtifactModel model = modelService.retrieve(WebServicePreconditions.validateNotNull(repositoryCollection.getArtifactModelId(),
				"Collection {0} does not have a model.", repositoryCollection.getName()));

		// Repository fields come from a schema pair that can reflect the request's updated
		// mapping, while model fields come only from the stored model schema.
		List<Field<?>> repositoryFields = getRepositoryFields(repositoryFieldDescriptors, schemaType,
				repositoryCollection, model, Optional.ofNullable(artifactAndModelMapping));
		List<Field<?>> modelFields = getFieldsFromSchema(modelFieldDescriptors,
				schemaService.getModelSchema(model, schemaType));

		// For toModel, repository fields are the source and model fields the target; otherwise
		// they are swapped.
		List<Field<?>> sourceFields = toModel ? repositoryFields : modelFields;
		List<Field<?>> targetFields = toModel ? modelFields : repositoryFields;

		return controller.validValueTransformations(sourceFields, targetFields, schemaType, toModel)
				.map(valueTransformationConverter::toRestValueTransformation).collect(Collectors.toList());
	}

	private List<Field<?>> getRepositoryFields(
			List<RestFieldDescriptor> repositoryFieldDescriptors,
			SchemaType schemaType,
			RepositoryCollection repositoryCollection, 
			ArtifactModel artifactModel, 
			Optional<RestInvertibleArtifactAndModelMapping> updatedArtifactAndModelMapping) {
		
		// The optional updated mapping is handed on, so the schemas used for lookup can differ
		// from the stored ones.
		SchemaPair schemas = schemaService.getSchemaPair(
				repositoryCollection, 
				artifactModel, 
				schemaType, 
				updatedArtifactAndModelMapping);
		
		// Each descriptor selects its own schema on the source side of the pair; a descriptor
		// without an id throws NullPointerException from Guava's checkNotNull.
		return getFields(repositoryFieldDescriptors,
				f -> schemas.getSourceSchema(f)
					.getFieldByIdentity(Preconditions.checkNotNull(f.getId(), "Must provide an identity")));
	}

	private List<Field<?>> getFieldsFromSchema(List<RestFieldDescriptor> fieldDescriptors, Schema schema) {
		Objects.requireNonNull(schema);
		// Extracts the descriptor id first and then looks that id up in the single given schema.
		return getFields(fieldDescriptors, Functions.compose(schema::getFieldByIdentity, RestFieldDescriptor::getId));
	}

	private List<Field<?>> getFields(List<RestFieldDescriptor> fieldDescriptors,
			Function<RestFieldDescriptor, Field<?>> fieldFinder) {

		// Lookups that return null are dropped, and the size check below reports them. For
		// example, three descriptors with two found fails, listing the two fields found and all
		// three requested. Duplicate descriptors yield duplicate fields and pass the check.
		List<Field<?>> fields = fieldDescriptors.stream().map(fieldFinder).filter(Objects::nonNull)
				.collect(Collectors.toList());

		WebServicePreconditions.validate(fields.size() == fieldDescriptors.size(),
				"Not all fields were found in schema. Found fields {0}, Fields requested {1}", fields,
				fieldDescriptors);
		return fields;
	}

	@GetMapping(EntityMappingWebService.ALL_LICENSED_TRANSFORMATIONS_PATH)
	public List<RestLicensedValueTransformation> listAllLicensedValueTransformations() {
		return controller.allLicensedValueTransformations();
	}

	@GetMapping(EntityMappingWebService.MARKUP_LANGUAGES)
	public List<String> listMarkupLanguages() {
		// Only the language names are exposed, in the order the discovery service returns them.
		return languageDiscoveryService.getMarkupLanguages().stream().map(MarkupLanguage::getName)
				.collect(Collectors.toList());
	}

	private <S, T> List<RestValueTransformation> listValueTransformations(ValueType<S> sourceType,
			ValueType<T> targetType) {
		return controller.valueTransformations(sourceType, targetType)
				.map(valueTransformationConverter::toRestValueTransformation).collect(Collectors.toList());
	}

	private ValueType<?> typeNamesToValueTypeChecked(List<String> typeNames) {
		// An empty name list is rejected before any lookup.
		WebServicePreconditions.validate(typeNames.size() > 0, "Must provide at least one type name");

		List<ValueType<?>> types = typeNames.stream().map(this::typeNameToValueTypeChecked)
				.collect(Collectors.toList());

		// A single name is returned as its own type rather than as a one-element tuple.
		if (types.size() == 1) {
			return types.get(0);
		} else {
			return ValueType.createTupleType(types);
		}
	}

	private ValueType<?> typeNameToValueTypeChecked(String typeName) {
		try {
			return typeService.getValueType(typeName);
		} catch (IllegalArgumentException e) {
			throw ValidationStatus
					.builder()
					.add("\"{0}\" is not a valid type name.  Valid type names are: {1}",
							e,
							typeName,
							typeService.listTypeNames().stream().collect(Collectors.joining(", ")))
					.toException();
		}
	}

	public EntityMappingWebService(
			ValueTransformationController controller, 
			ValueTypeService typeService,
			ValueTransformationConverter valueTransformationConverter,
			MarkupLanguageDiscoveryService languageDiscoveryService,
			RepositoryCollectionService repositoryCollectionService,
			ArtifactModelService modelService,
			SchemaTypeAwareSchemaService schemaService, 
			RichTextOrStringConcatTransformExampleOutputGenerator richTextOrStringConcatTransformExampleOutputGenerator) {

		this.controller = controller;
		this.typeService = typeService;
		this.valueTransformationConverter = valueTransformationConverter;
		this.languageDiscoveryService = languageDiscoveryService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.modelService = modelService;
		this.schemaService = schemaService;
		this.richTextOrStringConcatTransformExampleOutputGenerator = richTextOrStringConcatTransformExampleOutputGenerator;
	}
}
