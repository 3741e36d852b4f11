package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represents types of collection that are being selected. This is necessary because collections have multiple types that
 * may not map directly to each other (eg, repository collection types and collection categories).
 *
 */
public class RestCollectionType {

	/**
	 * Identifies that non-repository collections should be selected
	 */
	private boolean includeNonRepository;

	/**
	 * Set of repository collection types to include
	 */
	private List<RestRepositoryCollectionType> includedRepositoryCollectionTypes;

	/**
	 * Set of repository collection categories to include
	 */
	private List<RestRepositoryCategory> includedRepositoryCategories;

	/**
	 * Set of repository collection categories to exclude
	 */
	private List<RestRepositoryCategory> excludedRepositoryCategories;

	/**
	 * Leaves every list null and includeNonRepository false.
	 */
	public RestCollectionType() {
	}

	/**
	 * Constructor
	 * @param includeNonRepository Identifies that non-repository collections should be selected
	 * @param includedRepositoryCollectionTypes Set of repository collection types to include
	 * @param includedRepositoryCategories Set of repository collection categories to include
	 * @param excludedRepositoryCategories Set of repository collection categories to exclude
	 */
	public RestCollectionType(boolean includeNonRepository,
			List<RestRepositoryCollectionType> includedRepositoryCollectionTypes,
			@NonNull List<RestRepositoryCategory> includedRepositoryCategories,
			@NonNull List<RestRepositoryCategory> excludedRepositoryCategories) {
		// Each list is copied into an immutable list. A null list fails with the message shown,
		// and a null element throws NullPointerException. includedRepositoryCollectionTypes is not
		// annotated, but it is still required.
		super();
		this.includeNonRepository = includeNonRepository;
		this.includedRepositoryCollectionTypes = ImmutableList.copyOf(Preconditions.checkNotNull(includedRepositoryCollectionTypes,
				"Must provide " + "includedRepositoryCollectionTypes"));
		this.includedRepositoryCategories = ImmutableList.copyOf(Preconditions.checkNotNull(includedRepositoryCategories,
				"Must provide includedRepositoryCategories"));
		this.excludedRepositoryCategories = ImmutableList.copyOf(Preconditions.checkNotNull(excludedRepositoryCategories,
				"Must provide " + "excludedRepositoryCategories"));
	}

	/**
	 *
	 * @return Identifies that non-repository collections should be selected
	 */
	public boolean isIncludeNonRepository() {
		return includeNonRepository;
	}

	/**
	 *
	 * @return Set of repository collection types to include
	 */
	public List<RestRepositoryCollectionType> getIncludedRepositoryCollectionTypes() {
		return includedRepositoryCollectionTypes;
	}

	/**
	 *
	 * @return Set of repository collection categories to include
	 */
	public List<RestRepositoryCategory> getIncludedRepositoryCategories() {
		return includedRepositoryCategories;
	}

	/**
	 *
	 * @return Set of repository collection categories to exclude
	 */
	public List<RestRepositoryCategory> getExcludedRepositoryCategories() {
		return excludedRepositoryCategories;
	}

}
