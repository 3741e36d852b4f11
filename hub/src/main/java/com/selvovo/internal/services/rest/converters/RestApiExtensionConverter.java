/*
 * Turns a stored REST script extension into its API view and back, and reports which collections
 * use the script and through which fields. toRestApiExtensions asks the dependency service for
 * every configuration that depends on the script and passes those dependents to one branch per
 * script type. Payload transformations list REST collections by name alone. State transitions list
 * repository collection fields tied to the model fields that their scripted configurations use.
 * Value transformations and person mappings list fields whose mappings point at this script. Each
 * branch reads a collection's from-model and to-model mappings separately and merges the two
 * results per field category.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.services.rest.model.RestScriptModel;
import com.selvovo.services.rest.model.RestScriptType;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.api.RestApiExtensions;
import com.selvovo.services.rest.model.api.RestExtensionCollectionField;
import com.selvovo.services.rest.model.api.RestExtensionCollectionFields;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RestApiExtensionConverter {
	/**
	 * Supplies a repository collection's mappings from and to the model; the field-level branches
	 * read both directions for every collection they report.
	 */
	private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService;
	/**
	 * Supplies a collection's model mapping, whose state transition configuration ids link the
	 * collection to scripted state transitions.
	 */
	private final RepositoryCollectionModelMappingService repositoryCollectionModelMappingService;
	/**
	 * Converts the REST script into the script model form that the dependency service is queried
	 * with.
	 */
	private final ScriptModelConverter scriptModelConverter;
	/**
	 * Finds the configurations that depend on the script; the returned set mixes types, so each
	 * branch filters it with instanceof.
	 */
	private final ConfigurationDependencyService configurationDependencyService;

	@Inject
	RestApiExtensionConverter(
			RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService,
			RepositoryCollectionModelMappingService repositoryCollectionModelMappingService,
			ScriptModelConverter scriptModelConverter, ConfigurationDependencyService configurationDependencyService) {
		this.repositoryCollectionArtifactAndModelMappingService = repositoryCollectionArtifactAndModelMappingService;
		this.repositoryCollectionModelMappingService = repositoryCollectionModelMappingService;
		this.scriptModelConverter = scriptModelConverter;
		this.configurationDependencyService = configurationDependencyService;
	}

	/**
	 * Builds the API view of a script. When shouldShowContent is false the script body is left
	 * null, but name, id, type, description and per-collection usage are still filled. Computing
	 * usage queries the dependency and mapping services, and it throws a ValidationException for a
	 * type outside the four handled ones.
	 */
	public RestApiExtensions toRestApiExtensions(RestScriptModel restModel, boolean shouldShowContent) {
		String content = shouldShowContent ? restModel.getContent() : null;
		return new RestApiExtensions(restModel.getName(), restModel.getId(), restModel.getType(), content,
				restModel.getDescription(), toRestApiUsageByCollection(restModel));
	}

	/**
	 * Builds a new script model from API input. The name must be non-empty and the type non-null,
	 * otherwise the web service preconditions reject the request before anything is built. The id
	 * comes from the separate argument, not from the input body.
	 */
	public RestScriptModel toRestScriptModel(RestApiExtensions restApiExtenstions, String id) {
		WebServicePreconditions.validateNotNullOrEmpty(restApiExtenstions.getName(),
				"RestScriptModel must have a name.");

		WebServicePreconditions.validateNotNull(restApiExtenstions.getType(),
				"RestScriptModel must have a type.");

		RestScriptModel restModel = new RestScriptModel();
		restModel.setName(restApiExtenstions.getName());
		restModel.setType(restApiExtenstions.getType());
		restModel.setContent(restApiExtenstions.getContent());
		restModel.setDescription(restApiExtenstions.getDescription());
		// An empty id string becomes null, so "" and null are stored the same way.
		restModel.setId(Strings.emptyToNull(id));

		return restModel;
	}

	/**
	 * Returns a map from collection name to the fields through which that collection uses the
	 * script, choosing the lookup by script type.
	 */
	private Map<String, RestExtensionCollectionFields> toRestApiUsageByCollection(RestScriptModel restModel) {
		
		Set<Object> dependents = configurationDependencyService.retrieveAllDependents(scriptModelConverter.toScriptModel(restModel));
		
		RestScriptType type = restModel.getType();
		
		if(RestScriptType.PAYLOAD_TRANSFORMATION.equals(type)) {
			return toApiCollectionWithPayloadTransformationType(dependents);
		}
		else if(RestScriptType.ARTIFACT_STATE_TRANSITION.equals(type)) {
			return toApiCollectionWithStateTransitionType(dependents);
		}
		else if (RestScriptType.VALUE_TRANSFORMATION.equals(type) || RestScriptType.PERSON_MAPPING.equals(type)) {
			return toApiCollectionWithCustomDataTransformationOrPersonMappingType(dependents, restModel.getId(), type);
		}
		else {
			// Any other type, including null, ends here: the error names the four supported types
			// and the ValidationException aborts the conversion.
			ValidationStatus status = new ValidationStatus();
            status.addError(
                    MessageFormat.format("The type of extension should be either \"{0}\", \"{1}\", \"{2}\" or \"{3}\".", 
                    					RestScriptType.PAYLOAD_TRANSFORMATION, RestScriptType.PERSON_MAPPING, RestScriptType.ARTIFACT_STATE_TRANSITION, RestScriptType.VALUE_TRANSFORMATION));
            
            throw new ValidationException(status);
		}
	}
	/**
	 * Only REST collections count for payload transformations. Each is keyed by name with all
	 * three field lists null, because no field-level usage is computed for this type. Other
	 * dependent kinds are ignored, and a later collection with the same name replaces the earlier
	 * entry.
	 */
	private Map<String, RestExtensionCollectionFields>  toApiCollectionWithPayloadTransformationType(Set<Object> dependents) {
		final Map<String, RestExtensionCollectionFields> collectionMap = new HashMap<>();
		for (Object dependent : dependents) {
			if (dependent instanceof RestCollection) {
				RestExtensionCollectionFields collectionFields = new RestExtensionCollectionFields(null, null, null);
				collectionMap.put(((RestCollection) dependent).getName(), collectionFields );
			}
		}
		
		return collectionMap;
	}
	
	/**
	 * For each repository collection among the dependents, collects the model fields used by the
	 * collection's scripted state transitions. It then finds the fields mapped to or from those
	 * model fields in both mapping directions. Only artifact fields are reported: the time entry
	 * and test step lists come out empty from convertToCollectionFields and so merge to null.
	 */
	private Map<String, RestExtensionCollectionFields> toApiCollectionWithStateTransitionType(Set<Object> dependents) {
		final Map<String, RestExtensionCollectionFields> collectionMap = new HashMap<>();
		Map<String, List<FieldDescriptor<?>>> modelFieldsMap = getModelFieldsUsedInStateTransitionExtensions(dependents);
		for (Object dependent : dependents) {
			if (dependent instanceof RepositoryCollection) {
				RepositoryCollection collection = (RepositoryCollection) dependent;
				Multimap<String, FieldDescriptor<?>> collectionFieldDescriptorMap = generateCollectionModelFieldsMap(collection, modelFieldsMap);
				Optional<ArtifactAndModelMapping> mappingToModel = repositoryCollectionArtifactAndModelMappingService.getMappingToModel(collection);
				Optional<ArtifactAndModelMapping> mappingFromModel = repositoryCollectionArtifactAndModelMappingService.getMappingFromModel(collection);
				
				// The multimap is keyed by this collection's name only, so this get returns every
				// model field gathered for it, or an empty list when none of its configurations is
				// a scripted one.
				List<FieldDescriptor<?>> modelFields = new ArrayList<>(collectionFieldDescriptorMap.get(collection.getName()));

				// From-model mappings pass true, so model fields are matched among sources and the
				// reported fields are taken from targets; to-model mappings pass false for the
				// reverse.
				RestExtensionCollectionFields collectionFields = mergeCollectionFields(convertToCollectionFields(mappingFromModel, modelFields, true),
																					   convertToCollectionFields(mappingToModel, modelFields, false));
				collectionMap.put(collection.getName(), collectionFields);
			}
		}
		
		return collectionMap;
	}
	
	/**
	 * Indexes the model fields of each dependent state transition configuration of SCRIPT type by
	 * configuration id. Configurations of other types are left out, so a collection linked only to
	 * them reports no fields.
	 */
	private Map<String, List<FieldDescriptor<?>>> getModelFieldsUsedInStateTransitionExtensions(Set<Object> dependents) {
		Map<String, List<FieldDescriptor<?>>> modelFieldsMap = new HashMap<>();
		for(Object dependent : dependents) {
			if (dependent instanceof StateTransitionConfiguration) {
				StateTransitionConfiguration configuration = (StateTransitionConfiguration) dependent;
				if(StateTransitionConfigurationType.SCRIPT.equals(configuration.getType())) {
					modelFieldsMap.put(configuration.getId(), configuration.getModelFields());
				}
			}
		}
		
		return modelFieldsMap;
	}

	/**
	 * Scans only the artifact field mappings, and with no mapping present the artifact list stays
	 * empty. The time entry and test step lists are empty in every case here.
	 */
	private RestExtensionCollectionFields convertToCollectionFields(
			Optional<ArtifactAndModelMapping> mapping, List<FieldDescriptor<?>> modelFields, boolean isMappingFromModel) {
		
		List<RestExtensionCollectionField> collectionFields = new ArrayList<>();
		
		if (mapping.isPresent()) {
			List<FieldMapping> artifactFieldMappings = mapping.get().getArtifactMappings().getFieldMappings();
			
			for(FieldMapping artifactFieldMapping : artifactFieldMappings) {
				updateCollectionFields(modelFields, artifactFieldMapping, collectionFields, isMappingFromModel);
			}	
		}
		return new RestExtensionCollectionFields(collectionFields, new ArrayList<>(), new ArrayList<>());
	}
	
	/**
	 * For each model field of the mapping that is found in modelFields, appends every field on the
	 * other side of the mapping. If two model fields match, those fields are appended twice, and
	 * the distinct step in mergeField later removes the repeats. Example: sources [m1, m2] both in
	 * modelFields and targets [c1] in a from-model mapping give [c1, c1] before merging.
	 */
	private void updateCollectionFields(List<FieldDescriptor<?>> modelFields, FieldMapping mapping, List<RestExtensionCollectionField> collectionFields, boolean isMappingFromModel) {
		List<FieldDescriptor<?>> modelFieldsInMapping = isMappingFromModel ? mapping.getSources() : mapping.getTargets();
		List<FieldDescriptor<?>> collectionFieldsInMapping = isMappingFromModel ? mapping.getTargets() : mapping.getSources();

		for (FieldDescriptor<?> modelFieldInMapping : modelFieldsInMapping) {
			if (modelFields.contains(modelFieldInMapping)) {
				updateFields(collectionFieldsInMapping, collectionFields);
			}
		}
	}
	
	/**
	 * Builds a multimap holding this collection's name against the model fields of those of its
	 * state transition configuration ids that appear in modelFieldsMap. Example: ids [a, b] with
	 * only a indexed to [f1, f2] yields name -> [f1, f2]. Without a model mapping the multimap is
	 * empty.
	 */
	private Multimap<String, FieldDescriptor<?>> generateCollectionModelFieldsMap(RepositoryCollection collection,
			Map<String, List<FieldDescriptor<?>>> modelFieldsMap) {
		Multimap<String, FieldDescriptor<?>> collectionModelFieldsMap = ArrayListMultimap.create();
		
		Optional<RepositoryCollectionModelMapping> mappingModel = repositoryCollectionModelMappingService.getModelMapping(collection);
		
		if(mappingModel.isPresent()) {
			List<String> stateTransitionConfigurationIds = mappingModel.get().getStateTransitionConfigurationIds();
			for(String stateTransitionConfigurationId : stateTransitionConfigurationIds) {
				if(modelFieldsMap.containsKey(stateTransitionConfigurationId)) {
					// Guava's ArrayListMultimap.get returns a live view, so addAll on it stores
					// the fields under the name.
					collectionModelFieldsMap.get(collection.getName()).addAll(modelFieldsMap.get(stateTransitionConfigurationId));
				}
			}
		}
		
		return collectionModelFieldsMap;
	}
	
	/**
	 * Reports, for each repository collection among the dependents, the fields whose mappings use
	 * the script with the given id, in all three categories: artifact, time entry (from worklog
	 * mappings) and test step.
	 */
	private Map<String, RestExtensionCollectionFields>  toApiCollectionWithCustomDataTransformationOrPersonMappingType(Set<Object> dependents, String id, RestScriptType type) {
		final Map<String, RestExtensionCollectionFields> collectionMap = new HashMap<>();
		for (Object dependent : dependents) {
			if (dependent instanceof RepositoryCollection) {
				RepositoryCollection collection = (RepositoryCollection) dependent;
				Optional<ArtifactAndModelMapping> mappingFromModel = repositoryCollectionArtifactAndModelMappingService.getMappingFromModel(collection);
				Optional<ArtifactAndModelMapping> mappingToModel = repositoryCollectionArtifactAndModelMappingService.getMappingToModel(collection);
				
				RestExtensionCollectionFields collectionFields = mergeCollectionFields(convertToCollectionFields(mappingFromModel, id, true, type),
						convertToCollectionFields(mappingToModel, id, false, type));
				collectionMap.put(collection.getName(), collectionFields);
			}
		}
		
		return collectionMap;
	}
	
	/**
	 * Merges two results category by category; the lists of the first argument are the ones
	 * extended.
	 */
	private RestExtensionCollectionFields mergeCollectionFields(RestExtensionCollectionFields fieldInFirstCollection, RestExtensionCollectionFields fieldInSecondCollection) {
		return new RestExtensionCollectionFields(mergeField(fieldInFirstCollection.getArtifactFields(), fieldInSecondCollection.getArtifactFields()),
												 mergeField(fieldInFirstCollection.getTimeEntryFields(), fieldInSecondCollection.getTimeEntryFields()),
												 mergeField(fieldInFirstCollection.getTestStepFields(), fieldInSecondCollection.getTestStepFields()));
	}
	
	/**
	 * Returns null when either list is null or both are empty. Otherwise it appends fieldB into
	 * fieldA in place and returns a new list without entries equal under equals, keeping
	 * first-occurrence order. Example: A [x] and B [x, y] give [x, y], and A itself now holds [x,
	 * x, y].
	 */
	@Nullable
	private List<RestExtensionCollectionField> mergeField( @Nullable List<RestExtensionCollectionField> fieldA, @Nullable List<RestExtensionCollectionField> fieldB){
		if (fieldA != null && fieldB != null) {
			if (fieldA.isEmpty() && fieldB.isEmpty()) {
				return null;
			} else {
				fieldA.addAll(fieldB);
				return fieldA.stream().distinct().collect(Collectors.toList());
			}
		}
		return null;
	}
	
	/**
	 * A VALUE_TRANSFORMATION script is looked up in every mapping, but a PERSON_MAPPING script
	 * only in a mapping whose person mapping script id equals the given id. Any other case,
	 * including an absent mapping, returns three empty lists, which merge to null when the other
	 * direction is empty too.
	 */
	private RestExtensionCollectionFields convertToCollectionFields(Optional<ArtifactAndModelMapping> mapping, String id, boolean isMappingFromModel, RestScriptType type) {
		if (mapping.isPresent()) {
			List<FieldMapping> artifactFieldMappings = mapping.get().getArtifactMappings().getFieldMappings();
			List<FieldMapping> worklogFieldMappings = mapping.get().getWorklogMappings().getFieldMappings();
			List<FieldMapping> testStepFieldMappings = mapping.get().getTestStepMappings().getFieldMappings();
			
			if (RestScriptType.VALUE_TRANSFORMATION.equals(type)) {
				return new RestExtensionCollectionFields(convertToFields(artifactFieldMappings, id, isMappingFromModel, type), 
						convertToFields(worklogFieldMappings, id, isMappingFromModel, type), 
						convertToFields(testStepFieldMappings, id, isMappingFromModel, type));
			} else if (RestScriptType.PERSON_MAPPING.equals(type) && isPersonMappingScriptId(mapping.get(), id)) {
				return new RestExtensionCollectionFields(convertToFields(artifactFieldMappings, id, isMappingFromModel, type), 
						convertToFields(worklogFieldMappings, id, isMappingFromModel, type),
						convertToFields(testStepFieldMappings, id, isMappingFromModel, type));
			}	
		}
		
		return new RestExtensionCollectionFields(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
	}
	
	/**
	 * Keeps the mappings relevant to the type. For person mapping, these are one-to-one mappings
	 * of person handle, comment or attachment fields; for value transformation, mappings whose
	 * scripted transformation names this id. From-model mappings contribute their targets and
	 * to-model mappings their sources.
	 */
	private List<RestExtensionCollectionField> convertToFields(List<FieldMapping> mappings, String id, boolean isMappingFromModel, RestScriptType type){
		List<RestExtensionCollectionField> fields = new ArrayList<>();
		for(FieldMapping fieldMapping : mappings) {
			if ((RestScriptType.PERSON_MAPPING.equals(type) && isFieldForPersonMappingType(fieldMapping)) ||
					(RestScriptType.VALUE_TRANSFORMATION.equals(type) && isScriptedValueTransformation(fieldMapping, id)) ) {
				if (isMappingFromModel) {
					updateFields(fieldMapping.getTargets(), fields);
				} else {	
					updateFields(fieldMapping.getSources(), fields);
				}	
			}
		}
		
		return fields;
	}
	
	/**
	 * True when the mapping is one-to-one and matches a field of PersonHandle type, a field with
	 * PersonHandle as component type, or the standard comments or attachments field.
	 */
	private boolean isFieldForPersonMappingType(FieldMapping fieldMapping) {
		Predicate<Mapping> commentPredicate = MappingPredicates
				.isOneToOneFieldMappingMatching(FieldDescriptorPredicates
						.standardField(StandardFields.COMMENTS));
		Predicate<Mapping> attachmentPredicate = MappingPredicates.isOneToOneFieldMappingMatching(FieldDescriptorPredicates
				.standardField(StandardFields.ATTACHMENTS));
		Predicate<Mapping> personHandlePredicate = MappingPredicates.isOneToOneFieldMappingMatching(FieldDescriptorPredicates.type(PersonHandle.class)
				.or(FieldDescriptorPredicates.componentType(PersonHandle.class)));
		return personHandlePredicate.test(fieldMapping) || commentPredicate.test(fieldMapping) || attachmentPredicate.test(fieldMapping);
	}
	
	/**
	 * A mapping without a person mapping script id never matches; otherwise the two ids must be
	 * equal.
	 */
	private boolean isPersonMappingScriptId(ArtifactAndModelMapping mapping, String id) {
		String personMappingScriptId = mapping.getPersonMappingScriptId();
		if (personMappingScriptId == null)
			return false;
		else
			return personMappingScriptId.equals(id);
	}
	
	/**
	 * Adds one API field per descriptor, built from its identity and label, without removing
	 * duplicates.
	 */
	private void updateFields(List<FieldDescriptor<?>> fieldDescriptors, List<RestExtensionCollectionField> fields) {
		for (FieldDescriptor<?> fieldDescriptor : fieldDescriptors) {
			RestExtensionCollectionField artifactField = new RestExtensionCollectionField(
					fieldDescriptor.getIdentity(), fieldDescriptor.getLabel());
			fields.add(artifactField);
		}
	}
	
	/**
	 * Takes the mapping's value transformation, if any, through copy to a builder and reads its
	 * configuration. Only a scripted configuration whose script id equals id gives true; a missing
	 * transformation or any other configuration kind gives false.
	 */
	private boolean isScriptedValueTransformation(FieldMapping fieldMapping, String id) {
		return Optional.ofNullable(fieldMapping.getValueTransformation()).map(ValueTransformation::copy)
				.map(ValueTransformationBuilder::getConfiguration)
				.filter(configuration -> configuration instanceof ScriptedValueTransformationConfiguration)
				.map(configuration -> (ScriptedValueTransformationConfiguration) configuration)
				.map(configuration -> configuration.getScriptId().equals(id)).orElse(false);

	}
}
