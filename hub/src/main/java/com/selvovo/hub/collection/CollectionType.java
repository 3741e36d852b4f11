/*
 * Filters collections. contains returns includeNonRepository for any non-repository collection.
 * For a RepositoryCollection it first requires the collection's type to be listed, then optionally
 * checks the categories its connector reports against either the include list or the exclude list.
 * The constructor checks that some collection can match and that inclusion and exclusion are not
 * combined, and it stores immutable copies of the lists. Instances are built through
 * CollectionTypeBuilder via builder().
 */
package com.selvovo.hub.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.List;
import java.util.Set;

/**
 * While Collection is a clear definition of what constitutes the Collection, not all concerns in Hub use them in the
 * same fashion. CollectionType captures collection type definitions that are filters for collections for various
 * applications.
 */
public class CollectionType {

	private final boolean includeNonRepository;

	private final List<RepositoryCollectionType> includedRepositoryCollectionTypes;

	private final List<StandardRepositoryCategory> includedRepositoryCategories;

	private final List<StandardRepositoryCategory> excludedRepositoryCategories;

	CollectionType(boolean includeNonRepository, List<RepositoryCollectionType> includedRepositoryCollectionTypes,
			List<StandardRepositoryCategory> includedRepositoryCategories,
			List<StandardRepositoryCategory> excludedRepositoryCategories) {
		// Example: includeNonRepository false with an empty type list throws
		// IllegalArgumentException, since such a filter could match nothing.
		Preconditions.checkArgument(includeNonRepository || !includedRepositoryCollectionTypes.isEmpty(),
				"Must include either repository or non-repository");
		// At most one category list is non-empty, which lets contains test inclusion before
		// exclusion without conflict.
		Preconditions.checkArgument(
				includedRepositoryCategories.isEmpty() || excludedRepositoryCategories.isEmpty(),
				"Can only include or exclude individual repository categories");
		this.includeNonRepository = includeNonRepository;
		// Copies, so later changes to the caller's lists do not alter the filter.
		this.includedRepositoryCollectionTypes = ImmutableList.copyOf(includedRepositoryCollectionTypes);
		this.includedRepositoryCategories = ImmutableList.copyOf(includedRepositoryCategories);
		this.excludedRepositoryCategories = ImmutableList.copyOf(excludedRepositoryCategories);
	}

	public boolean contains(Collection collection, ConnectorDiscoveryService connectorDiscoveryService) {
		if (collection instanceof RepositoryCollection) {
			RepositoryCollection repositoryCollection = (RepositoryCollection) collection;
			// The type check comes first; when it fails, no connector lookup happens.
			if (!includedRepositoryCollectionTypes.contains(repositoryCollection.getType())) {
				return false;
			}
			if (!includedRepositoryCategories.isEmpty()) {
				/* only include individual repository categories */
				Set<StandardRepositoryCategory> categories = connectorDiscoveryService
						.getConnector(repositoryCollection.getRepositoryHandle().getConnectorKind())
						.listRepositoryCategories();
				// One overlap is enough: included {A, B} with the connector reporting {B, C} gives
				// true.
				return includedRepositoryCategories.stream().anyMatch(categories::contains);
			} else if (!excludedRepositoryCategories.isEmpty()) {
				/* only exclude individual repository categories */
				Set<StandardRepositoryCategory> categories = connectorDiscoveryService
						.getConnector(repositoryCollection.getRepositoryHandle().getConnectorKind())
						.listRepositoryCategories();
				// Any overlap rejects: excluded {A} with the connector reporting {A, C} gives
				// false.
				return excludedRepositoryCategories.stream().noneMatch(categories::contains);
			}
			/* neither include nor exclude individual repository categories */
			return true;
		} else {
			return includeNonRepository;
		}
	}

	public boolean isIncludeNonRepository() {
		return includeNonRepository;
	}

	public List<RepositoryCollectionType> getIncludedRepositoryCollectionTypes() {
		return includedRepositoryCollectionTypes;
	}

	public List<StandardRepositoryCategory> getIncludedRepositoryCategories() {
		return includedRepositoryCategories;
	}

	public List<StandardRepositoryCategory> getExcludedRepositoryCategories() {
		return excludedRepositoryCategories;
	}

	public static final CollectionTypeBuilder builder() {
		return new CollectionTypeBuilder();
	}
}
