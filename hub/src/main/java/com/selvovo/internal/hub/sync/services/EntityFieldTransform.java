package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.FieldPredicates.standardField;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.hub.artifact.EntityListDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.services.integration.EntityFieldFlow;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implements the "transform" step of the synchronization of entity-based fields between two collections.
 * 
 * Takes a {@link LogicalArtifact} from the source collection and transforms it, propagating any list values for the
 * defined {@link #fieldTemplate} into a {@link LogicalArtifact} for the target collection.
 * 
 */
public abstract class EntityFieldTransform<V extends Entity> {

	/**
	 * The transform result
	 */
	public static class TransformResult {

		private final LogicalArtifact logicalArtifact;
		private final List<LogicalArtifactDelta> unappliedDeltas;

		public TransformResult(LogicalArtifact logicalArtifact) {
			this.logicalArtifact = logicalArtifact;
			this.unappliedDeltas = ImmutableList.of();
		}

		/**
		 * Empty deltas are removed and the rest copied into an immutable list, so callers can
		 * publish every returned delta without checking for emptiness. A null list fails fast.
		 */
		public TransformResult(LogicalArtifact logicalArtifact, List<LogicalArtifactDelta> unappliedDeltas) {
			this.logicalArtifact = logicalArtifact;
			this.unappliedDeltas = ImmutableList.copyOf(checkNotNull(unappliedDeltas).stream()
					.filter(d -> !d.isEmpty()).collect(Collectors.toList()));
		}

		public LogicalArtifact getLogicalArtifact() {
			return logicalArtifact;
		}

		public List<LogicalArtifactDelta> getUnappliedDeltas() {
			return unappliedDeltas;
		}

	}

	protected final FieldTemplate<List<V>> fieldTemplate;

	private final EntityFieldTransformValueTransformationApplier entityFieldTransformValueTransformationApplier;

	protected EntityFieldTransform(FieldTemplate<List<V>> fieldTemplate,
			EntityFieldTransformValueTransformationApplier entityFieldTransformValueTransformationApplier) {
		this.fieldTemplate = fieldTemplate;
		this.entityFieldTransformValueTransformationApplier = entityFieldTransformValueTransformationApplier;
	}

	public TransformResult transform(SynchronizationContext synchronizationContext, LogicalArtifact logicalArtifact,
			EntityFieldFlow entityFieldFlow, Optional<LogicalArtifactDelta> additionalDeltaToApply) {
		checkNotNull(synchronizationContext);
		checkNotNull(logicalArtifact);
		checkNotNull(entityFieldFlow);
		checkNotNull(additionalDeltaToApply);

		// Schemas without the templated field produce a result with no unapplied deltas and no
		// changes.
		Field<List<V>> field = logicalArtifact.getSchema().getField(fieldTemplate);
		if (field == null) {
			return new TransformResult(logicalArtifact);
		}

		// When the field is not flowing for this context's entity flow type, nothing is propagated
		// even if entities changed.
		if (entityFieldFlow.isFlowing(synchronizationContext.getEntityFlowType(), logicalArtifact.getSchema(), field)) {

			// 1. Compute the delta between the logicalArtifact values and its synchronization state
			EntityListDelta<V> delta = createListDelta(synchronizationContext.getSynchronizationState());

			// 2. If there is an additional delta to apply, include it and its delta values. Otherwise, skip the delta.
			LogicalArtifactDelta deltaToApply = additionalDeltaToApply.orElse(null);
			// Stays empty unless an additional delta is given and it touches the templated
			// standard field.
			List<V> pendingEntities = ImmutableList.of();

			if (deltaToApply != null) {
				if (hasApplicableChanges(deltaToApply.getChangedFields(), fieldTemplate)) {
					// rename: this is actually current entities...
					pendingEntities = filterEntities(synchronizationContext, deltaToApply
							.getArtifact().getAttributeChecked(fieldTemplate));
				}
			}

			// 3. Filter and transform the delta new values (from #1) and create the result with the pending entities
			// (from #2)
			List<V> newEntities = filterAndTransformEntities(synchronizationContext, logicalArtifact,
					delta.getNewValues());
			// Subclasses decide how new and pending entities combine into the result and its
			// unapplied deltas.
			return createDefaultResult(logicalArtifact, newEntities, pendingEntities);

		} else {
			// Entity list values are not flowing from the source, so no entities are propagated.
			return new TransformResult(logicalArtifact);
		}
	}

	/**
	 * True when any changed field matches the template's standard field. A template without a
	 * standard field fails with a null check.
	 */
	boolean hasApplicableChanges(Set<Field<?>> changedFields, FieldTemplate<List<V>> fieldTemplate) {
		return changedFields.stream().anyMatch(
				standardField(checkNotNull(fieldTemplate.getStandardField())));
	}

	/**
	 * Filter entities prior to applying transforms (e.g. exclude certain created user accounts/roles).
	 * 
	 * @param entities
	 *            the entities whose values were found to be "new" since the last synchronization
	 * @return the entities that should be propagated to the target
	 */
	protected List<V> filterEntities(SynchronizationContext synchronizationContext, List<V> entities) {
		// Default passes all entities through; subclasses override to exclude some.
		return entities;
	}

	/**
	 * Transform entities.
	 * 
	 * @param entities
	 *            the entities after calling {@link #filterEntities(SynchronizationContext, List)}
	 * @return the entities
	 */
	protected List<V> transformEntities(SynchronizationContext synchronizationContext,
			LogicalArtifact logicalArtifact, List<V> entities) {
		return entityFieldTransformValueTransformationApplier.transformField(entities, fieldTemplate,
				synchronizationContext.getArtifact().getSourceArtifact(),
				synchronizationContext.getSourceCollection());
	}

	protected abstract EntityListDelta<V> createListDelta(SynchronizationState synchronizationState);

	protected abstract TransformResult createDefaultResult(LogicalArtifact logicalArtifact, List<V> newEntities,
			List<V> pendingEntities);

	/**
	 * The working copy is created from the artifact model only, so it starts without the
	 * artifact's current values.
	 */
	protected LogicalArtifactWorkingCopy createEmptyWorkingCopy(LogicalArtifact logicalArtifact) {
		return logicalArtifact.getArtifactModel().createWorkingCopy();
	}

	/**
	 * Filtering always runs before transforming, so transforms never see excluded entities.
	 */
	private List<V> filterAndTransformEntities(SynchronizationContext synchronizationContext,
			LogicalArtifact logicalArtifact, List<V> entities) {
		return transformEntities(synchronizationContext, logicalArtifact,
				filterEntities(synchronizationContext, entities));
	}

}
