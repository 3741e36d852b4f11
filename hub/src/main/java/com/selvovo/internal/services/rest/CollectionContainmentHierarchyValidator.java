package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionContainmentHierarchyValidator {

	private final CollectionContainmentModelComputer collectionContainmentModelComputer;
	private final ChildWorkItemCollectionProvider childWorkItemCollectionProvider;

	@Inject
	CollectionContainmentHierarchyValidator(CollectionContainmentModelComputer collectionContainmentModelComputer,
			ChildWorkItemCollectionProvider childWorkItemCollectionProvider) {
		this.collectionContainmentModelComputer = collectionContainmentModelComputer;
		this.childWorkItemCollectionProvider = childWorkItemCollectionProvider;
	}

	// ensure that containerCollections come from a single hierarchy and respect the containment hierarchy
	public void validateContainerCollectionsMatchContainmentHierarchy(List<RepositoryCollection> containerCollections) {
		// Fewer than two containers cannot break the ordering.
		if (containerCollections.size() <= 1) {
			// 1 container, or less is automatically valid structure.
			return;
		}

		// The model is derived from the first container's first valid child collection; the other
		// containers are checked against that model.
		Optional<CollectionContainmentModelComputer.CollectionContainmentModel> containmentModel = getCollectionContainmentModel(
				containerCollections.get(0));
		if (!containmentModel.isPresent()) {
			// No valid child collections, nothing to validate against
			return;
		}

		Map<String, String> collectionIdToContainerType = containmentModel.get().collectionIdToContainerType;
		List<String> validContainerTypes = containmentModel.get().containmentTypeHierarchy;

		if (validContainerTypes == null) {
			// no hierarchy available, skip further validation
			return;
		}

		// Each container must have a type at or below the previous one's; the hierarchy is
		// narrowed as the loop advances.
		for (int i = 0; i < containerCollections.size(); i++) {
			RepositoryCollection containerCollection = containerCollections.get(i);

			// make sure container collection is part of the hierarchy for this integration
			if (!collectionIdToContainerType.containsKey(containerCollection.getId())) {
				throw ValidationStatus.builder().add(
						"All container collections must be from the same hierarchy. "
								+ "Collection \"{0}\" is not within the hierarchy.",
						containerCollections.get(i).getName()).toException();
			}

			// make sure container collection is a valid child type given the current hierarchy
			String currentContainerType = collectionIdToContainerType.get(containerCollection.getId());
			// Unreachable for i == 0 because the full hierarchy contains every type mapped in
			// collectionIdToContainerType, so get(i - 1) is safe.
			if (!validContainerTypes.contains(currentContainerType)) {
				throw ValidationStatus.builder()
						.add("Integrations must be configured with collections corresponding to the containment hierarchy. "
								+ "Collection \"{0}\" cannot be in an integration below \"{1}\".",
								containerCollections.get(i).getName(), containerCollections.get(i - 1).getName())
						.toException();
			}

			// Chop off the hierarchy: further collections can not be parents of this container
			int positionOfCurrentType = validContainerTypes.indexOf(currentContainerType);
			// Keeps the current type, so two consecutive containers may share a level.
			validContainerTypes = validContainerTypes.subList(positionOfCurrentType, validContainerTypes.size());
		}
	}

	private Optional<CollectionContainmentModelComputer.CollectionContainmentModel> getCollectionContainmentModel(
			RepositoryCollection containerCollection) {
		// Empty when the collection has no valid child work item collection.
		return childWorkItemCollectionProvider.retrieveValidChildCollections(containerCollection.getId()).stream()
				.findFirst()
				.map(Collection::getId)
				.map(collectionContainmentModelComputer::computeCollectionContainmentModel);
	}
}
