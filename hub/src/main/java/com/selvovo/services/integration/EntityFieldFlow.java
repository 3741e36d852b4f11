/*
 * Decides whether a schema field takes part in an entity flow, and whether it overwrites, from
 * configured field flows. A private strategy maps each field to a Flow. create() makes every field
 * ALWAYS. create(list) requires a matching field flow and throws without one. createWithDefault
 * falls back to a given flow. isFlowing and hasOverwrite query that strategy on each call.
 */
package com.selvovo.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Streams;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlow.Flow;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class EntityFieldFlow {
	private final FlowStrategy strategy;

	public static EntityFieldFlow create() {
		return new EntityFieldFlow((s, f) -> FieldFlow.Flow.ALWAYS);
	}

	public static EntityFieldFlow create(List<FieldFlow> fieldFlows) {
		checkNotNull(fieldFlows, "Must provide fieldFlows");
		return new EntityFieldFlow(new EntityFieldFlow.FlowStrategy() {
			@Override
			public Flow flowOf(Schema schema, Field<?> field) {
				// Unlike createWithDefault, a field with no matching flow is an error here, so
				// every queried field must be covered by the list.
				return findFlowForField(fieldFlows, field, schema).orElseThrow(() -> {
					return new IllegalStateException(
							MessageFormat.format("Field flow is required for field {0}", field.logIdentity()));
				});
			}
		});

	}
	
	public static EntityFieldFlow createWithDefault(List<FieldFlow> fieldFlows, Flow defaultFlow) {
		return new EntityFieldFlow(new EntityFieldFlow.FlowStrategy() {
			@Override 
			public Flow flowOf(Schema schema, Field<?> field) {
				return findFlowForField(fieldFlows, field, schema).orElse(defaultFlow);
			}
		});
	}

	private static Optional<FieldFlow.Flow> findFlowForField(List<FieldFlow> fieldFlows, Field<?> field, Schema schema) {
		// When several field flows resolve to the same field, the last one in the list wins; for
		// example, ALWAYS followed by CREATION_ONLY for one field gives CREATION_ONLY.
		return Streams.findLast(fieldFlows.stream().filter(hasFieldInSchema(schema, field))).map(FieldFlow::getFlow);
	}

	private static Predicate<FieldFlow> hasFieldInSchema(Schema schema, Field<?> field) {
		// A field flow matches only if its model field resolves within this schema to a field
		// equal to the given one; a model field that does not resolve never matches.
		return fieldFlow -> fieldFlow.getModelField().resolveWithin(schema).filter(field::equals).isPresent();
	}

	private EntityFieldFlow(FlowStrategy strategy) {
		this.strategy = checkNotNull(strategy);
	}

	public boolean isFlowing(EntityFlowType entityFlowType, Schema schema, Field<?> field) {
		checkNotNull(entityFlowType, "Must provide an entityFlowType");
		checkNotNull(schema, "Must provide a schema");
		checkNotNull(field, "Must provide a field");
		FieldFlow.Flow flow = strategy.flowOf(schema, field);
		// ALWAYS and ALWAYS_WITH_OVERWRITE flow for both CREATE and UPDATE, CREATION_ONLY flows
		// only for CREATE, and any other flow never does.
		return flow == FieldFlow.Flow.ALWAYS || flow == FieldFlow.Flow.ALWAYS_WITH_OVERWRITE
				|| entityFlowType == EntityFlowType.CREATE && flow == FieldFlow.Flow.CREATION_ONLY;
	}

	public boolean hasOverwrite(Schema schema, Field<?> field) {
		checkNotNull(schema, "Must provide a schema");
		checkNotNull(field, "Must provide a field");
		return strategy.flowOf(schema, field).equals(FieldFlow.Flow.ALWAYS_WITH_OVERWRITE);
	}

	private interface FlowStrategy {
		FieldFlow.Flow flowOf(Schema schema, Field<?> field);
	}
}
