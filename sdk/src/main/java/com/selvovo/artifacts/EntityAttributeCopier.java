package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicateFactory;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Copies attribute values from one entity to another, for example
 * {@code EntityAttributeCopier.from(artifact).to(scope).equivalentFieldsOnly().skipMissingTargetFields().copy()}.
 * <p>
 * Which fields are copied: {@link Target#allTargetFields()} fills every target field that the source has;
 * {@link Target#equivalentFieldsOnly()} (the default) copies every source field to the target field of the same
 * identity or field template; {@link Target#sourceFields(Collection)} copies only the given fields that the source has
 * that way;
 * {@link Target#matchingFieldsOnly(FieldPredicateFactory)} copies every source field to the first target field the
 * predicate accepts. A source field without target field fails the copy unless
 * {@link Target#skipMissingTargetFields()} is given. An empty source value clears the target value. With an options
 * provider, copied options are replaced by the target field's option of the same id.
 */
public final class EntityAttributeCopier {

	private final Entity source;
	/**
	 * Without a provider, values are copied as they are.
	 */
	private @Nullable OptionsProvider optionsProvider;

	private EntityAttributeCopier(Entity source) {
		this.source = Preconditions.checkNotNull(source, "Must provide a source");
	}

	public static EntityAttributeCopier from(Entity source) {
		return new EntityAttributeCopier(source);
	}

	public EntityAttributeCopier withOptionsProvider(OptionsProvider optionsProvider) {
		this.optionsProvider = Preconditions.checkNotNull(optionsProvider, "Must provide an options provider");
		return this;
	}

	public Target to(MutableEntity target) {
		return new Target(Preconditions.checkNotNull(target, "Must provide a target"));
	}

	/**
	 * The copy to one target entity.
	 */
	public final class Target {

		private final MutableEntity target;
		private boolean allTargetFields;
		private @Nullable List<Field<?>> sourceFields;
		/**
		 * Of equivalentFieldsOnly and matchingFieldsOnly, the one called last decides the target
		 * field.
		 */
		private Function<Field<?>, Optional<Field<?>>> targetFieldOf = this::equivalentTargetField;
		private boolean skipMissingTargetFields;
		private boolean skipReadOnlyTargetFields;
		private boolean skipPopulatedFields;

		private Target(MutableEntity target) {
			this.target = target;
		}

		/**
		 * Fill every target field from the source field of the same identity or field template, if the source has
		 * one.
		 */
		public Target allTargetFields() {
			allTargetFields = true;
			return this;
		}

		/**
		 * Copy each source field to the target field of the same identity or field template.
		 */
		public Target equivalentFieldsOnly() {
			targetFieldOf = this::equivalentTargetField;
			return this;
		}

		/**
		 * Copy only the given source fields.
		 */
		public Target sourceFields(Collection<? extends Field<?>> fields) {
			// Copied so later changes to the caller's collection do not affect the copy.
			// ImmutableList.copyOf throws on null elements.
			sourceFields = ImmutableList.copyOf(fields);
			return this;
		}

		public Target sourceFields(Field<?>... fields) {
			return sourceFields(ImmutableList.copyOf(fields));
		}

		/**
		 * Copy each source field to the first target field that the predicate made for the source field accepts.
		 */
		public Target matchingFieldsOnly(FieldPredicateFactory predicateFactory) {
			Preconditions.checkNotNull(predicateFactory, "Must provide a predicate factory");
			// A predicate is made anew for each source field, and the first accepted field in
			// target schema order wins.
			targetFieldOf = sourceField -> target.getSchema().getFields().stream()
					.filter(predicateFactory.create(sourceField)::accept).findFirst().map(field -> (Field<?>) field);
			return this;
		}

		public Target skipMissingTargetFields() {
			skipMissingTargetFields = true;
			return this;
		}

		public Target skipReadOnlyTargetFields() {
			skipReadOnlyTargetFields = true;
			return this;
		}

		/**
		 * Leave target fields that already have a value.
		 */
		public Target skipPopulatedFields() {
			skipPopulatedFields = true;
			return this;
		}

		/**
		 * @throws IllegalArgumentException
		 *             if a source field has no target field and missing target fields are not skipped
		 */
		public void copy() {
			// This mode ignores sourceFields, the target field choice and skipMissingTargetFields.
			// A target field without a source field is left alone and never fails the copy.
			if (allTargetFields) {
				for (Field<?> targetField : target.getSchema().getFields()) {
					Field<?> sourceField = equivalentField(source.getSchema().getFields(), targetField);
					if (sourceField != null) {
						copyValue(sourceField, targetField);
					}
				}
				return;
			}
			List<Field<?>> fields = sourceFields != null ? sourceFields : source.getSchema().getFields();
			for (Field<?> field : fields) {
				// Fields the source schema lacks are skipped silently. A given field is replaced
				// by the source's field of the same identity or template.
				Field<?> sourceField = equivalentField(source.getSchema().getFields(), field);
				if (sourceField == null) {
					continue;
				}
				Optional<Field<?>> targetField = targetFieldOf.apply(sourceField);
				if (targetField.isPresent()) {
					copyValue(sourceField, targetField.get());
				} else if (!skipMissingTargetFields) {
					throw new IllegalArgumentException(
							MessageFormat.format("Target has no field for {0}", sourceField.logIdentity()));
				}
			}
		}

		private Optional<Field<?>> equivalentTargetField(Field<?> sourceField) {
			return Optional.ofNullable(equivalentField(target.getSchema().getFields(), sourceField));
		}

		private void copyValue(Field<?> sourceField, Field<?> targetField) {
			// Read-only target fields are written unless skipReadOnlyTargetFields was given.
			if ((skipReadOnlyTargetFields && targetField.isReadOnly())
					|| (skipPopulatedFields && !target.isAttributeEmpty(targetField))) {
				return;
			}
			// An empty source value clears the target. For example, a source value of "" or an
			// empty list sets the target to null.
			Object value = source.isAttributeEmpty(sourceField) ? null : source.getAttribute(sourceField);
			setValue(targetField, value == null ? null : withTargetOptions(targetField, value));
		}

		@SuppressWarnings("unchecked")
		private <T> void setValue(Field<T> field, @Nullable Object value) {
			// The cast is unchecked and erased, so a value of another type passes this line
			// unchanged.
			target.setAttribute(field, (T) value);
		}

		private Object withTargetOptions(Field<?> targetField, Object value) {
			OptionsProvider provider = optionsProvider;
			if (provider == null || !targetField.hasOptions()) {
				return value;
			}
			// Options are listed for the target entity with its current values, not for the
			// source.
			Options options = provider.listOptions(target, targetField);
			if (value instanceof ValueWithLabel) {
				return targetOption(options, (ValueWithLabel) value);
			}
			if (value instanceof List) {
				List<Object> values = new ArrayList<>();
				for (Object element : (List<?>) value) {
					// Elements that are not options are kept. The result is a new modifiable list.
					values.add(element instanceof ValueWithLabel ? targetOption(options, (ValueWithLabel) element) : element);
				}
				return values;
			}
			return value;
		}

		private ValueWithLabel targetOption(Options options, ValueWithLabel value) {
			ValueWithLabel option = options.getValueById(value.getId());
			// A source option whose id the target does not list is kept as it is.
			return option == null ? value : option;
		}
	}

	/**
	 * The field of the given fields with the identity of the given field, else one that maps to its field template.
	 */
	private static @Nullable Field<?> equivalentField(List<Field<?>> fields, Field<?> field) {
		// Identity matches are searched first, so an exact identity wins over an earlier field
		// that only maps to the same template.
		for (Field<?> candidate : fields) {
			if (candidate.getIdentity().equals(field.getIdentity())) {
				return candidate;
			}
		}
		for (Field<?> candidate : fields) {
			if (field.equivalent(candidate)) {
				return candidate;
			}
		}
		return null;
	}
}
