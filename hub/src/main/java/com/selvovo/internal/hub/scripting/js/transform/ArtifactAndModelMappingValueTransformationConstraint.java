/*
 * Keeps artifact-and-model mappings consistent when a script model they reference is updated or
 * deleted. For a changed ScriptModel, constraintActions scans every stored mapping and builds one
 * ConstraintAction for each mapping with affected field mappings. The get...Consequences methods
 * turn those actions into messages. entityUpdated and entityDeleted apply them instead, rebuilding
 * each affected field mapping with a fresh transformation (REPLACE) or with none (REMOVE), then
 * writing the mapping back. Creating a script model needs no action.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.MappingConfigurationTypeConfiguration;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactAndModelMappingValueTransformationConstraint implements ConfigurationIntegrityConstraint {

	/**
	 * REPLACE rebuilds the transformation from the changed script model; REMOVE leaves the field
	 * mapping with no transformation.
	 */
	enum UpdateType {
		REPLACE, REMOVE
	}

	/**
	 * Matches a stored mapping by id. It is used both to read the current version and to target
	 * the update; the text only describes the predicate.
	 */
	private static ConfigurationPredicate<ArtifactAndModelMapping> idPredicate(String mappingId) {
		return new ConfigurationKeyPredicate<String, ArtifactAndModelMapping>(mappingId,
				MessageFormat.format("with id {0}", mappingId)) {

			@Override
			protected String getKey(ArtifactAndModelMapping configuration) {
				return configuration.getId();
			}
		};
	}

	/**
	 * A data holder class to track what needs to change after a delete or
	 * update.
	 */
	class ConstraintAction {
		/**
		 * The mapping as it was when scanned. apply uses only its id and reads the stored version
		 * again.
		 */
		private final ArtifactAndModelMapping model;
		/**
		 * Affected field mappings taken from both the artifact and the test step lists. They are
		 * matched later by equals against the current lists.
		 */
		private final List<FieldMapping> mappings;
		private final ScriptModel scriptModel;
		private final UpdateType updateType;

		public ConstraintAction(ArtifactAndModelMapping model, List<FieldMapping> mappings, ScriptModel scriptModel,
				UpdateType updateType) {
			this.model = Preconditions.checkNotNull(model);
			this.mappings = Preconditions.checkNotNull(mappings);
			this.scriptModel = Preconditions.checkNotNull(scriptModel);
			this.updateType = Preconditions.checkNotNull(updateType);
		}

		/**
		 * Given an updated persistence service for mappings, execute on the
		 * planned actions to keep the state consistent. If the updateType is
		 * 'replace', then update the transformation. If the updateType is
		 * 'remove', then remove the transformation.
		 * 
		 * @param persistenceService
		 */
		public void apply(ConfigurationPersistenceService<ArtifactAndModelMapping> persistenceService) {
			// Rereads the stored mapping so that other changes made since planning are kept; only
			// field mappings equal to the planned ones are rewritten.
			ArtifactAndModelMapping currentModel = persistenceService
					.retrieve(idPredicate(model.getId()));

			ArtifactAndModelMappingBuilder copy = currentModel.copy();

			// Both lists go through replace, because the planned list mixes entries from either
			// one.
			copy.artifactFieldMappings(replace(copy.getArtifactFieldMappings()));
			copy.testStepFieldMappings(replace(copy.getTestStepFieldMappings()));

			persistenceService.update(idPredicate(model.getId()), copy.create());
		}

		/*
		 * Scan the given list of mappings for mappings that use the scriptModel
		 * that changed. For those that use the scriptModel, replace them with
		 * changed FieldMapping objects. Return mappings left unchanged if
		 * they do not need to change.
		 */
		private List<FieldMapping> replace(List<FieldMapping> originalMappings) {
			List<FieldMapping> newMappings = new ArrayList<>();
			for (FieldMapping originalMapping : originalMappings) {
				// Matching relies on FieldMapping equality, so an entry changed since planning no
				// longer matches and is kept as it is.
				if (mappings.contains(originalMapping)) {
					newMappings.add(createFieldMapping(originalMapping));
				} else {
					newMappings.add(originalMapping);
				}
			}
			return newMappings;
		}

		/*
		 * Create a new field mapping with the original sources and targets and
		 * a transformation built from the changed scriptModel.
		 */
		private FieldMapping createFieldMapping(FieldMapping originalMapping) {
			ValueTransformation<?, ?> newValueTransformation;

			/*
			 * If the UpdateType is REMOVE, set the transformation to null,
			 * otherwise update it.
			 */
			newValueTransformation = updateType == UpdateType.REMOVE ? null
					: createValueTransformation(scriptModel);
			// Sources and targets are kept. Under REPLACE, each affected field mapping gets its
			// own newly built transformation.
			return FieldMapping.create(originalMapping.getSources(), originalMapping.getTargets(),
					newValueTransformation);
		}

		public ConfigurationChangeConsequence toConsequence() {
			// labelProvider belongs to the enclosing constraint, which is why this is an inner
			// class rather than a static one.
			String configurationElementLabel = labelProvider.getLabel(model);
			// With two affected mappings, the message reads "a to b, c to d". Each side joins its
			// fields' log identities with ", ".
			String message = MessageFormat.format("The following field mappings will be affected: {0}",
					formatFieldMappings(mappings));
			return ConfigurationChangeConsequence.createWithMessage(model,
					MappingConfigurationTypeConfiguration.ARTIFACT_ENTITY_MAPPING_MODEL_TYPE.getTypeLabel(),
					configurationElementLabel,
					EntityAction.UPDATE, message);
		}

		private String formatFieldMappings(List<FieldMapping> fieldMappings) {
			return fieldMappings.stream()
					.map(f -> MessageFormat.format("{0} to {1}", formatFields(f.getSources()),
							formatFields(f.getTargets())))
					.collect(Collectors.joining(", "));
		}

		private String formatFields(List<FieldDescriptor<?>> fields) {
			return fields.stream()
					.map(FieldDescriptor::logIdentity)
					.collect(Collectors.joining(", "));
		}
	}

	private final ScriptedValueTransformationBuilderFactory builderFactory;
	private final LabelProvider labelProvider;
	private final ArtifactAndModelMappingTransformationExtractor artifactAndModelMappingTransformationExtractor;

	@Inject
	ArtifactAndModelMappingValueTransformationConstraint(ScriptedValueTransformationBuilderFactory builderFactory,
			LabelProvider labelProvider,
			ArtifactAndModelMappingTransformationExtractor artifactAndModelMappingTransformationExtractor) {
		this.builderFactory = builderFactory;
		this.labelProvider = labelProvider;
		this.artifactAndModelMappingTransformationExtractor = artifactAndModelMappingTransformationExtractor;

	}

	/*
	 * Create a new transformation using the given scriptModel configuration.
	 */
	public ValueTransformation<?, ?> createValueTransformation(ScriptModel scriptModel) {
		// Null input or output types throw NullPointerException. The factory builder is configured
		// with the script model and then built.
		return builderFactory
				.create(Preconditions.checkNotNull(scriptModel.getInputType()),
						Preconditions.checkNotNull(scriptModel.getOutputType()))
				.configure(new ScriptedValueTransformationConfiguration(
						scriptModel))
				.create();
	}

	@Override
	public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
			Object originalElement) {

		// Each action looks up the persistence service again and applies its own update.
		constraintActions(configurationManagementService, element, UpdateType.REPLACE).forEach(
				action -> action.apply(persistenceService(configurationManagementService)));
	}

	private Stream<ConstraintAction> constraintActions(ConfigurationManagementService configurationManagementService,
			Object element, UpdateType updateType) {

		// Only script model changes affect mappings; any other element produces no actions.
		if (element instanceof ScriptModel) {
			ScriptModel scriptModel = (ScriptModel) element;
			ConfigurationPersistenceService<ArtifactAndModelMapping> persistenceService = persistenceService(
					configurationManagementService);
			// The mapping list is read once, but actions are built lazily as the caller consumes
			// the stream. In entityUpdated, each action is therefore applied before the next
			// mapping is examined.
			return persistenceService.list()
					.stream()
					.map(model -> constraintAction(scriptModel, model, updateType))
					.flatMap(Optional::stream);
		} else {
			return Stream.empty();
		}
	}

	private ConfigurationPersistenceService<ArtifactAndModelMapping> persistenceService(
			ConfigurationManagementService configurationManagementService) {
		return configurationManagementService
				.getConfigurationPersistenceService(ArtifactAndModelMapping.class);
	}

	/*
	 * Scan the given ArtifactAndModelMapping and decide how to update the
	 * changed scriptModel. If an update, then the mapping does not change, but
	 * the configuration will. If a remove, then the valueTransformation itself
	 * will be deleted.
	 */
	private Optional<ConstraintAction> constraintAction(ScriptModel scriptModel, ArtifactAndModelMapping model,
			UpdateType updateType) {
		/*
		 * Look into the FieldMapping, scanning for mappings that use the changed
		 * scriptModel. Return any mappings needing to change.
		 */
		List<FieldMapping> artifactFieldMappings = model.getArtifactMappings().getFieldMappings();
		List<FieldMapping> testStepFieldMappings = model.getTestStepMappings().getFieldMappings();

		// Both field mapping lists are scanned together, so one action covers affected entries
		// from either list.
		List<FieldMapping> mappingsNeedingUpdate = Streams.concat(
				artifactFieldMappings
						.stream(),
				testStepFieldMappings.stream())
				.filter(mappingNeedingUpdateFilter(scriptModel, updateType))
				.collect(Collectors.toList());
		// A mapping with nothing affected yields no action and no consequence.
		if (mappingsNeedingUpdate.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(new ConstraintAction(model, mappingsNeedingUpdate, scriptModel, updateType));
	}

	private Predicate<Mapping> mappingNeedingUpdateFilter(ScriptModel scriptModel,
			UpdateType updateType) {
		return mapping -> {
			Optional<ScriptedValueTransformationConfiguration> configuration = artifactAndModelMappingTransformationExtractor
					.getScriptTransformationConfiguration(mapping)
					.filter(c -> c.getScriptId().equals(scriptModel.getId()));
			// A field mapping without a scripted transformation for this script id is never
			// affected.
			if (!configuration.isPresent()) {
				return false;
			}
			// On REMOVE, every referencing field mapping qualifies. On REPLACE, one qualifies only
			// when its configured source or target type differs from the script's current input or
			// output type. If the script's output type changes, the old target type no longer
			// equals it, so the entry is rebuilt. If the types are unchanged, nothing is rebuilt.
			return updateType == UpdateType.REMOVE ||
					!configuration.get().getSourceType().equals(scriptModel.getInputType()) ||
					!configuration.get().getTargetType().equals(scriptModel.getOutputType());
		};
	}

	@Override
	public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
			ConfigurationManagementService configurationManagementService, Object updatedElement) {
		// Uses the same scan as entityUpdated, so the preview lists exactly the mappings that
		// would be rewritten.
		return createConsequences(configurationManagementService, updatedElement, UpdateType.REPLACE);
	}

	private List<ConfigurationChangeConsequence> createConsequences(
			ConfigurationManagementService configurationManagementService,
			Object element, UpdateType updateType) {

		return constraintActions(configurationManagementService, element, updateType)
				.map(ConstraintAction::toConsequence)
				.collect(Collectors.toList());
	}

	@Override
	public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
		// nothing to do on create
	}

	@Override
	public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {

		// Clears the scripted transformation from every field mapping that still references the
		// deleted script.
		constraintActions(configurationManagementService, element, UpdateType.REMOVE)
				.forEach(action -> action.apply(persistenceService(configurationManagementService)));
	}

	@Override
	public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
			ConfigurationManagementService configurationManagementService, Object element) {

		// Uses the same scan as entityDeleted, so the preview lists the mappings whose
		// transformations would be cleared.
		return createConsequences(configurationManagementService, element, UpdateType.REMOVE);
	}

}
