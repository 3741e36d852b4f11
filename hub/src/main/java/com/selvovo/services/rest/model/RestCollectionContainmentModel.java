package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A representation of the containment hierarchy within a collection
 */
public class RestCollectionContainmentModel {

	@Nullable
	private final List<String> containerTypeHierarchy;

	private final Map<String, String> collectionIdToContainerType;

	/**
	 *
	 * Constructor
	 * @param containerTypeHierarchy The hierarchical order of fieldIds for containers, from least to most specific
	 * @param collectionIdToContainerType the mapping between collectionId and the containment field Id
	 */
	public RestCollectionContainmentModel(@Nullable List<String> containerTypeHierarchy,
			@NonNull Map<String, String> collectionIdToContainerType) {
		// The hierarchy list is stored without a copy and may be null, so callers can see later
		// changes made to the list they passed in.
		this.containerTypeHierarchy = containerTypeHierarchy;
		// The map is copied into an immutable map, so the caller cannot change it afterwards. The
		// copy throws NullPointerException on a null map, key or value, which means the
		// checkNotNull around it never fails.
		this.collectionIdToContainerType = Preconditions.checkNotNull(ImmutableMap.copyOf(collectionIdToContainerType));
	}

	/**
	 *
	 * @return The hierarchical order of fieldIds for containers, from least to most specific
	 */
	@Nullable
	public List<String> getContainerTypeHierarchy() {
		return containerTypeHierarchy;
	}

	/**
	 *
	 * @return the mapping between collectionId and the containment field Id
	 */
	public Map<String, String> getCollectionIdToContainerType() {
		return collectionIdToContainerType;
	}

}
