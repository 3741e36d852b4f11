/*
 * Checks integrations built from REST scenarios and throws ValidationException carrying a message
 * when a rule is broken. Scenario-wide containment rules run first: each side must come from one
 * repository, container collections must fit the containment hierarchy, and duplicate container
 * types may appear on one side only. Per-integration rules compare work item integrations with a
 * container integration and check each collection's type against what the style allows. A separate
 * check stops work item integrations from pairing two container-backed collections. Collections
 * are fetched by id from the collection service. "Container" means the CONTAINER repository type
 * in scenario checks and a container-tagged attribute on the exemplar partition elsewhere.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.artifact.ContainmentPredicates;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationPredicates;
import com.selvovo.hub.integration.IntegrationStyleConstraints;
import com.selvovo.services.rest.model.RestCollectionType;
import com.selvovo.services.rest.model.RestIntegration;
import com.selvovo.services.rest.model.RestIntegrationScenario;
import com.selvovo.services.rest.model.RestIntegrationStyle;
import com.selvovo.services.rest.model.RestIntegrationStyleConstraints;
import com.selvovo.services.rest.model.RestRepositoryCollectionType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationScenarioIntegrationValidator {
	private final CollectionService collectionService;
	private final CollectionPartitionService partitionService;
	private final ContainmentPredicates containmentPredicates;
	private final IntegrationPredicates integrationPredicates;
	private final CollectionContainmentHierarchyValidator collectionContainmentHierarchyValidator;

	@Inject
	IntegrationScenarioIntegrationValidator(CollectionService collectionService,
			CollectionPartitionService partitionService, ContainmentPredicates containmentPredicates,
			IntegrationPredicates integrationPredicates,
			CollectionContainmentHierarchyValidator collectionContainmentHierarchyValidator) {
		this.collectionService = collectionService;
		this.partitionService = partitionService;
		this.containmentPredicates = containmentPredicates;
		this.integrationPredicates = integrationPredicates;
		this.collectionContainmentHierarchyValidator = collectionContainmentHierarchyValidator;
	}

	/**
	 * A scenario is a containment scenario when any REST integration's style has CONTAINER among
	 * both its left and right collection types and arity ONE on both sides. Other scenarios skip
	 * every check here. Each side gathers the collections of all integrations, work item ones
	 * included. Only those of type CONTAINER reach the hierarchy and duplicate checks.
	 */
	void validateContainmentIntegrationCollections(RestIntegrationScenario scenario) {
		if (isContainmentIntegrationScenario(scenario)) {
			// Must run before the container lists are built, because getContainerCollections and
			// countNumberOfRepositories cast every collection to RepositoryCollection.
			validateAllCollectionsFromSameRepository("left", getLeftCollections(scenario));
			validateAllCollectionsFromSameRepository("right", getRightCollections(scenario));

			List<RepositoryCollection> leftContainerCollections = getLeftContainerCollections(scenario);
			List<RepositoryCollection> rightContainerCollections = getRightContainerCollections(scenario);

			collectionContainmentHierarchyValidator
					.validateContainerCollectionsMatchContainmentHierarchy(leftContainerCollections);
			collectionContainmentHierarchyValidator
					.validateContainerCollectionsMatchContainmentHierarchy(rightContainerCollections);

			validateOnlyOneSideOfScenarioHasMultipleCollectionsWithSameType(leftContainerCollections,
					rightContainerCollections);
		}
	}

	/**
	 * The cross-integration container check runs on the whole list before the per-integration type
	 * checks, and either one throws.
	 */
	void validateIntegrations(List<Integration> integrations) {
		validateIntegrationsWithContainerIntegrations(integrations);
		integrations.stream().forEach(integration -> validateIntegrationCollections(integration));
	}

	/**
	 * Looks up both collections of every pair, even for integrations that are not work item
	 * synchronisation. It throws on the first work item pair whose source and target are both
	 * container-backed.
	 */
	void validateIntegrationNotBetweenContainerBackedWorkItemCollection(List<Integration> integrations) {
		for (Integration integration : integrations) {
			integration.getCollectionPairs()
					.forEach(pair -> {
						Collection sourceCollection = collectionService.retrieve(pair.getSourceCollectionId());
						Collection targetCollection = collectionService.retrieve(pair.getTargetCollectionId());

						if (integrationPredicates.isWorkItemSynchronizationIntegration().test(integration)
								&& bothContainerBackedCollections(sourceCollection, targetCollection)) {
							throw createValidationException(
									"Work item integrations cannot be between two collections backed by containers");
						}
					});
		}
	}

	/**
	 * A null integration list counts as no containment scenario.
	 */
	private boolean isContainmentIntegrationScenario(RestIntegrationScenario scenario) {
		return Optional.ofNullable(scenario.getIntegrations())
				.map(integrations -> integrations.stream().anyMatch(this::isContainerIntegration))
				.orElse(false);
	}

	private void validateAllCollectionsFromSameRepository(String side, List<Collection> collections) {
		if (!collections.stream().allMatch(RepositoryCollection.class::isInstance)) {
			throw createValidationException(
					MessageFormat.format("All {0} collections must be repository collections.", side));
		}

		// Counts distinct repository handles. For example, three collections from two repositories
		// give 2 and fail, while an empty side gives 0 and passes.
		if (countNumberOfRepositories(collections) > 1L) {
			throw createValidationException(
					MessageFormat.format("All {0} collections must be from the same repository.", side));
		}
	}

	/**
	 * Fails only when both sides repeat a type list. For example, left [epic],[epic] with right
	 * [a],[a] fails, but with right [a],[b] it passes.
	 */
	private void validateOnlyOneSideOfScenarioHasMultipleCollectionsWithSameType(
			List<RepositoryCollection> leftCollections, List<RepositoryCollection> rightCollections) {
		List<List<String>> leftTypes = getCollectionTypes(leftCollections);
		List<List<String>> rightTypes = getCollectionTypes(rightCollections);

		if (containsDuplicates(leftTypes) && containsDuplicates(rightTypes)) {
			throw createValidationException(
					"Only one side of the integrations can have " + "multiple collections with the same container type.");
		}
	}

	/**
	 * Collections whose exemplar schema lacks the TYPE field are skipped, so they never count as
	 * duplicates. Each list holds the ids of the TYPE value and of every field depending on TYPE,
	 * in schema field order.
	 */
	private List<List<String>> getCollectionTypes(List<RepositoryCollection> collections) {
		List<List<String>> types = new ArrayList<>();
		for (RepositoryCollection collection : collections) {
			CollectionPartition exemplarPartition = partitionService.getExemplarCollectionPartition(collection);
			if (!exemplarPartition.getSchema().hasField(StandardFields.TYPE)) {
				continue;
			}

			Field<ValueWithLabel> typeField = exemplarPartition.getSchema().getField(StandardFields.TYPE,
					ValueWithLabel.class);

			List<String> collectionTypes = exemplarPartition.getSchema().getFields()
					.stream()
					.filter(field -> field.equals(typeField)
							|| field.dependencies().contains(typeField))
					.map(field -> (ValueWithLabel) exemplarPartition.getAttribute(field))
					.map(ValueWithLabel::getId)
					.collect(Collectors.toList());
			types.add(collectionTypes);
		}

		return types;
	}

	/**
	 * Lists compare element by element, so order matters. For example, [a,b] and [b,a] are
	 * distinct, while two [a,b] lists count as a duplicate.
	 */
	private boolean containsDuplicates(List<List<String>> strings) {
		return strings.size() != new HashSet<>(strings).size();
	}

	private void validateIntegrationsWithContainerIntegrations(List<Integration> integrations) {
		validateWorkItemIntegrationsDoNotUseContainerBackedCollections(integrations);
	}

	/**
	 * The first integration that is not work item synchronisation becomes the reference; later
	 * ones are ignored. With no such integration nothing is checked. Otherwise every
	 * container-backed collection of every work item integration is compared with every collection
	 * of the reference.
	 */
	private void validateWorkItemIntegrationsDoNotUseContainerBackedCollections(List<Integration> integrations) {
		Optional<Integration> containerIntegration = integrations.stream().filter(
				integrationPredicates.isWorkItemSynchronizationIntegration().negate()).findFirst();

		if (!containerIntegration.isPresent()) {
			return;
		}

		List<Collection> containerCollections = getCollections(containerIntegration.get())
				.collect(Collectors.toList());
		integrations.stream()
				.filter(integrationPredicates.isWorkItemSynchronizationIntegration())
				.flatMap(integration -> getCollections(integration))
				.forEach(collection -> validateCollectionType(collection, containerCollections.stream()));
	}

	private void validateCollectionType(Collection collection, Stream<Collection> containerCollections) {
		if (isContainerCollection(collection)) {
			containerCollections
					.forEach(containerCollection -> validateCollectionDoesNotHaveSameTypeAsContainerCollection(
							collection, containerCollection));
		}
	}

	private void validateCollectionDoesNotHaveSameTypeAsContainerCollection(Collection collection,
			Collection containerCollection) {
		if (collectionsHaveSameContainerFieldValue(containerCollection, collection)) {
			throw createValidationException(MessageFormat
					.format("Container synchronization must not have a container backed work item"
							+ " collection that has the same type as the container integration. "
							+ "Work item collection {0} has the same type as the container collection {1}",
							collection.getName(), containerCollection.getName()));
		}
	}

	/**
	 * Both collections must be repository collections with at least one partition. Each one must
	 * also have a container-tagged field on its exemplar. If either is missing, the result is
	 * false and nothing is thrown.
	 */
	private boolean collectionsHaveSameContainerFieldValue(Collection containerCollection, Collection collection) {
		Optional<CollectionPartition> containerPartition = exemplarCollectionPartition(containerCollection);
		Optional<CollectionPartition> collectionPartition = exemplarCollectionPartition(collection);

		if (collectionPartition.isPresent() && containerPartition.isPresent()) {
			Optional<Field<ValueWithLabel>> containerField = getContatinerField(containerPartition.get());
			Optional<Field<ValueWithLabel>> collectionField = getContatinerField(collectionPartition.get());
			return containerField.isPresent() && collectionField.isPresent()
					&& haveSameValue(containerField.get(), containerPartition.get(),
					collectionField.get(), collectionPartition.get());
		}
		return false;
	}

	private boolean haveSameValue(Field<ValueWithLabel> containerField,
			CollectionPartition containerPartition, Field<ValueWithLabel> collectionField,
			CollectionPartition collectionPartition) {
		// Compares the two field values with equals on the container side's value.
		return containerPartition.getAttributeChecked(containerField)
				.equals(collectionPartition.getAttribute(collectionField));
	}

	/**
	 * Takes the first ValueWithLabel field, in FieldIterable order, whose value on this partition
	 * carries the container tag.
	 */
	private Optional<Field<ValueWithLabel>> getContatinerField(CollectionPartition partition) {
		return getValueWithLabelFields(partition).stream()
				.filter(hasContainerTag(partition))
				.findFirst();
	}

	private Predicate<Field<ValueWithLabel>> hasContainerTag(CollectionPartition partition) {
		return field -> containmentPredicates.hasContainerTag().test(partition.getAttribute(field));
	}

	private List<Field<ValueWithLabel>> getValueWithLabelFields(CollectionPartition partition) {
		return FieldIterable.from(partition)
				.type(ValueWithLabel.class)
				.fields();
	}

	private Stream<Collection> getCollections(Integration integration) {
		return integration.getCollectionIds()
				.stream()
				.map(collectionId -> collectionService.retrieve(collectionId));
	}

	/**
	 * Errors for all left collections (labelled source) and right collections (labelled target)
	 * are gathered first and thrown together in one exception. Collections that are not repository
	 * collections are not checked.
	 */
	private void validateIntegrationCollections(Integration integration) {
		ValidationStatusBuilder builder = ValidationStatus.builder();
		IntegrationStyleConstraints constraints = integration.getIntegrationStyle().getConstraints();
		integration.getLeftCollectionIds().forEach(
				validateRepositoryCollectionType(constraints.getLeftCollectionType(), "source", builder));
		integration.getRightCollectionIds().forEach(
				validateRepositoryCollectionType(constraints.getRightCollectionType(), "target", builder));

		ValidationStatus validationStatus = builder.create();
		if (validationStatus.isError()) {
			throw new ValidationException(validationStatus);
		}
	}

	private Consumer<String> validateRepositoryCollectionType(CollectionType collectionType, String side,
			ValidationStatusBuilder validationStatusBuilder) {
		return collectionId -> {
			Collection collection = collectionService.retrieve(collectionId);
			if (collection instanceof RepositoryCollection) {
				RepositoryCollection repositoryCollection = (RepositoryCollection) collection;
				if (!hasValidRepositoryCollectionType(repositoryCollection, collectionType)) {
					// In the message, {0} is the collection's type, {1} the side label, and {2}
					// the allowed types joined with commas.
					validationStatusBuilder.add(
							"Collection of type {0} is not a valid {1} collection type for this integration."
									+ " Valid {1} collection types for this integration are {2}.",
							repositoryCollection.getType(), side,
							collectionType.getIncludedRepositoryCollectionTypes()
									.stream()
									.map(Object::toString)
									.collect(Collectors.joining(", ")));
				}
			}
		};
	}

	private ValidationException createValidationException(String validationMessage) {
		return ValidationStatus.builder()
				.add(validationMessage)
				.toException();
	}

	private boolean hasValidRepositoryCollectionType(RepositoryCollection collection, CollectionType collectionType) {
		return collectionType.getIncludedRepositoryCollectionTypes().contains(
				collection.getType());
	}

	private boolean bothContainerBackedCollections(Collection sourceCollection, Collection targetCollection) {
		return isContainerCollection(sourceCollection) && isContainerCollection(targetCollection);
	}

	/**
	 * A missing style or missing constraints yield false, because Optional.map turns a null result
	 * into empty.
	 */
	private boolean isContainerIntegration(RestIntegration integration) {
		return Optional.ofNullable(integration.getIntegrationStyle())
				.map(RestIntegrationStyle::getConstraints)
				.map(constraints -> hasContainerIntegrationConstraints(constraints))
				.orElse(false);
	}

	private boolean hasContainerIntegrationConstraints(RestIntegrationStyleConstraints constraints) {
		return hasContainerRepositoryCollectionType(constraints.getLeftCollectionType())
				&& hasContainerRepositoryCollectionType(constraints.getRightCollectionType())
				&& isOneToOneIntegration(constraints);
	}

	private boolean hasContainerRepositoryCollectionType(RestCollectionType type) {
		return type.getIncludedRepositoryCollectionTypes().contains(RestRepositoryCollectionType.CONTAINER);
	}

	/**
	 * A collection is container-backed only when it is a repository collection with at least one
	 * partition whose exemplar has a container-tagged attribute.
	 */
	private boolean isContainerCollection(Collection collection) {
		return exemplarCollectionPartition(collection)
				.filter(containmentPredicates.entityHasAttributeWithContainerTag())
				.isPresent();
	}

	private boolean isOneToOneIntegration(RestIntegrationStyleConstraints constraints) {
		return RestIntegrationStyleConstraints.Arity.ONE.equals(constraints.getLeftCollectionArity())
				&& RestIntegrationStyleConstraints.Arity.ONE.equals(constraints.getRightCollectionArity());
	}

	/**
	 * Non-repository collections and collections without partition ids give empty, so the
	 * partition service is asked only when at least one partition exists.
	 */
	private Optional<CollectionPartition> exemplarCollectionPartition(Collection collection) {
		return Optional.of(collection)
				.filter(c -> RepositoryCollection.class.isAssignableFrom(c.getClass()))
				.map(RepositoryCollection.class::cast)
				.filter(c -> !c.getCollectionPartitionIds().isEmpty())
				.map(partitionService::getExemplarCollectionPartition);
	}

	/**
	 * The cast assumes the all-repository check on the same list has already passed.
	 */
	private long countNumberOfRepositories(List<Collection> collections) {
		return collections
				.stream()
				.map(RepositoryCollection.class::cast)
				.map(RepositoryCollection::getRepositoryHandle)
				.distinct()
				.count();
	}

	private List<Collection> getLeftCollections(RestIntegrationScenario scenario) {
		return getCollections(scenario, RestIntegration::getLeftCollectionIds);
	}

	private List<Collection> getRightCollections(RestIntegrationScenario scenario) {
		return getCollections(scenario, RestIntegration::getRightCollectionIds);
	}

	private List<RepositoryCollection> getLeftContainerCollections(RestIntegrationScenario scenario) {
		return getContainerCollections(getLeftCollections(scenario));
	}

	private List<RepositoryCollection> getRightContainerCollections(RestIntegrationScenario scenario) {
		return getContainerCollections(getRightCollections(scenario));
	}

	/**
	 * Selects by repository collection type CONTAINER only, not by container tags. The cast relies
	 * on the repository check having run for this side.
	 */
	private List<RepositoryCollection> getContainerCollections(List<Collection> collections) {
		return collections.stream()
				.map(RepositoryCollection.class::cast)
				.filter(c -> RepositoryCollectionType.CONTAINER.equals(c.getType()))
				.collect(Collectors.toList());
	}

	/**
	 * A null integration list yields an empty immutable list. Ids are not deduplicated, so a
	 * collection named by two integrations is retrieved and listed twice.
	 */
	private List<Collection> getCollections(RestIntegrationScenario scenario,
			Function<RestIntegration, List<String>> integrationToCollectionIdsFunction) {

		return Optional.ofNullable(scenario.getIntegrations())
				.map(integrations -> integrations.stream()
						.map(integrationToCollectionIdsFunction)
						.flatMap(java.util.Collection::stream)
						.map(collectionService::retrieve)
						.collect(Collectors.toList()))
				.orElseGet(ImmutableList::of);
	}
}
