/*
 * Describes one replacement of a collection partition by another with the same schema and
 * repository, and rewrites entity handles that still carry the original partition's values.
 * appliesTo decides whether a handle is affected: the handle must be in the same repository, share
 * at least one field with the partition schema, hold the original values in every shared field,
 * and have at least one shared field among those the delta marks as changed. apply then builds a
 * new handle by copying the handle's own attributes into a builder and overlaying the changed
 * fields from the replacement partition. Subclasses supply the repository lookup, the builder and
 * the final entity.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.FieldIterable.from;
import static com.selvovo.artifacts.schema.FieldPredicates.isEqual;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.artifact.change.HandleChange;
import com.selvovo.hub.repository.artifact.change.HandleChangeAttributeComparator;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class CollectionPartitionReplacementHandleChange<T extends Entity, B extends MutableEntity>
		implements HandleChange<T> {

	private final CollectionPartition originalPartition;
	private final CollectionPartition replacementPartition;
	/**
	 * Computed once from the two partitions in the constructor and read by appliesTo, isEquivalent
	 * and apply; only its changed fields are ever used.
	 */
	private final EntityDelta<CollectionPartition> delta;
	private final ArtifactServiceLocator artifactServiceLocator;

	/**
	 * Links a field of the partition schema to the equivalent field found in the handle, so values
	 * can be compared across the two schemas.
	 */
	private static class FieldPair {
		private final Field<?> partitionField;
		private final Field<?> handleField;

		public FieldPair(Field<?> partitionField, Field<?> handleField) {
			this.partitionField = partitionField;
			this.handleField = handleField;
		}
	}

	public CollectionPartitionReplacementHandleChange(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartition originalPartition, CollectionPartition replacementPartition) {
		this.originalPartition = checkNotNull(originalPartition, "Must provide originalPartition");
		this.replacementPartition = checkNotNull(replacementPartition, "Must provide replacementPartition");
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		// Schemas and repository handles must both match, otherwise IllegalArgumentException; null
		// arguments fail earlier with NullPointerException.
		checkArgument(originalPartition.getSchema().equals(replacementPartition.getSchema()), "Schemas must match");
		checkArgument(originalPartition.getRepositoryHandle().equals(replacementPartition.getRepositoryHandle()),
				"Repositories must match");
		this.delta = new EntityDelta<CollectionPartition>(originalPartition, replacementPartition, true) {
		};
	}

	@Override
	public Optional<T> apply(@Nullable T handle) {
		// Despite the Nullable parameter, a null handle is rejected with NullPointerException; a
		// handle the change does not apply to yields an empty Optional rather than an unchanged
		// copy.
		checkNotNull(handle, "Must provide handle");
		if (appliesTo(handle)) {
			return Optional.of(newHandleWithDeltaApplied(handle));
		}
		return Optional.empty();
	}

	public boolean appliesTo(T handle) {
		// Both checks run before they are combined, so field matching is evaluated even when the
		// repositories differ.
		boolean handleFieldsMatchOriginalPartition = handleFieldsMatchOriginalPartition(handle);
		boolean repositoryHandleAreEqual = getRepositoryHandle(handle).equals(originalPartition.getRepositoryHandle());
		return repositoryHandleAreEqual && handleFieldsMatchOriginalPartition;
	}

	protected abstract ArtifactRepositoryHandle getRepositoryHandle(T handle);

	protected abstract B createMutableHandle(T handle);

	protected abstract T createEntity(B builder);

	protected ArtifactService getArtifactService(T handle) {
		return artifactServiceLocator.getArtifactService(getRepositoryHandle(handle));
	}

	/**
	 * Two changes count as equivalent for a handle when they change the same handle-visible
	 * fields, in the same order since List equality is positional, and their replacement
	 * partitions hold equal values for this change's field list. Changed fields without an
	 * equivalent in the handle are ignored, so changes that differ only there are equivalent.
	 */
	public boolean isEquivalent(CollectionPartitionReplacementHandleChange<T, B> otherChange, T handle) {
		List<Field<?>> changedFields = getChangedFieldsPresentInHandle(this, handle);
		return changedFields.equals(getChangedFieldsPresentInHandle(otherChange, handle))
				&& getNewFieldValues(this, changedFields).equals(getNewFieldValues(otherChange, changedFields));
	}

	private List<Field<?>> getChangedFieldsPresentInHandle(CollectionPartitionReplacementHandleChange<T, B> change,
			T handle) {
		return change.delta.getChangedFields().stream()
				.filter(field -> getEquivalentField(handle, field).isPresent())
				.collect(Collectors.toList());
	}

	private List<?> getNewFieldValues(CollectionPartitionReplacementHandleChange<T, B> change,
			List<Field<?>> fields) {
		return fields.stream()
				.map(change.replacementPartition::getAttribute)
				.collect(Collectors.toList());
	}

	private T newHandleWithDeltaApplied(T handle) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(getRepositoryHandle(handle));
		B builder = createMutableHandle(handle);
		// Runs before any copying, so a mismatch throws HandleSchemaMismatchException without
		// touching the builder.
		checkHandleSchemas(handle, builder);
		// First the handle's current values fill every builder field; the replacement values below
		// must come second or the old values would overwrite them.
		EntityAttributeCopier.from(handle)
				.to(builder)
				.allTargetFields()
				.copy();
		EntityAttributeCopier.from(this.replacementPartition)
				.withOptionsProvider(artifactService)
				.to(builder)
				.sourceFields(delta.getChangedFields())
				.skipMissingTargetFields()
				.copy();

		return createEntity(builder);
	}

	/* package */ boolean handleFieldsMatchOriginalPartition(T handle) {
		List<FieldPair> fieldPairs = originalPartition.getSchema().getFields().stream()
				.map(field -> toFieldPair(handle, field))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
		
		// A handle sharing no field with the partition schema is never affected, even though
		// allMatch over an empty list would be true.
		if (fieldPairs.isEmpty()) {
			return false;
		}
		
		// Example: schema fields A, B, C, and the handle has equivalents for A and B only. If the
		// delta changed just C, no shared field changed and the result is false. If it changed B,
		// and the handle's A and B equal the original partition's values, the result is true.
		return allPartitionFieldsMatchHandleFields(handle, fieldPairs) && hasAnyPartitionFieldChanged(fieldPairs);
	}

    private boolean allPartitionFieldsMatchHandleFields(T handle, List<FieldPair> fieldPairs) {
		return fieldPairs.stream()
				.allMatch(pair -> handleMatchesPartition(handle, pair.partitionField, pair.handleField));
	}

	private boolean hasAnyPartitionFieldChanged(List<FieldPair> fieldPairs) {
		return delta.getChangedFields().stream()
				.anyMatch(field -> fieldPairs.stream()
						.map(pair -> pair.partitionField)
						.anyMatch(isEqual(field)));
	}

	private Optional<FieldPair> toFieldPair(T handle, Field<?> field) {
		return getEquivalentField(handle, field)
				.map(handleField -> new FieldPair(field, handleField));
	}

	private Optional<Field<?>> getEquivalentField(T handle, Field<?> field) {
		// Takes the first handle field the field iterable reports as equivalent; if there is none,
		// the Optional is empty.
		return Optional.ofNullable(from(handle).equivalent(field).firstField());
	}

	private boolean handleMatchesPartition(T handle, Field<?> field, Field<?> handleField) {
		// Values are compared via HandleChangeAttributeComparator rather than plain equals.
		return HandleChangeAttributeComparator.equals(originalPartition.getAttribute(field),
				handle.getAttribute(handleField));
	}

	private void checkHandleSchemas(T handle, B handleBuilder) {
		if (!handleHasAllBuilderSchemaFields(handle, handleBuilder)) {
			throw new HandleSchemaMismatchException(
					"Project replacement cannot be applied because the handle schema is missing fields from the builder schema.");
		}
	}

	private boolean handleHasAllBuilderSchemaFields(T handle, B handleBuilder) {
		// Every builder field needs an equivalent field somewhere in the handle; extra handle
		// fields are allowed.
		return from(handleBuilder).stream().allMatch(
				f -> from(handle).stream().anyMatch(handleField -> handleField.equivalent((Field<Object>) f)));
	}

	public CollectionPartition getOriginalPartition() {
		return originalPartition;
	}

	public CollectionPartition getReplacementPartition() {
		return replacementPartition;
	}
}
