/*
 * Turns REST collection payloads into stored repository collections. create and update both load
 * or start a collection builder, pass it through apply, validate the result and then persist it.
 * apply works out which partitions were added, changed or dropped, writes those partitions through
 * the partition service, and attaches a model mapping. Other public methods list the consequences
 * of an update without saving anything, build a prototype partition from REST input, and merge
 * value-equal partitions after clearing routing on integrations that use the collection. All state
 * lives in the injected services. The builder's partition ID list is the one thing passed between
 * steps, and the order in which it is read and written matters.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifact.ContainmentPredicates;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.services.rest.converters.CollectionPartitionModelConverter;
import com.selvovo.internal.services.rest.converters.RepositoryCollectionModelConverter;
import com.selvovo.internal.services.rest.converters.RepositoryCollectionModelMappingConverter;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestRepositoryCollection;
import com.selvovo.services.rest.model.RestRepositoryCollectionModelMapping;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Spring component whose only fields are the final collaborators set by the injected constructor,
 * so one instance can serve every request.
 */
@Component
public class RepositoryCollectionController {

	private final ConfigurationConsequenceService consequenceService;

	private final ArtifactRepositoryRegistry repositoryRegistry;

	private final RepositoryCollectionService repositoryCollectionService;

	private final CollectionPartitionService collectionPartitionService;

	private final RepositoryCollectionModelConverter converter;

	private final CollectionPartitionModelConverter partitionModelConverter;

	/**
	 * Copies prototype fields into each partition that apply creates or updates.
	 */
	private final CollectionPartitionsProvider collectionPartitionsProvider;

	/**
	 * Reports whether a collection's type has changed and computes the partitions to remove or
	 * rewrite when it has.
	 */
	private final CollectionTypeService collectionTypeService;

	private final RepositoryCollectionModelMappingService repositoryCollectionModelMappingService;

	private final RepositoryCollectionModelMappingConverter repositoryCollectionModelMappingConverter;

	/**
	 * Applies partition replacements from the request before update reads the stored collection.
	 */
	private final CollectionPartitionReplacementController partitionReplacementController;

	private final ContainmentPredicates containmentPredicates;

	private final LabelProvider labelProvider;

	private final RepositoryCollectionMappingController mappingController;

	private final IntegrationService integrationService;

	private final ConnectorDiscoveryService connectorDiscoveryService;

	/*package*/@Inject
	RepositoryCollectionController(ConfigurationConsequenceService consequenceService,
			ArtifactRepositoryRegistry repositoryRegistry, RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionsProvider collectionPartitionsProvider, RepositoryCollectionModelConverter converter,
			CollectionPartitionModelConverter partitionModelConverter,
			CollectionTypeService collectionTypeService,
			RepositoryCollectionModelMappingService repositoryCollectionModelMappingService,
			RepositoryCollectionModelMappingConverter repositoryCollectionModelMappingConverter,
			CollectionPartitionReplacementController partitionReplacementController,
			ContainmentPredicates containmentPredicates,
			LabelProvider labelProvider, RepositoryCollectionMappingController mappingController,
			IntegrationService integrationService,
			ConnectorDiscoveryService connectorDiscoveryService) {
		this.consequenceService = consequenceService;
		this.repositoryRegistry = repositoryRegistry;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionsProvider = collectionPartitionsProvider;
		this.converter = converter;
		this.partitionModelConverter = partitionModelConverter;
		this.collectionTypeService = collectionTypeService;
		this.repositoryCollectionModelMappingService = repositoryCollectionModelMappingService;
		this.repositoryCollectionModelMappingConverter = repositoryCollectionModelMappingConverter;
		this.partitionReplacementController = partitionReplacementController;
		this.containmentPredicates = containmentPredicates;
		this.labelProvider = labelProvider;
		this.mappingController = mappingController;
		this.integrationService = integrationService;
		this.connectorDiscoveryService = connectorDiscoveryService;
	}

	/**
	 * Resolves the repository before building, so a missing or empty repositoryId fails first.
	 * apply already writes partitions and the model mapping to their services before
	 * validateCollection runs. Mappings are added only after the first save, on a copy of the
	 * saved collection, and a second update is issued only when addMappings returns true.
	 */
	public RepositoryCollection create(RestRepositoryCollection restCollection)
			throws NotFoundException, ValidationException {
		Preconditions.checkNotNull(restCollection);
		ArtifactRepository repository = repositoryOf(restCollection.getRepositoryId());
		RepositoryCollectionBuilder collectionBuilder = RepositoryCollection.builder(repository.toHandle());
		apply(collectionBuilder, restCollection);
		RepositoryCollection createdCollection = collectionBuilder.create();
		validateCollection(createdCollection);
		repositoryCollectionService.create(createdCollection);
		collectionBuilder = createdCollection.copy();
		if (mappingController.addMappings(collectionBuilder, restCollection.getArtifactModelId())) {
			createdCollection = collectionBuilder.create();
			repositoryCollectionService.update(createdCollection);
		}
		return createdCollection;
	}

	/**
	 * Only create runs these type checks; update checks only that a partition remains. CONTAINER
	 * needs a container-tagged exemplar partition and a non-SCM connector, WORK_ITEM needs a
	 * non-SCM connector, OUTBOUND needs an SCM connector, and any other type is rejected.
	 */
	private void validateCollection(RepositoryCollection createdCollection) {
		validateAtLeastOneCollectionPartition(createdCollection);
		switch (createdCollection.getType()) {
		case CONTAINER:
			validateContainerTypeWithContainerCollection(createdCollection);
			validateNoScmConnection(createdCollection);
			break;
		case WORK_ITEM:
			validateNoScmConnection(createdCollection);
			break;
		case OUTBOUND:
			validateRequiredScmConnection(createdCollection);
			break;
		default:
			throw ValidationStatus.builder().add("Must provide a valid collection type.").toException();
		}
	}

	private void validateRequiredScmConnection(RepositoryCollection createdCollection) {
		WebServicePreconditions.validate(isVersionControlConnector(createdCollection),
				"Collection can only be created with a SCM repository.");
	}

	private void validateNoScmConnection(RepositoryCollection createdCollection) {
		WebServicePreconditions.validate(!isVersionControlConnector(createdCollection),
				"Collection can not be created with a SCM repository.");
	}

	/**
	 * A connector counts as version control when its repository categories include
	 * VERSION_CONTROL, looked up through the connector kind on the collection's repository handle.
	 */
	private boolean isVersionControlConnector(RepositoryCollection createdCollection) {
		return connectorDiscoveryService.getConnector(createdCollection.getRepositoryHandle().getConnectorKind())
				.listRepositoryCategories()
				.contains(StandardRepositoryCategory.VERSION_CONTROL);
	}

	/**
	 * Only the exemplar partition from the partition service is checked, not every partition of
	 * the collection.
	 */
	private void validateContainerTypeWithContainerCollection(RepositoryCollection createdCollection) {
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(createdCollection);
		WebServicePreconditions.validate(hasContainerOption(exemplarPartition),
				"Container collection can only be created with a container type.");
	}

	/**
	 * Looks only at schema fields whose value type is ValueWithLabel; one field carrying the
	 * container tag is enough.
	 */
	private boolean hasContainerOption(CollectionPartition exemplarPartition) {
		return exemplarPartition.getSchema().getFields().stream()
				.filter(FieldPredicates.ofType(ValueWithLabel.class))
				.anyMatch(field -> hasContainerTag(exemplarPartition, field));
	}

	/**
	 * The cast relies on the caller having filtered to ValueWithLabel fields, as
	 * hasContainerOption does.
	 */
	protected boolean hasContainerTag(CollectionPartition exemplarPartition, Field<?> field) {
		return containmentPredicates.hasContainerTag().test((ValueWithLabel) exemplarPartition.getAttribute(field));
	}

	/**
	 * Replacements are applied before the stored collection is retrieved, so the retrieved copy
	 * already reflects them. A null ID fails the checkNotNull. Type-change handling runs after the
	 * partition-count check, and only its result is saved.
	 */
	public RepositoryCollection update(RestRepositoryCollection restCollection)
			throws NotFoundException, ValidationException {
		Preconditions.checkNotNull(restCollection);
		partitionReplacementController.applyReplacements(restCollection);
		RepositoryCollection collection = repositoryCollectionService
				.retrieve(Preconditions.checkNotNull(restCollection.getId()));
		RepositoryCollectionBuilder collectionBuilder = collection.copy();
		apply(collectionBuilder, restCollection);
		mappingController.addMappings(collectionBuilder, restCollection.getArtifactModelId());
		RepositoryCollection updatedCollection = collectionBuilder.create();
		validateAtLeastOneCollectionPartition(updatedCollection);
		updatedCollection = updateTypeIfLabelChanged(updatedCollection);
		repositoryCollectionService.update(updatedCollection);
		return updatedCollection;
	}

	/**
	 * When the type changed, removed partitions are deleted, rewritten ones are saved, and the
	 * removed IDs are dropped from the builder. For example, IDs [a, b, c] with b removed become
	 * [a, c], and order is kept.
	 */
	private RepositoryCollection updateTypeIfLabelChanged(RepositoryCollection updatedCollection) {
		if (collectionTypeService.hasTypeChanged(updatedCollection)) {
			CollectionTypeService.ModifiedPartitions modifiedPartitions = collectionTypeService
					.getCollectionPartitionsWithUpdatedType(updatedCollection);
			modifiedPartitions.getRemovedPartitions().stream().map(CollectionPartition::getId)
					.forEach(collectionPartitionService::delete);
			modifiedPartitions.getUpdatedPartitions().forEach(collectionPartitionService::update);
			RepositoryCollectionBuilder collectionBuilder = updatedCollection.copy();
			List<String> removedPartitionIds = modifiedPartitions
					.getRemovedPartitions()
					.stream()
					.map(CollectionPartition::getId)
					.collect(Collectors.toList());
			collectionBuilder.collectionPartitionIds(collectionBuilder.getCollectionPartitionIds()
					.stream()
					.filter(Predicates.not(removedPartitionIds::contains))
					.collect(Collectors.toList()));
			return collectionBuilder.create();
		}
		return updatedCollection;
	}

	/**
	 * Dry run that saves nothing: it works on a copy of the stored collection and only reads
	 * services. Each partition ID missing from the request is retrieved and expanded into its
	 * delete consequences, so such IDs must still exist. Mapping consequences are added next.
	 * Entries about the collection itself are then dropped, and a single replacement consequence
	 * may be appended last.
	 */
	public List<ConfigurationChangeConsequence> listUpdateConsequences(RestRepositoryCollection restCollection) {
		Preconditions.checkNotNull(restCollection);
		RepositoryCollection collection = repositoryCollectionService.retrieve(
				Preconditions.checkNotNull(restCollection.getId()));
		List<ConfigurationChangeConsequence> consequences = getRemovedPartitionIds(collection.copy(), restCollection)
				.stream()
				.map(collectionPartitionService::retrieve)
				.map(consequenceService::getDeleteElementConsequences)
				.flatMap(Collection::stream)
				.collect(Collectors.toCollection(ArrayList::new));
		consequences = mappingController.addMappingConsequences(consequences, restCollection);
		removeCollectionConsequences(consequences, collection);
		addReplacementConsequences(consequences, restCollection, collection);
		return consequences;
	}

	private void addReplacementConsequences(List<ConfigurationChangeConsequence> consequences,
			RestRepositoryCollection restCollection, RepositoryCollection collection) {
		// Any non-null replacements value, whatever it contains, adds exactly one UPDATE
		// consequence for the whole collection.
		if(restCollection.getCollectionPartitionReplacements() != null){
			String consequenceMessage = "Tasktop Integration Hub's operational data will also be updated with the provided project replacements. "
					+ "Until this operation is complete, integrations associated with this collection cannot be used.";
			consequences.add(ConfigurationChangeConsequence.createWithMessage(
					collection,
					"Collection",
					labelProvider.getLabel(collection),
					EntityAction.UPDATE,
					consequenceMessage));
		}
	}

	/**
	 * Removal goes through the iterator so the list can shrink during traversal without a
	 * ConcurrentModificationException. Matching uses equals on the configuration element.
	 */
	private void removeCollectionConsequences(List<ConfigurationChangeConsequence> consequences,
			com.selvovo.hub.collection.Collection collection) {
		Iterator<ConfigurationChangeConsequence> iterator = consequences.iterator();
		while (iterator.hasNext()) {
			ConfigurationChangeConsequence consequence = iterator.next();
			if (consequence.getConfigurationElement().equals(collection)) {
				iterator.remove();
			}
		}
	}

	/**
	 * The repository is resolved before restPartitions is checked, so a bad repositoryId is
	 * reported first. A non-null empty list returns a builder with nothing marshalled into it.
	 */
	public CollectionPartitionBuilder getPrototypePartition(List<RestCollectionPartition> restPartitions,
			String repositoryId) {
		ArtifactRepository repository = repositoryOf(repositoryId);
		CollectionPartitionBuilder builder = collectionPartitionService
				.newCollectionPartitionBuilder(repository.toHandle());
		WebServicePreconditions.validateNotNull(restPartitions, "Must provide collectionPartitions.");
		populateBuilderWithFirstValidPartition(builder, restPartitions);
		return builder;
	}

	/**
	 * Returns false if the type of the current RepositoryCollection has changed.
	 */
	public boolean validateCurrentCollection(RepositoryCollection collection) {
		return !collectionTypeService.hasTypeChanged(collection);
	}

	/**
	 * The ModifiedPartitions result is discarded here; unlike updateTypeIfLabelChanged, this
	 * method neither deletes nor saves the returned partitions itself.
	 */
	public void updateCollectionType(RepositoryCollection collection) {
		collectionTypeService.getCollectionPartitionsWithUpdatedType(collection);
	}

	/**
	 * Clears routing on integrations first, then keeps the first of each group of value-equal
	 * partitions. For example, P1, P2, P3 where P3 valueEquals P1 gives distinct [P1, P2] and
	 * duplicate [P3]. The collection is saved with the distinct IDs before the duplicates are
	 * deleted, so the saved collection never points at a deleted partition.
	 */
	public void resolveDuplicatedPartitions(RepositoryCollection collection) {
		removeRoutingOnAffectedIntegrations(collection);
		List<CollectionPartition> partitions = collectionPartitionService.findCollectionPartitions(collection);
		List<CollectionPartition> distinctPartitions = getDistinctPartitions(partitions);
		// Duplicates are picked by reference membership in distinctPartitions, which holds the
		// exact instances that were kept.
		List<CollectionPartition> duplicatePartitions = partitions.stream()
				.filter(Predicates.not(distinctPartitions::contains))
				.collect(Collectors.toList());
		collection = collection.copy()
				.collectionPartitionIds(distinctPartitions.stream().map(CollectionPartition::getId)
						.collect(Collectors.toList()))
				.create();
		repositoryCollectionService.update(collection);
		duplicatePartitions.stream().map(CollectionPartition::getId).forEach(collectionPartitionService::delete);
	}

	/**
	 * Returns after the first partition that marshals without a ValidationException. Earlier
	 * failures are swallowed, and only a failure on the last element is rethrown. For example, [A
	 * invalid, B valid] uses B, while [A invalid, B invalid] throws B's exception. The last
	 * element is found by identity, not equals.
	 */
	private void populateBuilderWithFirstValidPartition(CollectionPartitionBuilder builder,
			List<RestCollectionPartition> restPartitions) {
		if(restPartitions.isEmpty()) {
			return;
		}
		for(RestCollectionPartition restPartition : restPartitions) {
			try {
				partitionModelConverter.marshalToArtifactsCollectionPartition(restPartition, builder,
						collectionPartitionService);
				return;
			} catch (ValidationException e) {
				if(restPartition == restPartitions.get(restPartitions.size() - 1)) {
					throw e;
				}
			}
		}
	}

	/**
	 * An integration is updated only when at least one of its pairs actually changed, and its
	 * pairs are regenerated through generateCollectionPairs before saving.
	 */
	private void removeRoutingOnAffectedIntegrations(RepositoryCollection collection) {
		for(Integration affectedIntegration : findIntegrationsUsingCollection(collection)) {
			List<CollectionPair> updatedPairs = removeRoutingFromCollectionPairsUsingCollection(affectedIntegration,
					collection);
			if(!updatedPairs.equals(affectedIntegration.getCollectionPairs())) {
				Integration updated = affectedIntegration.copy()
						.collectionPairs(updatedPairs)
						.generateCollectionPairs()
						.create();
				integrationService.update(updated);
			}
		}
	}

	/**
	 * A pair that uses the collection as source or target gets a copy with empty routing; every
	 * other pair is returned as the same instance, which lets the caller's equals check detect no
	 * change.
	 */
	private List<CollectionPair> removeRoutingFromCollectionPairsUsingCollection(Integration integration,
			RepositoryCollection collection) {
		return integration.getCollectionPairs().stream().map(pair -> {
			if(pair.getSourceCollectionId().equals(collection.getId())
					|| pair.getTargetCollectionId().equals(collection.getId())) {
				return pair.copy()
						.routing(Optional.empty())
						.create();
			}
			return pair;
		}).collect(Collectors.toList());
	}

	/**
	 * Scans every integration from the service and keeps those whose collection IDs contain this
	 * collection's ID.
	 */
	private List<Integration> findIntegrationsUsingCollection(RepositoryCollection collection) {
		return integrationService.list().stream()
				.filter(i -> i.getCollectionIds().contains(collection.getId()))
				.collect(Collectors.toList());
	}

	/**
	 * Keeps first occurrences in input order and compares with valueEquals rather than equals.
	 * Each partition is checked against all kept ones, so the cost grows quadratically with the
	 * partition count.
	 */
	private List<CollectionPartition> getDistinctPartitions(List<CollectionPartition> partitions){
		List<CollectionPartition> distinctPartitions = new ArrayList<>();
		for(CollectionPartition partition : partitions){
			if(distinctPartitions.stream().noneMatch(partition::valueEquals)){
				distinctPartitions.add(partition);
			}
		}
		return distinctPartitions;
	}

	/**
	 * Shared by create and update; an empty partition ID list is rejected as a validation error.
	 */
	private void validateAtLeastOneCollectionPartition(RepositoryCollection collection) {
		WebServicePreconditions.validate(!collection.getCollectionPartitionIds().isEmpty(), "A project must be specified.");
	}

	/**
	 * The steps run in a fixed order. A snapshot of the builder's partition IDs is taken after
	 * marshalToService, and removed IDs are computed against the request. Existing partitions are
	 * updated and new ones are created, and both read their prototype from the builder's
	 * still-unchanged ID list. Removed partitions are deleted only after that, so the first
	 * original partition can still be retrieved as the prototype. The final ID list is written
	 * back last.
	 */
	private void apply(RepositoryCollectionBuilder collectionBuilder, RestRepositoryCollection restCollection) {
		converter.marshalToService(restCollection, collectionBuilder);
		// A separate copy is taken because the builder's own list is read again by
		// getRemovedPartitionIds and getPrototypePartition before it is replaced.
		List<String> collectionPartitionIds = new ArrayList<>(collectionBuilder.getCollectionPartitionIds());
		List<String> removedPartitionIds = getRemovedPartitionIds(collectionBuilder, restCollection);
		updateExistingPartitions(collectionBuilder, restCollection);
		collectionPartitionIds.removeAll(removedPartitionIds);
		collectionPartitionIds.addAll(getNewPartitionIds(collectionBuilder, restCollection));
		removedPartitionIds.stream().forEach(collectionPartitionService::delete);
		mappingController.deleteObsoleteMappings(collectionBuilder, restCollection);
		collectionBuilder.artifactModelId(restCollection.getArtifactModelId());
		collectionBuilder.collectionPartitionIds(collectionPartitionIds);
		// A supplied model mapping updates the stored one. Without one, a new empty mapping is
		// created and linked, and this happens on every update whose request omits the mapping.
		if(restCollection.getModelMapping() != null) {
			repositoryCollectionModelMappingService.update(repositoryCollectionModelMappingConverter
					.toService(Preconditions.checkNotNull(restCollection.getModelMapping())));
		} else {
			RepositoryCollectionModelMapping modelMapping = RepositoryCollectionModelMapping.builder().create();
			repositoryCollectionModelMappingService.create(modelMapping);
			collectionBuilder.modelMappingId(modelMapping.getId());
		}
	}

	/**
	 * Each partition to update is rebuilt from scratch with its existing ID, filled with prototype
	 * fields and saved through the service; unchanged partitions are not written.
	 */
	private void updateExistingPartitions(RepositoryCollectionBuilder collectionBuilder,
			RestRepositoryCollection restCollection) {
		for(RestCollectionPartition restPartition : Preconditions
				.checkNotNull(restCollection.getCollectionPartitions())) {
			if(partitionNeedsUpdating(restPartition)) {
				CollectionPartitionBuilder collectionPartitionBuilder = collectionPartitionService
						.newCollectionPartitionBuilder(collectionBuilder.getRepositoryHandle());
				collectionPartitionBuilder.id(restPartition.getId());
				partitionModelConverter.marshalToArtifactsCollectionPartition(restPartition, collectionPartitionBuilder,
						collectionPartitionService);
				collectionPartitionsProvider.fillInPrototypeFields(getPrototypePartition(collectionBuilder, restCollection).create(),
						collectionPartitionBuilder);
				collectionPartitionService.update(collectionPartitionBuilder.create());
			}
		}
	}

	/**
	 * A null ID or an ID the service cannot find means no update. Otherwise the stored partition
	 * is converted to REST form without options, so both sides compare by attribute labels.
	 */
	private boolean partitionNeedsUpdating(RestCollectionPartition restPartition) {
		Optional<CollectionPartition> originalPartition = Optional.ofNullable(restPartition.getId())
				.flatMap(this::getOriginalPartitionById);
		if(originalPartition.isPresent()) {
			RestCollectionPartition originalRestPartition = partitionModelConverter
					.toRestCollectionPartition(originalPartition.get().copy(),
							OptionsStrategy.withoutOptions());
			return fieldThatAppearsInPartitionUIHasChanged(originalRestPartition, restPartition);
		}
		return false;
	}

	/**
	 * NotFoundException becomes an empty Optional, so an unknown ID is treated like a new
	 * partition instead of failing the request.
	 */
	private Optional<CollectionPartition> getOriginalPartitionById(String id) {
		try {
			return Optional.of(collectionPartitionService.retrieve(id));
		} catch (NotFoundException e) {
			return Optional.empty();
		}
	}

	/**
	 * Two nulls count as unchanged and exactly one null counts as changed. With both present, only
	 * the new partition's schema fields are checked, and the standard TYPE field is skipped. A
	 * missing schema or field list counts as unchanged.
	 */
	private boolean fieldThatAppearsInPartitionUIHasChanged(
			@Nullable RestCollectionPartition originalPartition,
			@Nullable RestCollectionPartition newPartition) {
		if(originalPartition == null && newPartition == null) {
			return false;
		}
		if(originalPartition != null && newPartition != null) {
			Optional<List<RestField>> restFields = Optional.ofNullable(newPartition.getSchema()).map(RestSchema::getFields);
			return restFields.map(fields -> fields.stream()
					.filter(field -> !StandardFields.TYPE.getIdentity().equals(field.getStandardFieldId()))
					.anyMatch(field -> labelOfRestOptionHasChanged(field, originalPartition, newPartition)))
					.orElse(false);
		}
		return true;
	}

	private boolean labelOfRestOptionHasChanged(RestField field, RestCollectionPartition originalPartition,
			RestCollectionPartition newPartition) {
		String originalAttribute = getAttributeLabel(originalPartition, field);
		String newAttribute = getAttributeLabel(newPartition, field);
		return !Objects.equals(originalAttribute, newAttribute);
	}

	/**
	 * Reads a label from a RestOption directly. A ValueWithLabel field whose value arrives as a
	 * plain Map is converted to RestOption through a Gson tree round trip. Any other value yields
	 * null, so two non-label attributes always compare equal.
	 */
	@Nullable
	private String getAttributeLabel(RestCollectionPartition partition, RestField field) {
		Object attribute = partition.getAttribute(field.getId());
		if(attribute instanceof RestOption) {
			return ((RestOption) attribute).getLabel();
		}
		if(ValueType.create(ValueWithLabel.class).getName().equals(field.getType())
				&& attribute instanceof Map) {
			Gson gson = new Gson();
			return gson.fromJson(gson.toJsonTree(attribute), RestOption.class).getLabel();
		}
		return null;
	}

	/**
	 * A null ID marks a partition as new. Each one is created and persisted right away, and its
	 * generated ID is returned in request order.
	 */
	private List<String> getNewPartitionIds(RepositoryCollectionBuilder collectionBuilder,
			RestRepositoryCollection restCollection) {
		List<String> newPartitionIds = new ArrayList<>();
		for(RestCollectionPartition restPartition : Preconditions.checkNotNull(restCollection.getCollectionPartitions())) {
			if(restPartition.getId() == null) {
				CollectionPartitionBuilder collectionPartitionBuilder = collectionPartitionService
						.newCollectionPartitionBuilder(collectionBuilder.getRepositoryHandle());
				partitionModelConverter.marshalToArtifactsCollectionPartition(restPartition, collectionPartitionBuilder,
						collectionPartitionService);
				collectionPartitionsProvider
						.fillInPrototypeFields(getPrototypePartition(collectionBuilder, restCollection).create(),
								collectionPartitionBuilder);
				CollectionPartition newPartition = collectionPartitionBuilder.create();
				collectionPartitionService.create(newPartition);
				newPartitionIds.add(newPartition.getId());
			}
		}
		return newPartitionIds;
	}

	/**
	 * Keeps builder IDs absent from the request. Example: builder [a, b, c] and request IDs {a,
	 * null, c} give [b]; the null from new partitions matches nothing.
	 */
	private List<String> getRemovedPartitionIds(RepositoryCollectionBuilder collectionBuilder,
			RestRepositoryCollection restCollection) {
		Set<String> retainedIds = Preconditions.checkNotNull(restCollection.getCollectionPartitions()).stream()
				.map(RestCollectionPartition::getId)
				.collect(Collectors.toSet());
		return collectionBuilder.getCollectionPartitionIds().stream()
				.filter(Predicates.not(retainedIds::contains))
				.collect(Collectors.toList());
	}

	/**
	 * An empty ID list means a new collection, so the prototype comes from the request's own
	 * partitions. Otherwise the first stored partition is copied with its ID set to null.
	 */
	private CollectionPartitionBuilder getPrototypePartition(RepositoryCollectionBuilder collectionBuilder,
			RestRepositoryCollection restCollection) {
		if(collectionBuilder.getCollectionPartitionIds().isEmpty()) {
			return getPrototypePartition(restCollection.getCollectionPartitions(), restCollection.getRepositoryId());
		}
		return collectionPartitionService
				.retrieve(collectionBuilder.getCollectionPartitionIds().get(0))
				.copy()
				.id(null);
	}

	/**
	 * A null or empty repositoryId fails validation before the registry is consulted.
	 */
	private ArtifactRepository repositoryOf(String repositoryId) {
		return repositoryRegistry.retrieveById(WebServicePreconditions.validateNotNullOrEmpty(repositoryId,
				"Must provide a repositoryId."));
	}

}
