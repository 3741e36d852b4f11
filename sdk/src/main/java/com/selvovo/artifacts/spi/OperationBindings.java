package com.selvovo.artifacts.spi;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.inject.Injector;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.UnsupportedConnectorOperationException;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Records which operation classes serve which call; a call is named by the operation base class its operations
 * extend.
 */
final class OperationBindings {

	/**
	 * Keeps the bound classes of each call in bind order, duplicates included; find depends on
	 * that order.
	 */
	private final ListMultimap<Class<?>, Class<?>> bindings = ArrayListMultimap.create();

	<T> void bind(Class<T> call, Class<? extends T> operation) {
		bindings.put(call, operation);
	}

	boolean has(Class<?> call) {
		return bindings.containsKey(call);
	}

	@SuppressWarnings("unchecked")
	<T> List<Class<? extends T>> get(Class<T> call) {
		// A copy, so callers cannot change the bindings; the cast holds because bind only stores
		// subclasses of the call.
		return ImmutableList.copyOf((List<Class<? extends T>>) (List<?>) bindings.get(call));
	}

	/**
	 * The operation class that serves the call for the entity: the first bound class whose
	 * {@link ConditionalOperation conditions} the entity satisfies, else the first one without conditions.
	 */
	<T> Class<? extends T> select(Class<T> call, @Nullable Entity entity, Injector injector) {
		Class<? extends T> selected = find(call, entity, injector);
		if (selected == null) {
			throw new UnsupportedConnectorOperationException(
					"No operation for " + call.getSimpleName() + (entity == null ? "" : " and " + entity));
		}
		return selected;
	}

	<T> boolean supports(Class<T> call, @Nullable Entity entity, Injector injector) {
		return find(call, entity, injector) != null;
	}

	private <T> @Nullable Class<? extends T> find(Class<T> call, @Nullable Entity entity, Injector injector) {
		Class<? extends T> unconditional = null;
		for (Class<? extends T> operation : get(call)) {
			ConditionalOperation[] conditions = operation.getAnnotationsByType(ConditionalOperation.class);
			if (conditions.length == 0) {
				if (unconditional == null) {
					unconditional = operation;
				}
			} else if (entity != null && anySatisfied(conditions, entity, injector)) {
				// A satisfied conditional class wins even over an unconditional one bound before
				// it.
				return operation;
			}
		}
		return unconditional;
	}

	private static boolean anySatisfied(ConditionalOperation[] conditions, Entity entity, Injector injector) {
		for (ConditionalOperation condition : conditions) {
			for (Class<? extends OperationCondition> conditionClass : condition.value()) {
				// Conditions are created through the injector on every test; one satisfied class
				// of any annotation is enough.
				if (injector.getInstance(conditionClass).isSatisfied(entity)) {
					return true;
				}
			}
		}
		return false;
	}
}
