/*
 * Builds a search expression that restricts a query to the containers an integration routes from
 * within one collection partition. For each container route source, it takes the descendants of
 * the source's last container attribute. This happens only when every field of the source's
 * containment schema exists in the partition's containment schema. Each attribute becomes an
 * EQUALS condition on its container link against the equivalent supported search field. All
 * conditions are Or-ed, then unwrapped when only one remains or dropped when none do.
 */
package com.selvovo.internal.services.integration.filter;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.QueryLanguageCapabilities;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.internal.services.collection.ContainerAttributeDescendantService;
import com.selvovo.internal.services.integration.ContainerRoutingService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class RoutingSearchExpressionProvider {

	private final ContainerAttributeDescendantService descendantService;
	private final ContainerRoutingService containerRoutingService;
	private final CollectionPartitionContainmentService partitionSchemaService;

	/**
	 * Empty when the routing service reports no container route sources.
	 */
	public Optional<SearchExpression> getContainerSearchExpressions(Integration integration,
			CollectionPartition collectionPartition, QueryLanguageCapabilities capabilities) {
		List<RouteSource> containerRouteSources = containerRoutingService.getContainerRouteSources(integration,
				collectionPartition);
		return containerRouteSources.isEmpty() ? Optional.empty()
				: createSearchExpressionFromRouteSources(containerRouteSources, capabilities, collectionPartition);
	}

	/**
	 * All sources share one Or builder, so conditions from different sources end up as siblings.
	 */
	private Optional<SearchExpression> createSearchExpressionFromRouteSources(
			List<RouteSource> containerRouteSources, QueryLanguageCapabilities capabilities,
			CollectionPartition collectionPartition) {
		LogicalExpressionBuilder expression = LogicalExpressionBuilder.or();
		List<Field<?>> searchFields = capabilities.getSupportedFields();
		containerRouteSources.stream().flatMap(source -> createSearchExpressionsFromContainerAttributes(source,
				searchFields, collectionPartition).stream()).forEach(expression::add);
		return simplifyExpression(expression);
	}

	private List<SearchExpression> createSearchExpressionsFromContainerAttributes(RouteSource source,
			List<Field<?>> searchFields, CollectionPartition collectionPartition) {
		return getSetOfDeepestAttributeAndDescendants(source, collectionPartition).stream().map(
				attribute -> createSearchExpressionFromContainerAttribute(attribute, source, searchFields))
				.flatMap(Optional::stream).collect(Collectors.toList());
	}

	/**
	 * A source whose containment fields are not all in the partition's schema contributes nothing.
	 * Guava's Iterables.getLast throws NoSuchElementException if the source has no container
	 * attributes.
	 */
	private Set<ContainerAttribute> getSetOfDeepestAttributeAndDescendants(RouteSource source,
			CollectionPartition collectionPartition) {
		Schema partitionSchema = partitionSchemaService.getContainment(collectionPartition).getSchema();
		Schema sourceContainmentSchema = source.getContainmentSchema();
		if (!allSourceContainmentFieldsExistInPartitionContainment(partitionSchema, sourceContainmentSchema)) {
			return Collections.emptySet();
		}
		return descendantService.findContainerAttributeDescendantAttributes(collectionPartition,
				Iterables.getLast(source.getContainerAttributes()));
	}

	private boolean allSourceContainmentFieldsExistInPartitionContainment(Schema partitionSchema,
			Schema sourceContainmentSchema) {
		return sourceContainmentSchema.getFields().stream().allMatch(field -> partitionSchema.hasField(field));
	}

	/**
	 * Resolution happens against the source's containment schema. Returning null inside
	 * Optional.map yields empty, so an attribute is skipped when its field does not resolve or has
	 * no supported equivalent.
	 */
	private Optional<SearchExpression> createSearchExpressionFromContainerAttribute(
			ContainerAttribute attribute, RouteSource source, List<Field<?>> searchFields) {
		return attribute.getField().resolveWithin(source.getContainmentSchema()).map(containerField -> {
			final Field<ContainerLink> searchField = FieldIterable.from(searchFields)
					.equivalent(containerField).toField();
			if (searchField != null) {
				return AttributeCondition.where(searchField).is(ConditionOperator.EQUALS,
						attribute.getContainerLink());
			} else {
				return null;
			}
		});
	}

	/**
	 * The builder is created once to count children and again for the result. A single child is
	 * returned on its own instead of as a one-element Or.
	 */
	private Optional<SearchExpression> simplifyExpression(LogicalExpressionBuilder expression) {
		List<SearchExpression> expressions = expression.create().getExpressions();
		switch (expressions.size()) {
		case 0:
			return Optional.empty();
		case 1:
			return expressions.stream().findFirst();
		default:
			return Optional.of(expression.create());
		}
	}

	public RoutingSearchExpressionProvider(ContainerAttributeDescendantService descendantService,
			ContainerRoutingService containerRoutingService,
			CollectionPartitionContainmentService partitionSchemaService) {
		this.descendantService = descendantService;
		this.containerRoutingService = containerRoutingService;
		this.partitionSchemaService = partitionSchemaService;
	}
}
