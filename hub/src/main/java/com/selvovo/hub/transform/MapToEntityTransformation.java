/*
 * Builds an entity from a map keyed by field identity. The subclass first supplies a mutable
 * working copy. The whole map is rejected if any key is not a field of the working copy's schema.
 * Each non-null value is then converted by a registry transformation from the value's type to the
 * field's type and stored, and finally the subclass turns the working copy into the entity.
 * Subclasses also provide the registry and options provider, and may adjust each value
 * transformation before it runs.
 */
package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class MapToEntityTransformation<W extends MutableEntity, T extends Entity>
		extends ValueTransformation<Map, T> {

	protected MapToEntityTransformation(String id, String label, ValueType<T> targetType) {
		super(id, label, ValueType.create(Map.class), targetType);
	}

	@Nullable
	@Override
	public T transform(ValueTransformationContext context, @Nullable Map value) throws ValidationException {
		if (value == null) {
			return null;
		}

		// Both subclass hooks must return non-null; a null working copy or entity fails here with
		// a NullPointerException from Guava.
		W workingCopy = Preconditions.checkNotNull(createWorkingCopy(context), "Expected a working copy");

		copyAttributes(workingCopy, context, value);

		return Preconditions.checkNotNull(createEntity(workingCopy), "Expected an entity");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void copyAttributes(W workingCopy, ValueTransformationContext context, Map<?, ?> value) {
		ValueTransformationRegistry transformationRegistry = valueTransformationRegistry();
		// Every key is validated before any attribute is set, so an unknown key fails before the
		// working copy receives values.
		validateValue(workingCopy, value);

		// Iterates schema fields rather than map keys. A field whose key is absent or maps to null
		// is skipped, so here a null value does not clear the attribute.
		workingCopy.getSchema().getFields().stream().filter(field -> value.get(field.getIdentity()) != null)
				.forEach(field -> {
					Object attributeValue = value.get(field.getIdentity());
					copyAttribute(transformationRegistry, workingCopy, context, (Field) field, attributeValue);

				});
	}

	private void validateValue(W workingCopy, Map<?, ?> value) {
		// Keys are compared by their toString form, so non-string keys are accepted if their
		// string matches a field identity.
		value.entrySet().stream().forEach(entry -> {
			checkField(workingCopy, entry.getKey().toString());
		});
	}

	private void checkField(W workingCopy, String fieldId) {
		Field<?> field = workingCopy.getSchema().getFieldByIdentity(fieldId);
		// The error lists the log identity of each field from FieldIterable, joined by commas.
		if (field == null) {
			String validFields = FieldIterable.from(workingCopy).stream()
					.collect(Collectors.mapping(Field::logIdentity, Collectors.joining(", ")));
			throw ValidationStatus.builder()
					.add("\"{0}\" is not a valid field.  Valid fields are {1}.", fieldId, validFields).toException();
		}
	}

	protected abstract T createEntity(W workingCopy);

	protected abstract W createWorkingCopy(ValueTransformationContext context);

	protected abstract ValueTransformationRegistry valueTransformationRegistry();

	protected abstract OptionsProvider optionsProvider(ValueTransformationContext context);

	/**
	 * Hook called with each field and its transformation builder just before the transformation is
	 * created from it; the default does nothing.
	 */
	protected void configureValueTransformation(Field<?> sourceField,
			ValueTransformationBuilder<?, ?, ?> valueTransformationBuilder) {

	}

	@Override
	public ValueTransformationBuilder<?, Map, T> copy() {
		return ValueTransformationBuilder.of(this);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	<V> void copyAttribute(ValueTransformationRegistry transformationRegistry, W workingCopy,
			ValueTransformationContext context, Field<V> field, @Nullable Object value) {
		// An empty list or map counts as no value and clears the attribute instead of being
		// transformed.
		if (value == null || isEmpty(value)) {
			workingCopy.clearAttribute(field);
		} else {
			ValueType<?> sourceValueType = sourceValueTypeChecked(field, value);

			// The lookup runs from the value's detected type to the field's type. If none exists,
			// the value is rejected as the wrong type, naming the field's type in lowercase.
			ValueTransformationBuilder<?, Object, V> transformation = transformationRegistry
					.getTransformationBuilder((ValueType) sourceValueType, ValueType.create(field));
			if (transformation == null) {
				throw ValidationStatus.builder()
						.add("\"{0}\" must be a {1}.", field.getIdentity(),
								field.getType().getSimpleName().toLowerCase(Locale.getDefault()))
						.toException();
			}
			configureValueTransformation(field, transformation);
			// Each attribute gets its own child context, and a fresh transformation is created
			// from the builder after configuration.
			ValueTransformationContext transformContext = createChildTransformationContext(context, workingCopy, field);
			workingCopy.setAttribute(field, transformation.create().transform(transformContext, value));
		}
	}

	private ValueTransformationContext createChildTransformationContext(ValueTransformationContext parentContext,
			final Entity entity, final Field<?> field) {
		ValueTransformationContext context;
		if (parentContext.getTarget().isPresent()) {
			/*
			 * The parent is not a root, so we do not need this to be a root
			 * either
			 */
			context = parentContext.forChild(entity, field);
		} else {
			/*
			 * Parent is a root, so create a root
			 */
			context = ValueTransformationContext.create(optionsProvider(parentContext), entity, field);
		}

		/* Pass on any important extras */
		if (parentContext.getPersonHandleProviderService().isPresent()) {
			// Whenever the parent has a person handle provider or a default person handle, the
			// child receives the same one, whether it was derived from the parent or created as a
			// new root.
			context = context
					.withHandleProvider(parentContext.getPersonHandleProviderService().get());
		}

		if (parentContext.getDefaultPersonHandle().isPresent()) {
			context = context.withDefaultPersonHandle(parentContext.getDefaultPersonHandle().get());
		}
		return context;
	}

	private boolean isEmpty(Object value) {
		if (value instanceof List) {
			return ((List<?>) value).isEmpty();
		} else if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return false;
	}

	/**
	 * Lists are accepted only for multi-value fields, and their element type is assumed rather
	 * than inspected. Lists for entity-typed components other than PersonHandle count as lists of
	 * maps, and all other lists as lists of strings. Any non-list value takes its type from the
	 * value itself.
	 */
	ValueType<?> sourceValueTypeChecked(Field<?> field, Object sourceValue) {
		if (sourceValue instanceof List) {
			if (!field.isMultiValue()) {
				throw ValidationStatus.builder()
						.add("Cannot accept multiple values for field {0}", field.logIdentity()).toException();
			}
			if (Entity.class.isAssignableFrom(field.getComponentType())
					&& !PersonHandle.class.equals(field.getComponentType())) {
				return ValueType.createMultiValueType(Map.class);
			} else {
				return ValueType.createMultiValueType(String.class);
			}
		}

		else {
			return ValueType.create(sourceValue);
		}
	}
}
