package com.selvovo.hub.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builder class for creating collection entities
 */
public abstract class CollectionPartitionBuilder extends MutableEntity {

	@Nullable
	private String id;
	private final ArtifactRepositoryHandle repositoryHandle;

	/**
	 * Construct from existing collection partition
	 * 
	 * @param collectionPartition
	 *            collection partition from which to construct this builder
	 */
	protected CollectionPartitionBuilder(CollectionPartition collectionPartition) {
		// Copies both the id and the handle, so create on a copy reuses the same id.
		super(collectionPartition);
		this.id = collectionPartition.getId();
		this.repositoryHandle = collectionPartition.getRepositoryHandle();
	}

	/**
	 * Construct from collection schema + repository handle
	 * 
	 * @param schema
	 *            schema of collection partition
	 * @param repositoryHandle
	 *            source repository of the collection partition
	 */
	protected CollectionPartitionBuilder(Schema schema, ArtifactRepositoryHandle repositoryHandle) {
		super(schema);
		// Only this constructor rejects a null handle; the copy constructor takes the handle from
		// an existing partition.
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repositoryHandle");
	}

	@Nullable
	public String getId() {
		return id;
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	public CollectionPartitionBuilder id(@Nullable String id) {
		this.id = id;
		return this;
	}

	public CollectionPartition create() {
		// When no id is set, each create call generates a new random id, so repeated calls give
		// partitions with different ids.
		String collectionId = id;
		if (collectionId == null) {
			collectionId = UUID.randomUUID().toString();
		}
		return new CollectionPartition(this, collectionId);
	}

	@Override
	public <V> CollectionPartitionBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> CollectionPartitionBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

}
