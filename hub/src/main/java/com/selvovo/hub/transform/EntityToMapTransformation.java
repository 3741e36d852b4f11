/*
 * Converts an entity into an insertion-ordered map keyed by field identity, with one entry for
 * each schema field that passes the filter predicate. Each field's value is converted by the first
 * transformation builder that the registry returns for that field's value type. It runs in a
 * context whose source and target both point at the entity and that single field. Subclasses
 * supply the registry, and a null entity yields null.
 */
package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class EntityToMapTransformation<T extends Entity> extends ValueTransformation<T, Map> {
	private final OptionsProvider optionsProvider;
	/**
	 * Decides which schema fields become map entries; the shorter constructor accepts every field.
	 */
	private Predicate<Field<?>> filterPredicate;

	protected EntityToMapTransformation(ValueType<T> entityType, OptionsProvider optionsProvider) {
		this(entityType, optionsProvider, f -> true);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected EntityToMapTransformation(ValueType<T> entityType, OptionsProvider optionsProvider,
			Predicate<Field<?>> filterPredicate) {
		super(/* id */"entity-to-map", /* label */"Copy", entityType, (ValueType) ValueType.create(Map.class));
		this.optionsProvider = Preconditions.checkNotNull(optionsProvider);
		this.filterPredicate = Preconditions.checkNotNull(filterPredicate);
	}

	@Nullable
	@Override
	public Map<String, Object> transform(ValueTransformationContext context, @Nullable T entity)
			throws ValidationException {
		if (entity == null) {
			return null;
		}
		return createAttributeByKey(entity);
	}

	protected abstract ValueTransformationRegistry valueTransformationRegistry();

	/**
	 * LinkedHashMap keeps entries in schema field order. A field with no registered transformation
	 * still gets its key, mapped to null.
	 */
	private Map<String, Object> createAttributeByKey(T entity) {
		ValueTransformationRegistry transformationRegistry = valueTransformationRegistry();
		Map<String, Object> attributeByKey = new LinkedHashMap<>();
		List<Field<?>> fields = entity.getSchema().getFields().stream().filter(filterPredicate)
				.collect(Collectors.toList());
		for (Field<?> field : fields) {
			Object transformedValue = transformFieldAttribute(transformationRegistry, entity, field);
			attributeByKey.put(field.getIdentity(), transformedValue);
		}
		return attributeByKey;
	}

	@Nullable
	private <V> Object transformFieldAttribute(ValueTransformationRegistry transformationRegistry, Entity entity,
			Field<V> field) {
		V value = entity.getAttribute(field);
		// Only the first matching builder is used. If none matches, or the transformation returns
		// null, the Optional chain ends empty and the field maps to null.
		List<ValueTransformationBuilder<?, V, ?>> transforms = transformationRegistry
				.getTransformationBuildersBySourceValueType(ValueType.create(field));
		// The context is restricted to this one field, and the same entity context serves as both
		// source and target with no parent contexts.
		EntityContext entityContext = EntityContexts.create(entity, ImmutableList.<Field<?>> of(field), optionsProvider);
		return transforms.stream().findFirst().map(ValueTransformationBuilder::create)
				.map(t -> t.transform(
						ValueTransformationContext.create(Optional.empty(), Optional.empty(), Optional.of(entityContext),
								Optional.of(entityContext)),
						value))
				.orElse(null);
	}

	@Override
	public ValueTransformationBuilder<?, T, Map> copy() {
		return ValueTransformationBuilder.of(this);
	}

}
