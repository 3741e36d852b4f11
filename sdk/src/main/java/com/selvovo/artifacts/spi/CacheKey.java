package com.selvovo.artifacts.spi;

import com.google.common.collect.ImmutableSortedMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;

import java.util.Objects;
import java.util.SortedMap;

/**
 * Identifies an artifact by its repository and the values of its handle fields, for use as a cache key.
 */
public final class CacheKey {

	private final ArtifactRepositoryHandle repositoryHandle;

	private final SortedMap<String, String> attributes;

	private CacheKey(ArtifactRepositoryHandle repositoryHandle, SortedMap<String, String> attributes) {
		this.repositoryHandle = repositoryHandle;
		this.attributes = attributes;
	}

	@SuppressWarnings("rawtypes")
	public static CacheKey create(ArtifactHandle handle) {
		// Sorted by field identity, so handles with the same values give equal keys and the same
		// text, whatever the schema's field order.
		ImmutableSortedMap.Builder<String, String> attributes = ImmutableSortedMap.naturalOrder();
		for (Field<?> field : handle.getSchema().getFields()) {
			// Empty attributes are left out, so an empty field and an absent one give the same
			// key.
			if (!handle.isAttributeEmpty(field)) {
				// Values are compared by their string form, e.g. the number 7 and the text "7"
				// both become "7".
				attributes.put(field.getIdentity(), String.valueOf(handle.getAttribute(field)));
			}
		}
		return new CacheKey(handle.getRepositoryHandle(), attributes.build());
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	/**
	 * The handle's non-empty values as strings, by field identity.
	 */
	public SortedMap<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CacheKey)) {
			return false;
		}
		CacheKey other = (CacheKey) obj;
		return repositoryHandle.equals(other.repositoryHandle) && attributes.equals(other.attributes);
	}

	@Override
	public int hashCode() {
		// Built from the same two parts that equals compares, so equal keys hash alike.
		return Objects.hash(repositoryHandle, attributes);
	}

	@Override
	public String toString() {
		return repositoryHandle + attributes.toString();
	}
}
