/*
 * Holds a lookup scope that is either one repository or a non-empty list of collection partitions,
 * never both. The partition constructor requires every partition to be non-null and to share the
 * first one's repository, then keeps an immutable copy, which lets lookups treat the first
 * partition's repository as the scope's repository.
 */
package com.selvovo.internal.hub.collection.artifacts.search;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.search.SearchScope;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Implementation of {@link SearchScope}
 */
public class DefaultSearchScope implements SearchScope {
	@Nullable
	private final ArtifactRepositoryHandle repositoryHandle;
	@Nullable
	private final List<CollectionPartition> collectionPartitions;

	/**
	 * Repository scope; partitions stay null, which is how callers tell the two kinds apart.
	 */
	public DefaultSearchScope(ArtifactRepositoryHandle repositoryHandle) {
		this.repositoryHandle = checkNotNull(repositoryHandle, "Must provide repositoryHandle");
		this.collectionPartitions = null;
	}

	public DefaultSearchScope(List<CollectionPartition> collectionPartitions) {
		checkNotNull(collectionPartitions, "Must provide collectionPartitions");
		checkArgument(!collectionPartitions.isEmpty(), "collectionPartitions must contain elements");
		// The first partition's repository is the reference every element must match.
		ArtifactRepositoryHandle collectionRepositoryHandle = collectionPartitions.iterator().next()
				.getRepositoryHandle();
		for (CollectionPartition searchHint : collectionPartitions) {
			checkNotNull(searchHint, "collectionPartitions must not contain null elements");
			checkArgument(searchHint.getRepositoryHandle().equals(collectionRepositoryHandle),
					"All collection partitions must reference the same repository");
		}
		this.repositoryHandle = null;
		// Immutable copy, so later changes to the caller's list do not alter the scope.
		this.collectionPartitions = ImmutableList.copyOf(collectionPartitions);
	}

	@Nullable
	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	@Nullable
	public List<CollectionPartition> getCollectionPartitions() {
		return collectionPartitions;
	}

	@Override
	public int hashCode() {
		return Objects.hash(repositoryHandle, collectionPartitions);
	}

	/**
	 * Two scopes are equal only if they are the same kind, with equal handles or with equal
	 * partition lists in the same order.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DefaultSearchScope other = (DefaultSearchScope) obj;
		return Objects.equals(collectionPartitions, other.collectionPartitions)
				&& Objects.equals(repositoryHandle, other.repositoryHandle);
	}

}
