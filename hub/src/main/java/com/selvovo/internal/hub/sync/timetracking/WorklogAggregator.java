package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimaps;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.schema.constraint.DurationFieldConstraints;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Provides facilities for aggregating worklogs.
 */
@Component
class WorklogAggregator {

	/**
	 * Groups worklogs that agree on every key field and sums their durations into one worklog per
	 * group. An empty input returns an empty immutable list.
	 */
	List<Worklog> groupWorklogs(List<Worklog> worklogs) {
		if (worklogs.isEmpty()) {
			return ImmutableList.of();
		}
		// The first worklog's schema stands in for all of them. Impersonation counts only when
		// that schema has a writable WORKER field.
		Worklog exemplarWorklog = worklogs.get(0);
		Schema worklogSchema = exemplarWorklog.getSchema();

		boolean supportsImpersonation = worklogSchema.hasField(WorklogFields.WORKER)
				&& !worklogSchema.getFieldChecked(WorklogFields.WORKER).isReadOnly();

		return groupWorklogs(worklogs, worklogSchema, supportsImpersonation);
	}

	/**
	 * Multimaps.index keeps the input order within each group, and groups appear in the order
	 * their first member is met. Each group holds at least one worklog.
	 */
	List<Worklog> groupWorklogs(List<Worklog> worklogs, Schema worklogCreationSchema, boolean supportsImpersonation) {
		return Multimaps
				.<WorklogKey, Worklog> index(worklogs,
						(worklog) -> new WorklogKey(worklog, worklogCreationSchema, supportsImpersonation)).asMap()
				.values().stream().map((worklogsInGroup) -> {
					Worklog toAccumulate = getLogToAccumulateInto(worklogsInGroup);
					// Copying the chosen worklog keeps its ID and other attributes. The other
					// members add only their durations. For example, durations of 30, 45 and 0
					// minutes yield one worklog of 75 minutes.
					WorklogBuilder builder = toAccumulate.copy();
					// Identity comparison skips only the chosen instance. An equal but distinct
					// worklog is still added.
					worklogsInGroup.stream().filter((worklogToAdd) -> worklogToAdd != toAccumulate)
							.forEach((worklog) -> {
								Duration sumOfDurations = builder.getAttributeChecked(WorklogFields.DURATION).add(
										worklog.getAttributeChecked(WorklogFields.DURATION));
								builder.setAttribute(WorklogFields.DURATION, sumOfDurations);
							});
					return builder.create();
				})
				// Zero-length worklogs are dropped when the duration field has a minimum value constraint.
				.filter((worklog) -> {
					Field<Duration> durationField = worklog.getSchema().getFieldChecked(WorklogFields.DURATION);
					Duration duration = worklog.getAttributeChecked(WorklogFields.DURATION);
					// The worklog is kept if its duration is non-zero or if the field has no
					// MIN_VALUE constraint.
					return (duration.getAsMilliseconds() != 0)
							|| !durationField.getConstraints().hasConstraint(DurationFieldConstraints.MIN_VALUE);
				}).collect(Collectors.toList());
	}

	/**
	 * Get a worklog to accumulate into: favor a worklog that has an ID.
	 */
	private final Worklog getLogToAccumulateInto(Collection<Worklog> worklogs) {
		// Returns the first worklog that has an ID. If none has one, it returns the first in group
		// order. Callers must pass a non-empty collection, because iterator().next() throws
		// otherwise.
		for (Worklog worklog : worklogs) {
			if (hasId(worklog)) {
				return worklog;
			}
		}
		return worklogs.iterator().next();
	}

	/**
	 * Both checks are needed. A schema without an ID field counts as having no ID, and so does a
	 * null ID value.
	 */
	private boolean hasId(Worklog worklog) {
		return (worklog.getSchema().getField(WorklogFields.ID) != null)
				&& (worklog.getAttribute(WorklogFields.ID) != null);
	}

	/**
	 * A key that implicitly classifies worklogs by their equivalence class in terms of aggregation. That is, if two
	 * worklogs can be aggregated with one another then they produce equivalent WorklogKeys.
	 * <p>
	 * This works along the lines of providing separate hash and equality classification for worklogs.
	 */
	static class WorklogKey {
		// the source of everything in this worklog key
		private final Worklog worklog;
		// the fields that uniquely classify worklogs in terms of aggregation
		private final List<Field<?>> keyFields;

		private final boolean supportsImpersonation;

		/**
		 * The key fields come from schemaForKeyFields, limited to those present in this worklog's
		 * own schema. Worklogs with different schemas may therefore end up with different key
		 * field sets, and such keys are never equal.
		 */
		WorklogKey(Worklog worklog, Schema schemaForKeyFields, boolean supportsImpersonation) {
			this.supportsImpersonation = supportsImpersonation;
			this.worklog = Preconditions.checkNotNull(worklog);
			keyFields = getFieldsForKey(Preconditions.checkNotNull(schemaForKeyFields));
		}

		WorklogKey(Worklog worklog, Schema schemaForKeyFields) {
			// Here impersonation depends only on whether a WORKER field exists, whether or not it
			// is read-only.
			this(worklog, schemaForKeyFields, worklog.getSchema().hasField(WorklogFields.WORKER));
		}

		WorklogKey(Worklog worklog) {
			this(worklog, worklog.getSchema(), worklog.getSchema().hasField(WorklogFields.WORKER));
		}

		public Worklog getWorklog() {
			return worklog;
		}

		public List<Field<?>> getKeyFields() {
			return keyFields;
		}

		/**
		 * ID and duration are left out so that worklogs differing only in those fields fall into
		 * the same group. WORKER is also left out unless impersonation is supported, so worklogs
		 * by different workers then merge.
		 */
		private List<Field<?>> getFieldsForKey(Schema schemaForKeyFields) {
			FieldIterable<?> fieldIterable = FieldIterable.from(schemaForKeyFields)
					.filter(FieldPredicates.not(FieldPredicates.standardField(StandardFields.WORKLOG_ID)))
					.filter(FieldPredicates.not(FieldPredicates.standardField(StandardFields.WORKLOG_DURATION)))
					.filter(FieldPredicates.intersecting(worklog.getSchema().getFields()));

			if (!supportsImpersonation) {
				fieldIterable = fieldIterable.filter(FieldPredicates.not(FieldPredicates
						.standardField(StandardFields.WORKLOG_WORKER)));
			}
			return fieldIterable.toList();
		}

		@Override
		public int hashCode() {
			// The hash is built from the set of values, which ignores both field order and
			// duplicate values. This is coarser than equals but consistent with it, because equal
			// keys yield equal value sets.
			return keyFields.stream().map((field) -> {
				Object value = worklog.getAttribute(field);
				// unordered lists hash independently of their order, consistent with equals
				if (value != null && isListOfUnorderedSubEntities(field.getComponentType())) {
					return new HashSet<>((List<?>) value);
				}
				return value;
			}).collect(Collectors.toSet()).hashCode();
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			// Only another WorklogKey can be equal. A null argument gives false.
			if (!(obj instanceof WorklogKey)) {
				return false;
			}
			WorklogKey other = (WorklogKey) obj;
			List<Field<?>> otherKeyFields = other.getKeyFields();
			// Fields aren't necessarily sorted, so we need to do a set comparison
			if (!new HashSet<>(keyFields).equals(new HashSet<>(otherKeyFields))) {
				return false;
			}
			// Now compare for each field in this worklog that it matches in the other.
			return keyFields.stream().allMatch((field) -> {
				// Each field is compared by value. Unordered link and person lists match as sets,
				// so [a, b] equals [b, a].
				return attributesEqual(worklog, other.worklog, field);
			});
		}

		private boolean attributesEqual(Worklog first, Worklog second, Field<?> field) {
			if (isListOfUnorderedSubEntities(field.getComponentType())) {
				// A null list attribute matches only another null one.
				List<?> firstAttribute = (List<?>) first.getAttribute(field);
				List<?> secondAttribute = (List<?>) second.getAttribute(field);
				if (firstAttribute == null || secondAttribute == null) {
					return firstAttribute == secondAttribute;
				}
				return new HashSet<>(firstAttribute).equals(new HashSet<>(secondAttribute));
			} else {
				return Objects.equal(first.getAttribute(field), second.getAttribute(field));
			}
		}

		/**
		 * Whether lists of the given component type are compared without regard to order.
		 */
		private static boolean isListOfUnorderedSubEntities(@Nullable Class<?> componentType) {
			if (componentType != null) {
				// Only these four link and handle types count as unordered. Lists of any other
				// type are compared in order.
				return (componentType == ArtifactLink.class) || (componentType == ContainerLink.class)
						|| (componentType == PersonHandle.class) || (componentType == WebLink.class);
			}
			return false;
		}

	}

}
