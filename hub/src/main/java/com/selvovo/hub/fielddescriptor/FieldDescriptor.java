package com.selvovo.hub.fielddescriptor;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.fielddescriptor.FieldDescriptorMatcherStrategy;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Builder.Default;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes a {@link Field} of an Entity.
 * <p>
 * This is typically used to describe {@link Field fields} in a {@link Schema} without needing to hard code GUIDs and
 * using actual {@link Field} instances as it's often impossible to predict what IDs these will have.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
public class FieldDescriptor<T> {
	/**
	 * Identity that should match the {@link Field#getIdentity() identity} of the corresponding {@link Field}.
	 */
	@NonNull
	private final String identity;

	/**
	 * Label that should match the {@link Field#getLabel() label} of the corresponding {@link Field}.
	 */
	@NonNull
	private final String label;

	/**
	 * Type of values for this field.
	 */
	@NonNull
	private final ValueType<T> valueType;

	/**
	 * The FieldTemplate to resolve the described field.
	 */
	@NonNull
	@Default
	private final Optional<FieldTemplate<T>> fieldTemplate = Optional.empty();

	/**
	 * The origin of the field.
	 */
	@NonNull
	private final Origin origin;

	/**
	 * Create a {@link FieldDescriptor} from the given field that can then be {@link #resolveWithin(Schema) resolve}.
	 */
	public static <T> FieldDescriptor<T> from(final Field<T> field) {
		// The default origin is the top-level artifact collection, the same origin that create
		// uses.
		return from(field, Origin.collectionOf(Origin.EntityType.ARTIFACT));
	}

	/**
	 * Create a {@link FieldDescriptor} from the given field that can then be {@link #resolveWithin(Schema) resolve}.
	 */
	public static <T> FieldDescriptor<T> from(final Field<T> field, final Origin origin) {
		Preconditions.checkNotNull(field, "Must provide a field");
		// withFieldTemplate turns a null template into an empty Optional. Passing null straight to
		// the @NonNull fieldTemplate would throw in build().
		return FieldDescriptor.<T>builder()
				.identity(field.getIdentity())
				.label(field.getLabel())
				.valueType(ValueType.create(field))
				.withFieldTemplate(field.getFieldTemplate())
				.origin(origin)
				.build();
	}

	/**
	 * Create a new instance.
	 * 
	 * @param identity
	 *            identity called {@link #getIdentity() identity}.
	 * @param label
	 *            label called {@link #getLabel() label}.
	 * @param valueType
	 *            type called {@link #getValueType() value type}.
	 * @return the new instance.
	 */
	public static <T> FieldDescriptor<T> create(String identity, String label, ValueType<T> valueType) {
		// No template is set, so @Default leaves it empty. Lombok's @NonNull checks reject a null
		// identity, label or valueType when build() runs.
		return FieldDescriptor.<T>builder()
				.identity(identity).label(label).valueType(valueType).origin(
						Origin.collectionOf(Origin.EntityType.ARTIFACT)).build();
	}

	/**
	 * {@link Optional} {@link #resolveWithin(Schema) resolved} field that corresponds to the descriptor and matches the
	 * expected {@link #getValueType() value type}.
	 */
	public Optional<Field<T>> resolveWithin(Entity entity) throws FieldDescriptorResolutionException {
		// A null entity throws NullPointerException here, before the schema precondition is
		// reached.
		return resolveWithin(entity.getSchema());
	}

	/**
	 * {@link Optional} {@link #resolveWithin(Schema) resolved} field that corresponds to the descriptor and matches the
	 * expected {@link #getValueType() value type}.
	 */
	public Optional<Field<T>> resolveWithin(Schema schema) throws FieldDescriptorResolutionException {
		Preconditions.checkNotNull(schema, "Must provide a schema");
		return resolveWithin(schema.getFields());
	}

	/**
	 * {@link Optional} {@link #resolveWithin(Schema) resolved} field that corresponds to the descriptor and matches the
	 * expected {@link #getValueType() value type}.
	 */
	public Optional<Field<T>> resolveWithin(List<Field<?>> fields) throws FieldDescriptorResolutionException {
		// The best match by name may still have a different value type. In that case empty is
		// returned, the same as when nothing matches. Use resolveFieldIgnoringType to tell the two
		// cases apart.
		final Optional<Field<?>> candidate = resolveFieldIgnoringType(fields);
		if (!matchesTypes(candidate)) {
			return Optional.empty();
		}
		@SuppressWarnings("unchecked")
		// Cast is checked by matchesTypes above
		final Optional<Field<T>> found = (Optional<Field<T>>) (Optional<?>) candidate;
		return found;
	}

	/**
	 * @return the {@link Field} that best matches this descriptor ignoring if the type matches.
	 */
	public Optional<Field<?>> resolveFieldIgnoringType(Schema schema) throws FieldDescriptorResolutionException {
		Preconditions.checkNotNull(schema, "Must provide a schema");
		return resolveFieldIgnoringType(schema.getFields());
	}

	/**
	 * @return the {@link Field} that best matches this descriptor ignoring if the type matches.
	 */
	public Optional<Field<?>> resolveFieldIgnoringType(List<Field<?>> fields) throws FieldDescriptorResolutionException {
		Preconditions.checkNotNull(fields, "Must provide fields");
		// Strategies are listed from the strictest criterion (identity and label) to the loosest
		// (identity alone). Reordering them changes which field is chosen when several could
		// qualify.
		final FieldDescriptorMatcherStrategy matcher =
				FieldDescriptorMatcherStrategy.composite(
						FieldDescriptorMatcherStrategy.matchByIdentityAndLabel(),
						FieldDescriptorMatcherStrategy.matchByFieldTemplateOrStandardField(),
						FieldDescriptorMatcherStrategy.matchByLabel(),
						FieldDescriptorMatcherStrategy.matchByIdentity());
		// Any exception from the matcher is rethrown as FieldDescriptorResolutionException, which
		// names this descriptor and all the fields. A null list fails the precondition above
		// without being wrapped.
		try {
			return matcher.match(fields, this);
		} catch (final Exception e) {
			// Wrap with the descriptor and fields for context.
			throw new FieldDescriptorResolutionException(this, fields, e);
		}
	}

	/**
	 * An empty candidate is false, so resolveWithin returns empty for both no match and a type
	 * mismatch.
	 */
	private boolean matchesTypes(final Optional<Field<?>> candidate) {
		return candidate.isPresent() && ValueType.create(candidate.get()).equals(valueType);
	}

	/**
	 * Return a unique identity that is suited for use with log messages.
	 */
	public String logIdentity() {
		// For example, label "Summary" and identity "summary" give "Summary (summary)".
		return MessageFormat.format("{0} ({1})", label, identity);
	}

	public static class FieldDescriptorBuilder<T> {
		/**
		 * Accepts null, unlike the generated fieldTemplate(Optional) setter.
		 */
		public FieldDescriptorBuilder<T> withFieldTemplate(@Nullable FieldTemplate<T> fieldTemplate) {
			return fieldTemplate(Optional.ofNullable(fieldTemplate));
		}
	}

	/**
	 * The constructor is private, so collectionOf and artifactJoint are the only ways to create an
	 * Origin. Equality compares entityType and entityLocation.
	 */
	@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
	@Value
	@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
	public static class Origin {
		public static enum EntityType {
			ARTIFACT, TEST_STEP, WORKLOG
		};

		@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
		@Value
		@NonFinal
		@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
		public static class EntityLocation {
			/**
			 * Description of the location of the entity.
			 * <p>
			 * The empty Optional refers to any collections that are a part of the entity's top level.
			 * <p>
			 * If a jointId is present then it refers to any collections present on that joint.
			 */
			@NonNull
			Optional<String> jointId;

			/**
			 * True only for the top-level location. A location on a joint returns false even
			 * though it also refers to collections.
			 */
			public boolean isCollection() {
				return !jointId.isPresent();
			}
		}

		@NonNull
		EntityType entityType;
		@NonNull
		EntityLocation entityLocation;

		public static Origin collectionOf(EntityType entityType) {
			return new Origin(entityType, new EntityLocation(Optional.empty()));
		}

		/**
		 * The jointId must not be null. It becomes the location of the origin.
		 */
		public static Origin artifactJoint(EntityType entityType, String jointId) {
			Preconditions.checkNotNull(jointId, "Must provide a jointId");
			return new Origin(entityType, new EntityLocation(Optional.of(jointId)));
		}
	}
}
