/*
 * Turns an entity into a read-only map of its field values, leaving out fields whose type is
 * Attachment, Worklog or TestStep. The value transformation registry is reached through a provider
 * each time it is asked for.
 */
package com.selvovo.internal.hub.scripting.js;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.transform.EntityToMapTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

public class FilteredEntityToMapTransformation<T extends Entity> extends EntityToMapTransformation<T> {

	private final Provider<? extends ValueTransformationRegistry> registry;

	/**
	 * The superclass takes the value type before the options provider, which is the reverse of
	 * this constructor's order.
	 */
	protected FilteredEntityToMapTransformation(OptionsProvider optionsProvider, ValueType<T> valueType,
			Provider<? extends ValueTransformationRegistry> registry) {
		super(valueType, optionsProvider, unsuportedTypesFilter());
		this.registry = registry;
	}

	protected FilteredEntityToMapTransformation(OptionsProvider optionsProvider, ValueType<T> valueType,
			@Nullable ValueTransformationRegistry registry) {
		// Wraps a fixed, possibly null, registry in a provider that always returns it.
		this(optionsProvider, valueType, (Provider<ValueTransformationRegistry>) () -> registry);
	}

	/**
	 * Builds a predicate that accepts a field unless its type is one of the three excluded types;
	 * the predicate is handed to the superclass constructor.
	 */
	private static Predicate<Field<?>> unsuportedTypesFilter() {
		return FieldPredicates.ofType(Attachment.class)
				.or(FieldPredicates.ofType(Worklog.class))
				.or(FieldPredicates.ofType(TestStep.class))
				.negate();
	}

	@Override
	@Nullable
	public Map<String, Object> transform(ValueTransformationContext context, @Nullable T entity)
			throws ValidationException {
		// A null result from the superclass is passed through unchanged. Otherwise the map is
		// wrapped so callers cannot modify it.
		Map<String, Object> map = super.transform(context, entity);
		if (map == null) {
			return null;
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Calls the provider on every invocation instead of caching its result.
	 */
	protected ValueTransformationRegistry valueTransformationRegistry() {
		return registry.get();
	}
}
