/*
 * An immutable entity for one collection partition. It holds schema-typed attribute values
 * inherited from Entity, plus an id and the handle of its source repository. Instances are made
 * through CollectionPartitionBuilder, obtained from builder(schema, handle) or from copy() of an
 * existing partition. The builder's create() supplies a random UUID when no id was set.
 */
package com.selvovo.hub.collection;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.internal.hub.collection.DefaultCollectionPartitionBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CollectionPartition extends Entity {

	private final String id;
	private final ArtifactRepositoryHandle repositoryHandle;

	/**
	 * @param schema
	 *            the collection schema
	 * @param repositoryHandle
	 *            handle of the collection's source repository
	 * @return a builder
	 */
	public static CollectionPartitionBuilder builder(Schema schema, ArtifactRepositoryHandle repositoryHandle) {
		return new DefaultCollectionPartitionBuilder(schema, repositoryHandle);
	}

	/**
	 * Constructor
	 * 
	 * @param collectionPartitionBuilder
	 *            The builder instance from which to construct this object
	 */
	CollectionPartition(CollectionPartitionBuilder collectionPartitionBuilder, String id) {
		super(collectionPartitionBuilder.getSchema(), collectionPartitionBuilder);
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		// The handle is taken as it is, because the builder's schema-based constructor already
		// rejects a null handle.
		this.repositoryHandle = collectionPartitionBuilder.getRepositoryHandle();
	}

	@Id
	public String getId() {
		return id;
	}

	@References(target = ArtifactRepository.class, targetDeleteConsequence = EntityAction.DELETE)
	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	/**
	 * @return a builder seeded with this collection partition's values
	 */
	public CollectionPartitionBuilder copy() {
		return new DefaultCollectionPartitionBuilder(this);
	}

	/**
	 * @return a unique-ish human readable representation of this partition, should be treated as for logging purposes
	 */
	public String getLogIdentity() {
		// Builds one "label: value" entry per schema field in schema order. A null value becomes
		// an empty string, and a ValueWithLabel is shown by its label instead of the object.
		// Example: Name=a, Kind=ValueWithLabel labelled Doc and Owner=null give "Name: a, Kind:
		// Doc, Owner: ".
		List<String> fieldDescriptions = new ArrayList<>();
		for (Field<?> field : getSchema().getFields()) {
			String stringValue = "";
			Object value = getAttribute(field);
			if (value != null) {
				if (field.getType().equals(ValueWithLabel.class)) {
					// The type is compared exactly, so a field whose type is a subclass of
					// ValueWithLabel is shown through its toString().
					value = ((ValueWithLabel) value).getLabel();
				}
				stringValue = value.toString();
			}
			fieldDescriptions.add(MessageFormat.format("{0}: {1}", field.getLabel(), stringValue));
		}
		return Joiner.on(", ").join(fieldDescriptions);
	}

	/**
	 * Narrows the inherited comparison to partitions, and the comparison itself is done by
	 * Entity.valueEquals.
	 */
	public boolean valueEquals(@Nullable CollectionPartition otherPartition) {
		return super.valueEquals(otherPartition);
	}


	@Override
	public String toString() {
		return MoreObjects.toStringHelper(CollectionPartition.class)
				.add("id", id)
				.add("repositoryHandle", repositoryHandle)
				.toString();
	}
}
