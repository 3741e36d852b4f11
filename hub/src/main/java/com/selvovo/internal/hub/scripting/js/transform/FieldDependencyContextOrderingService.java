/*
 * Orders value transformation contexts by the position of their target fields in the target
 * entity's schema. All contexts must target the same entity and name a target field. The schema's
 * field list is walked, and for each field the first context whose target fields include it is
 * taken. A context covering several fields keeps only its earliest position, and a state check
 * requires every input context to appear exactly once.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Creating the necessary collection of contexts and then ordering them based
 * on the dependency between fields is an important step in properly running a
 * mapping.
 */
@Component
public class FieldDependencyContextOrderingService {

	/*
	 * Sort elements of a mapping in dependency order.
	 */
	public List<ValueTransformationContext> orderByFieldDependency(
			List<ValueTransformationContext> contexts) {

		// Empty input returns an empty immutable list without any checks.
		if (contexts.size() == 0) {
			return ImmutableList.of();
		}

		// Must run before getTargetEntitySchema, which calls get() on the first context's target.
		checkContexts(contexts);

		// With schema fields A, B and C and contexts targeting C and A, the walk yields the A
		// context, skips B because no context matches it, then yields the C context.
		List<ValueTransformationContext> orderedContexts = getTargetEntitySchema(contexts)
				.getFields()
				.stream()
				.map(contextOfField(contexts))
				.flatMap(Optional::stream)
				.distinct()
				.collect(Collectors.toList());
		// Fails with IllegalStateException when some context is never chosen, for example when
		// none of its target fields are in the schema, or when earlier contexts claim them all
		// first.
		Preconditions.checkState(orderedContexts.size() == contexts.size());

		return ImmutableList.copyOf(orderedContexts);
	}

	private Function<Field<?>, Optional<ValueTransformationContext>> contextOfField(
			List<ValueTransformationContext> contexts) {
		// findFirst means that when contexts share a field, the earlier one in the input list wins
		// that field.
		return field -> contexts.stream()
				.filter(inContext(field))
				.findFirst();
	}

	private Predicate<? super ValueTransformationContext> inContext(Field<?> field) {
		// get() is called on the target of every context; checkContexts verifies a present target
		// only for the first one.
		return c -> c.getTarget().get().getFields().contains(field);
	}

	private Schema getTargetEntitySchema(List<ValueTransformationContext> contexts) {
		// All contexts share one entity after checkContexts, so the first context's schema stands
		// for all of them.
		return contexts.get(0).getTarget().get().getEntity().getSchema();
	}

	private void checkContexts(List<ValueTransformationContext> contexts) {
		ValueTransformationContext firstContext = contexts.get(0);
		Preconditions.checkState(firstContext.getTarget().isPresent(), "Requires target entity");
		contexts.forEach(context -> {
			// Entities are compared with equals against the first context, so every context must
			// target an equal entity.
			Preconditions.checkState(
					context.getTarget().get().getEntity().equals(firstContext.getTarget().get().getEntity()),
					"All contexts must have the same entity");
			Preconditions.checkState(context.getTarget().flatMap(EntityContext::getField).isPresent(),
					"All contexts must have a target field");
		});
	}
}
