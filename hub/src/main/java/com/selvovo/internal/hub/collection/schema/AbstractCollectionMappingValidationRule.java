/*
 * Validates the field mappings between a repository collection and artifact models. Each mapping
 * linked to the collection, in either direction, is paired with its model. The entity mappings are
 * chosen by a supplied function, and each side gets a LabeledSchemas. The mapping is then checked
 * against both schemas, followed by per-field checks for read-only targets, relationship
 * cardinality and markup languages. Each failing mapping becomes one ApplicationError carrying the
 * configured error type, the mapping as cause context and the collection plus model as participant
 * context. Subclasses supply the collection side through getCollectionSchemas, and the constructor
 * functions pick which entity mappings and model schema apply.
 */
package com.selvovo.internal.hub.collection.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.FixedValidationSchemaProvider;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.mapping.ValidationSchemaProvider;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.internal.hub.collection.artifacts.error.CollectionArtifactsErrorType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.LoggerFactory;

public abstract class AbstractCollectionMappingValidationRule extends ValidationRule<RepositoryCollection> {

	protected final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
	protected final RepositoryCollectionExemplarSchemaService exemplarSchemaService;

	private final HubContextService contextService;
	private final ArtifactAndModelMappingService mappingModelService;
	private final ArtifactModelService artifactModelService;
	private final RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionConfigurationsProvider;
	private final MarkupLanguageDiscoveryService languageDiscoveryService;
	/**
	 * Selects which EntityMappings of a mapping are checked; the artifact rule passes
	 * ArtifactAndModelMapping::getArtifactMappings.
	 */
	private final Function<ArtifactAndModelMapping, EntityMappings> mappingsProvider;
	/**
	 * Returns the model-side schema model; an empty result means the mapping gets an empty,
	 * non-error status and produces no error.
	 */
	private final Function<ArtifactModel, Optional<EntitySchemaModel>> schemaModelProvider;
	/**
	 * Attached to every ApplicationError this rule creates.
	 */
	private final CollectionArtifactsErrorType errorType;

	/**
	 * Groups one side's schemas with a label; the model side fills every schema slot with the same
	 * schema, while the collection side uses distinct ones.
	 */
	static class LabeledSchemas {
		public LabeledSchemas(Schema mergedSchema, Schema schema, Optional<Schema> creationSchema,
				ValidationSchemaProvider validationSchemaProvider, String label) {
			this.mergedSchema = mergedSchema;
			this.schema = schema;
			this.creationSchema = creationSchema;
			this.validationSchemaProvider = validationSchemaProvider;
			this.label = label;
		}

		/** The schema that is the result of merging creation and non-creation schema */
		Schema mergedSchema;
		/** The schema returned by retrieving artifacts (excluding creation-only fields) */
		Schema schema;
		/** A schema representing the creation fields (including constraints) that make up artifactCreationSchema */
		Optional<Schema> creationSchema;
		/**
		 * Resolves field descriptors to schemas when EntityMappings.validate runs for this side.
		 */
		ValidationSchemaProvider validationSchemaProvider;
		/**
		 * Names this side in validation messages, for example "\"Bugs\" collection" or "Defect
		 * model".
		 */
		String label;
	}

	protected AbstractCollectionMappingValidationRule(HubContextService contextService,
			ArtifactAndModelMappingService mappingModelService, ArtifactModelService artifactModelService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			RepositoryCollectionExemplarSchemaService exemplarSchemaService,
			RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionProvider,
			MarkupLanguageDiscoveryService languageDiscoveryService,
			Function<ArtifactAndModelMapping, EntityMappings> mappingsProvider,
			Function<ArtifactModel, Optional<EntitySchemaModel>> schemaModelProvider,
			CollectionArtifactsErrorType errorType) {
		this.contextService = contextService;
		this.mappingModelService = mappingModelService;
		this.artifactModelService = artifactModelService;
		this.exemplarSchemaService = exemplarSchemaService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.stateTransitionConfigurationsProvider = stateTransitionProvider;
		this.languageDiscoveryService = languageDiscoveryService;
		this.mappingsProvider = mappingsProvider;
		this.schemaModelProvider = schemaModelProvider;
		this.errorType = errorType;
	}

	@Override
	public List<ApplicationError> validate(RepositoryCollection collection) {
		// A null collection fails at once with NullPointerException.
		Preconditions.checkNotNull(collection);
		List<ApplicationError> errors = new ArrayList<>();
		try {
			// errors is filled only after createMappingErrors returns, so if one of the caught
			// exceptions escapes for any mapping, the list stays empty and the exception is only
			// logged at debug level.
			errors.addAll(createMappingErrors(collection));
		} catch (OptionNotFoundException | ArtifactSchemaUnavailableException e) {
			LoggerFactory.getLogger(ArtifactMappingValidationRule.class).debug(e.getMessage(), e);
		}
		// The returned list is an immutable copy.
		return ImmutableList.copyOf(errors);
	}

	/**
	 * An empty result makes every mapping of the collection pass without errors.
	 */
	protected abstract Optional<LabeledSchemas> getCollectionSchemas(RepositoryCollection collection);

	private List<ApplicationError> createMappingErrors(RepositoryCollection collection) {
		// Collection schemas and transition configurations are fetched once and reused for every
		// mapping.
		Optional<LabeledSchemas> collectionSchemas = getCollectionSchemas(collection);
		List<StateTransitionConfiguration> stateTransitionConfigurations = stateTransitionConfigurationsProvider
				.getStateTransitionConfigurations(collection);

		return getArtifactAndModelMappings(collection).stream() //
				.map(entry -> {
					// Each entry pairs a direction with a mapping; the model is retrieved
					// separately for each mapping.
					ArtifactModel artifactModel = artifactModelService.retrieve(entry.getValue().getArtifactModelId());
					EntityMappings entityMappings = mappingsProvider.apply(entry.getValue());
					ValidationStatus status = doValidation(collectionSchemas, artifactModelSchemas(artifactModel),
							entityMappings, entry.getKey(), stateTransitionConfigurations);
					// convertToError returns null for a passing status, and the filter drops
					// those, so the list holds one error per failing mapping.
					return convertToError(status, entry.getValue(),
							contextService.create(collection, artifactModel));
				}).filter(Objects::nonNull) //
				.collect(Collectors.toList());
	}

	/**
	 * @return the entries of a multimap from mapping direction to the mappings used by this collection
	 */
	private Collection<Map.Entry<MappingDirection, ArtifactAndModelMapping>> getArtifactAndModelMappings(
			RepositoryCollection collection) {
		// ArrayListMultimap keeps mappings under each direction in the order list() returns them.
		ArrayListMultimap<MappingDirection, ArtifactAndModelMapping> mappings = ArrayListMultimap.create();
		for (ArtifactAndModelMapping mapping : mappingModelService.list()) {
			// The to-model set is tested first, so a mapping id listed in both sets is validated
			// only as COLLECTION_TO_MODEL.
			if (collection.getMappingToModelIds().contains(mapping.getId())) {
				mappings.put(MappingDirection.COLLECTION_TO_MODEL, mapping);
			} else if (collection.getMappingFromModelIds().contains(mapping.getId())) {
				mappings.put(MappingDirection.MODEL_TO_COLLECTION, mapping);
			}
		}
		return mappings.entries();
	}

	@Nullable
	private ApplicationError convertToError(ValidationStatus status, ArtifactAndModelMapping mapping,
			HubContext participantContext) {
		// Any status that is not an error yields null.
		if (status.isError()) {
			return ApplicationError.fromValidationStatus(errorType, status)
					.causeContext(contextService.create(mapping)).participantContext(participantContext).create();
		}
		return null;
	}

	/**
	 * Example: a model named "Defect" with schema S gives LabeledSchemas(S, S, Optional.of(S),
	 * fixed provider for S, "Defect model").
	 */
	private Optional<LabeledSchemas> artifactModelSchemas(ArtifactModel artifactModel) {
		return schemaModelProvider.apply(artifactModel).map(EntitySchemaModel::getSchema) //
				.map(mergedSchema -> new LabeledSchemas(mergedSchema, mergedSchema, Optional.of(mergedSchema),
						new FixedValidationSchemaProvider(mergedSchema),
						MessageFormat.format("{0} model", artifactModel.getName())));
	}

	private ValidationStatus doValidation(Optional<LabeledSchemas> collectionSchemas,
			Optional<LabeledSchemas> modelSchemas, EntityMappings entityMappings, MappingDirection direction,
			List<StateTransitionConfiguration> transitionConfigurations) {
		// Returns an empty status, which is not an error, when either side has no schema.
		if (!(collectionSchemas.isPresent() && modelSchemas.isPresent())) {
			// nothing to validate
			return ValidationStatus.builder().create();
		}

		// normalize to the source and target perspective of the mapping
		LabeledSchemas sourceSchemas = (direction.equals(MappingDirection.COLLECTION_TO_MODEL) ? collectionSchemas
				: modelSchemas).get();
		LabeledSchemas targetSchemas = (direction.equals(MappingDirection.MODEL_TO_COLLECTION) ? collectionSchemas
				: modelSchemas).get();

		// The per-field checks below merge into this status, so it accumulates every message for
		// the mapping.
		ValidationStatus validationStatus = validateCurrentMappings(sourceSchemas, targetSchemas, entityMappings);
		for (FieldMapping fieldMapping : entityMappings.getFieldMappings()) {
			// The read-only check runs only when the collection is the target, because only then
			// are collection fields written.
			if (direction.equals(MappingDirection.MODEL_TO_COLLECTION)) {
				validationStatus.merge(new ReadOnlyCollectionMappingValidator(transitionConfigurations, fieldMapping,
						targetSchemas, sourceSchemas).validateTargetsEffectivelyWritable());
			}
			// The cardinality and markup-language checks run for every field mapping in both
			// directions.
			validationStatus.merge(new RelationshipMappingCardinalityValidator(fieldMapping, direction)
					.validateNoModelRelationshipToCollectionRelationshipsMapping());
			validationStatus.merge(new RichTextMappingValidator(languageDiscoveryService, fieldMapping, direction)
					.validateMarkupLanguagesExist());
		}
		return validationStatus;
	}

	/**
	 * The labels are passed along so that messages name the source and target sides.
	 */
	private ValidationStatus validateCurrentMappings(LabeledSchemas sourceSchemaProvider,
			LabeledSchemas targetSchemaProvider, EntityMappings entityMappings) {
		return entityMappings.validate(sourceSchemaProvider.validationSchemaProvider, sourceSchemaProvider.label,
				targetSchemaProvider.validationSchemaProvider, targetSchemaProvider.label);
	}

}
