/*
 * Turns a list of search expressions into search definitions for a connector's query language,
 * returning an empty list when nothing can be expressed. Top-level expressions nested too deep are
 * dropped first. If every remaining expression is supported, they become one OR definition when
 * the connector has OR, or one definition each otherwise. If instead there is a single logical
 * expression and no OR, it is multiplied out into normal form, and each clause becomes its own
 * search, up to 32. The one query-language builder passed in is reused for every definition, each
 * being set and then created before the next.
 */
package com.selvovo.internal.services.integration.filter;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.search.SearchExpression;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SearchExpressionToSearchDefinitionConverter {

	/**
	 * More clauses than this after splitting yields no definitions at all, rather than a partial
	 * set.
	 */
	static final int MAX_SEARCHES_TO_EXECUTE = 32;

	private final SearchExpressionToDiscreteNormalFormConverter searchExpressionNormalFormConverter;
	private final SearchExpressionQueryCapabilityService searchQueryCapabilityService;
	private final Logger logger;

	/**
	 * Spring's constructor supplies a logger for this class. The other constructor accepts any
	 * logger and rejects nulls in all three arguments.
	 */
	@Inject
	SearchExpressionToSearchDefinitionConverter(
			SearchExpressionToDiscreteNormalFormConverter searchExpressionNormalFormConverter,
			SearchExpressionQueryCapabilityService searchQueryCapabilityService) {
		this(searchExpressionNormalFormConverter, searchQueryCapabilityService,
				LoggerFactory.getLogger(SearchExpressionToSearchDefinitionConverter.class));
	}

	SearchExpressionToSearchDefinitionConverter(
			SearchExpressionToDiscreteNormalFormConverter searchExpressionNormalFormConverter,
			SearchExpressionQueryCapabilityService searchQueryCapabilityService, Logger logger) {
		this.searchExpressionNormalFormConverter = Preconditions.checkNotNull(searchExpressionNormalFormConverter);
		this.searchQueryCapabilityService = Preconditions.checkNotNull(searchQueryCapabilityService);
		this.logger = Preconditions.checkNotNull(logger);
	}

	/**
	 * repositoryLabel is used only in debug messages, so null is allowed.
	 */
	public List<SearchDefinition> createSearchDefinitionsFromSupportedExpressions(
			List<SearchExpression> searchExpressions, QueryLanguageSearchDefinitionBuilder builder,
			@Nullable String repositoryLabel) {
		// Returning here skips the debug message that an empty result would otherwise log.
		if (searchExpressions.isEmpty()) {
			return ImmutableList.of();
		}
		List<SearchExpression> filteredExpressions = removeSubExpressionsExceedingMaximumSupportedDepth(
				searchExpressions, builder);
		// When every expression was too deep, only the depth message is logged.
		if (filteredExpressions.isEmpty()) {
			return ImmutableList.of();
		}
		return convertExpressionsToSearchDefinitions(filteredExpressions, builder, repositoryLabel);
	}

	private List<SearchDefinition> convertExpressionsToSearchDefinitions(List<SearchExpression> expressions,
			QueryLanguageSearchDefinitionBuilder builder, @Nullable String repositoryLabel) {
		ImmutableList.Builder<SearchDefinition> convertedDefinitions = ImmutableList.builder();
		// If both branches fail, the list stays empty and the failure is logged. Examples are two
		// expressions with one unsupported, a single unsupported condition, or an unsupported
		// logical expression on a connector that has OR.
		if (allSubExpressionsAreSupported(builder, expressions)) {
			convertedDefinitions.addAll(convertSubExpressionsToSearchDefinitions(builder, expressions));
		} else if (isSingleLogicalExpressionIncapableOfOr(expressions, builder)) {
			convertedDefinitions.addAll(splitLogicalExpressionToMultipleSearchDefinitions(
					(LogicalExpression) Iterables.getOnlyElement(expressions), builder, repositoryLabel));
		}
		List<SearchDefinition> searchDefinitions = convertedDefinitions.build();
		if (searchDefinitions.isEmpty()) {
			logExpressionNotSupported(repositoryLabel, expressions);
		}
		return searchDefinitions;
	}

	private List<SearchDefinition> convertSubExpressionsToSearchDefinitions(
			QueryLanguageSearchDefinitionBuilder builder, List<SearchExpression> filteredExpressions) {
		// A single expression is tried on its own first. If that gives nothing, for example a lone
		// condition on a connector without AND, it falls through to the general path.
		Optional<SearchDefinition> convertedSingleExpression = onlyOneExpression(filteredExpressions).flatMap(
				expression -> singleExpressionToSearchDefinition(expression, builder));
		if (convertedSingleExpression.isPresent()) {
			return ImmutableList.of(convertedSingleExpression.get());
		}
		return convertOneOrMoreExpressionsToSearchDefinitions(builder, filteredExpressions);
	}

	private Optional<SearchExpression> onlyOneExpression(List<SearchExpression> filteredExpressions) {
		// Exactly one element is required; empty or longer lists give empty.
		return filteredExpressions.size() == 1 ? filteredExpressions.stream().findFirst() : Optional.empty();
	}

	private List<SearchDefinition> convertOneOrMoreExpressionsToSearchDefinitions(
			QueryLanguageSearchDefinitionBuilder builder, List<SearchExpression> filteredExpressions) {
		// With OR, all expressions are joined into one definition, so [a, b] becomes OR(a, b).
		// Without it, each expression is converted alone, and those that give nothing are dropped.
		if (searchQueryCapabilityService.isOrSupported(builder)) {
			return ImmutableList.of(toSearchDefinition(builder, LogicalExpressionBuilder.or(), filteredExpressions));
		}
		return filteredExpressions.stream().map(
				expression -> singleExpressionToSearchDefinition(expression, builder)).flatMap(
						Optional::stream).collect(Collectors.toList());
	}

	private boolean isSingleLogicalExpressionIncapableOfOr(List<SearchExpression> expressions,
			QueryLanguageSearchDefinitionBuilder builder) {
		// Only a single logical expression is split; a lone condition or several expressions are
		// never split.
		return onlyOneExpression(expressions).isPresent()
				&& isLogicalExpression(Iterables.getOnlyElement(expressions))
				&& !searchQueryCapabilityService.isOrSupported(builder);
	}

	private void logExpressionNotSupported(@Nullable String repositoryLabel, List<SearchExpression> filteredExpressions) {
		logger.debug("Expressions of repository: {} are not supported for query language search. Expressions are: {}",
				repositoryLabel, filteredExpressions);
	}

	private boolean allSubExpressionsAreSupported(QueryLanguageSearchDefinitionBuilder builder,
			List<SearchExpression> filteredExpressions) {
		return filteredExpressions.stream().allMatch(
				expression -> searchQueryCapabilityService.supportsSearchExpression(expression, builder));
	}

	private boolean isLogicalExpression(SearchExpression expression) {
		return expression instanceof LogicalExpression;
	}

	private Optional<SearchDefinition> singleExpressionToSearchDefinition(SearchExpression expression,
			QueryLanguageSearchDefinitionBuilder builder) {
		// An OR is rebuilt from its children only when the connector has OR. ANDs and lone
		// conditions both need the AND flag, and any other case gives empty.
		if (expression instanceof LogicalExpression.OrExpression
				&& searchQueryCapabilityService.isOrSupported(builder)) {
			List<SearchExpression> childExpressions = ((LogicalExpression.OrExpression) expression).getExpressions();
			return Optional.of(toSearchDefinition(builder, LogicalExpressionBuilder.or(), childExpressions));
		}
		if (searchQueryCapabilityService.isAndSupported(builder)) {
			if (expression instanceof LogicalExpression.AndExpression) {
				return Optional.of(builder.setExpression((LogicalExpression) expression).create());
			}
			if (expression instanceof AttributeCondition) {
				return Optional.of(builder.setOnlyCondition((AttributeCondition) expression).create());
			}
		}
		return Optional.empty();
	}

	private List<SearchDefinition> splitLogicalExpressionToMultipleSearchDefinitions(
			LogicalExpression logicalExpression, QueryLanguageSearchDefinitionBuilder builder,
			@Nullable String repositoryLabel) {
		logger.debug("Repository {} does not support \"OR\".", repositoryLabel);
		// The top-level terms of the normal form become the separate searches. An empty guard
		// result or a failed check gives an empty list.
		return searchExpressionNormalFormConverter.safelyConvertToDiscreteNormalForm(logicalExpression).map(
				searchExpression -> ((LogicalExpression) searchExpression).getExpressions()).filter(
						expressions -> allExpressionsAreSearchable(builder, logicalExpression, expressions)).map(
								expressionAsSeparateExpressions -> convertExpressionsToSearchDefinitions(builder,
										expressionAsSeparateExpressions)).orElse(ImmutableList.of());
	}

	private boolean allExpressionsAreSearchable(QueryLanguageSearchDefinitionBuilder builder,
			LogicalExpression originalLogicalExpression, List<SearchExpression> expressionAsSeparateExpressions) {
		// An OR with no children converts to zero clauses, which is refused here.
		if (expressionAsSeparateExpressions.size() == 0) {
			logger.debug("Tried converting to multiple searches, but no expressions could be split from {}.",
					originalLogicalExpression);
			return false;
		}
		if (expressionAsSeparateExpressions.size() > MAX_SEARCHES_TO_EXECUTE) {
			logger.debug("Expression {} would produce more than the maximum allowed number of searches ({}).",
					originalLogicalExpression, MAX_SEARCHES_TO_EXECUTE);
			return false;
		}
		return checkIfConversionsAreSearchable(builder, originalLogicalExpression, expressionAsSeparateExpressions);
	}

	private boolean checkIfConversionsAreSearchable(QueryLanguageSearchDefinitionBuilder builder,
			LogicalExpression originalLogicalExpression, List<SearchExpression> expressionAsSeparateExpressions) {
		// Each clause is checked in full, including operators and nesting, and one unsupported
		// clause rejects the whole split.
		long numberOfConvertibleExpressions = expressionAsSeparateExpressions.stream().filter(
				e -> searchQueryCapabilityService.supportsSearchExpression(e,
						builder)).count();

		if (numberOfConvertibleExpressions != expressionAsSeparateExpressions.size()) {
			logger.debug("Tried converting to multiple searches, but not all expressions were supported within {}.",
					originalLogicalExpression);
			return false;
		}
		return true;
	}

	/**
	 * Each clause becomes its own definition, in the order the conversion produced them.
	 */
	private List<SearchDefinition> convertExpressionsToSearchDefinitions(QueryLanguageSearchDefinitionBuilder builder,
			List<SearchExpression> expressionAsSeparateExpressions) {
		logger.debug("Converting {} to multiple searches", expressionAsSeparateExpressions);
		return expressionAsSeparateExpressions.stream().map(
				expression -> convertExpressionToSearchDefinition(builder, expression)).collect(
						ImmutableList.toImmutableList());
	}

	private SearchDefinition convertExpressionToSearchDefinition(QueryLanguageSearchDefinitionBuilder builder,
			SearchExpression expression) {
		// Conditions use setOnlyCondition; everything else is cast to LogicalExpression, so a
		// clause of another type would fail with ClassCastException.
		if (expression instanceof AttributeCondition) {
			return builder.setOnlyCondition((AttributeCondition) expression).create();
		}
		return builder.setExpression((LogicalExpression) expression).create();
	}

	private SearchDefinition toSearchDefinition(QueryLanguageSearchDefinitionBuilder builder,
			LogicalExpressionBuilder expressionBuilder, List<SearchExpression> expressions) {
		// The fresh expression builder collects the expressions in order before a single create
		// call.
		expressions.forEach(expressionBuilder::add);
		QueryLanguageSearchDefinitionBuilder expression = builder.setExpression(expressionBuilder.create());
		return expression.create();
	}

	private List<SearchExpression> removeSubExpressionsExceedingMaximumSupportedDepth(
			List<SearchExpression> searchExpressions, QueryLanguageSearchDefinitionBuilder builder) {
		// Only whole top-level expressions are dropped, never parts of one. partitioningBy always
		// fills both keys, so the false list is never null.
		int depth = builder.getCapabilities().getExpressionCapabilities().getNestingLimit();

		return searchExpressions.stream()//
				.collect(Collectors.collectingAndThen(//
						Collectors.partitioningBy(
								SearchExpressionPredicates.isExpressionSatisfyingMaximumNestedDepth(depth)),//
						expressions -> {
							List<SearchExpression> expressionsThatAreTooDeep = expressions.get(false);
							if (!expressionsThatAreTooDeep.isEmpty()) {
								logger.debug(
										"The following expressions were removed because they exceeded the maximum nesting depth of {}.",
										depth);
								logger.debug("{}", expressionsThatAreTooDeep);
							}
							return expressions.get(Boolean.TRUE);
						}));
	}

}
