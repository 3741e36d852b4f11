/*
 * Mutable builder for CollectionType. Its defaults include non-repository collections, all
 * RepositoryCollectionType values, and no category lists, so an unmodified builder yields a filter
 * that accepts every collection. Each setter replaces the stored value instead of appending to it.
 * The constructor is package-private, so instances come from CollectionType.builder().
 */
package com.selvovo.hub.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.StandardRepositoryCategory;

import java.util.List;

public class CollectionTypeBuilder {

	private boolean includeNonRepository = true;

	private List<RepositoryCollectionType> includedRepositoryCollectionTypes = ImmutableList
			.copyOf(RepositoryCollectionType.values());

	private List<StandardRepositoryCategory> includedRepositoryCategories = ImmutableList.of();

	private List<StandardRepositoryCategory> excludedRepositoryCategories = ImmutableList.of();

	CollectionTypeBuilder() {

	};

	public boolean isIncludeNonRepository() {
		return includeNonRepository;
	}

	public CollectionTypeBuilder filterNonRepository() {
		this.includeNonRepository = false;
		return this;
	}

	public List<RepositoryCollectionType> getIncludedRepositoryCollectionTypes() {
		return includedRepositoryCollectionTypes;
	}

	public CollectionTypeBuilder includeRepositoryCollectionTypes(RepositoryCollectionType... types) {
		// Replaces the type list. Calling it with no arguments together with filterNonRepository
		// makes create() throw.
		this.includedRepositoryCollectionTypes = ImmutableList.copyOf(types);
		return this;
	}

	public List<StandardRepositoryCategory> getIncludedRepositoryCategories() {
		return includedRepositoryCategories;
	}

	public CollectionTypeBuilder includeRepositoryCategories(StandardRepositoryCategory... categories) {
		// Throws IllegalStateException if a non-empty exclusion list is already set. An exclusion
		// call with no arguments leaves the list empty, so inclusion is still allowed afterwards.
		Preconditions.checkState(excludedRepositoryCategories.isEmpty(),
				"Can only include or exclude individual repository categories");
		this.includedRepositoryCategories = ImmutableList.copyOf(categories);
		return this;
	}

	public List<StandardRepositoryCategory> getExcludedRepositoryCategories() {
		return excludedRepositoryCategories;
	}

	public CollectionTypeBuilder excludeRepositoryCategories(StandardRepositoryCategory... categories) {
		// Same exclusivity rule in the other direction.
		Preconditions.checkState(includedRepositoryCategories.isEmpty(),
				"Can only include or exclude individual repository categories");
		this.excludedRepositoryCategories = ImmutableList.copyOf(categories);
		return this;
	}

	/**
	 * The CollectionType constructor checks the invariants again, which catches an empty type list
	 * combined with filterNonRepository.
	 */
	public CollectionType create() {
		return new CollectionType(includeNonRepository, includedRepositoryCollectionTypes,
				includedRepositoryCategories, excludedRepositoryCategories);
	}
}
