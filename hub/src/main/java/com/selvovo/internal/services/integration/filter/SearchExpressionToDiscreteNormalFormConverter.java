/*
 * Rewrites a search expression into disjunctive normal form, an OR of AND clauses, but only after
 * a size guard passes; otherwise it returns empty. The conversion recurses bottom-up. OR nodes are
 * rebuilt with nested OR results spliced in, and an AND of plain conditions is kept as is. Any
 * other AND has its converted children multiplied out left to right into a list of flattened AND
 * clauses, which is then wrapped in one OR. Each multiplication step pairs every clause
 * accumulated so far with every term of the next child.
 */
package com.selvovo.internal.services.integration.filter;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.SearchExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class SearchExpressionToDiscreteNormalFormConverter {

	/**
	 * An AND with this many or more direct OR children blocks conversion, because each OR child
	 * multiplies the clause count. Five direct ORs of two terms each still pass and yield 2^5 = 32
	 * clauses.
	 */
	private static final int LARGEST_EXPRESSION_OF_ANDED_ORS_TO_CONVERT = 6;

	Optional<SearchExpression> safelyConvertToDiscreteNormalForm(SearchExpression expression) {
		if (canSafelyConvert(expression)) {
			return Optional.of(convertToDiscreteNormalForm(expression));
		}
		return Optional.empty();
	}

	/**
	 * Every AND anywhere in the tree is checked against the limit. OR nodes only pass the check on
	 * to their children, and conditions always pass.
	 */
	private boolean canSafelyConvert(SearchExpression expression) {
		if (SearchExpressionPredicates.isAndExpression(expression)) {
			List<SearchExpression> expressions = ((LogicalExpression) expression).getExpressions();
			return getNumberOfOrExpressions(expressions) < LARGEST_EXPRESSION_OF_ANDED_ORS_TO_CONVERT
					&& expressions.stream().allMatch(
							subExpression -> canSafelyConvert(subExpression));
		} else if (SearchExpressionPredicates.isOrExpression(expression)) {
			return ((LogicalExpression) expression).getExpressions().stream()
					.allMatch(subExpression -> canSafelyConvert(subExpression));
		}
		return true;
	}

	private long getNumberOfOrExpressions(List<SearchExpression> expressions) {
		return expressions.stream().filter(SearchExpressionPredicates::isOrExpression).count();
	}

	/**
	 * Converts the supplied expression to disjunctive normal form, which means it will be
	 * an union (OR) of clauses made up of intersections (AND) of conditions. For expressions
	 * which contain ORs at the top-level or expressions which contain only ANDs, will be trivially
	 * true, as they are already in DNF. Formally these expressions contain 1 Clause within the disjunction.
	 *
	 * This code converts expressions which contain at least 1 OR within an AND, so effectively multiplies out the
	 * expression regardless of any undue complexity, so any such expressions should be tested against a particular
	 * connector to determine error handling before a search definition is created with the result of this conversion.
	 */
	private SearchExpression convertToDiscreteNormalForm(SearchExpression expression) {
		if (SearchExpressionPredicates.isAttributeCondition(expression)) {
			return expression;
		}
		LogicalExpression logicalExpression = (LogicalExpression) expression;
		// Nested OR results are spliced in so the result stays one flat OR: OR(a, AND(b, OR(c,
		// d))) becomes OR(a, AND(b, c), AND(b, d)).
		if (SearchExpressionPredicates.isOrExpression(logicalExpression)) {
			LogicalExpressionBuilder orBuilder = LogicalExpressionBuilder.or();
			logicalExpression.getExpressions().forEach(orExpression -> {
				SearchExpression convertedExpression = convertToDiscreteNormalForm(orExpression);
				if (SearchExpressionPredicates.isOrExpression(convertedExpression)) {
					((LogicalExpression) convertedExpression).getExpressions().forEach(
							clause -> orBuilder.add(clause));
				} else {
					orBuilder.add(convertedExpression);
				}
			});
			return orBuilder.create();
		}
		// An AND of conditions is already a single clause, so it is returned without an OR
		// wrapper, unlike the multiplied-out case below.
		if (SearchExpressionPredicates.isAndExpression(logicalExpression) && allAttributeConditions(logicalExpression)) {
			return logicalExpression;
		}

		List<SearchExpression> andedSearchExpressionsInDNF = logicalExpression.getExpressions().stream().map(
				andExpression -> convertToDiscreteNormalForm(andExpression)).collect(Collectors.toList());

		List<SearchExpression> expressions = convertConjugationToDiscreateNormal(andedSearchExpressionsInDNF);

		// The clauses are always wrapped in an OR, even when only one results: AND(a, AND(b, c))
		// becomes OR(AND(b, c, a)).
		LogicalExpressionBuilder orBuilder = LogicalExpressionBuilder.or();
		expressions.forEach(convertedExpression -> orBuilder.add(convertedExpression));

		return orBuilder.create();
	}

	private boolean allAttributeConditions(LogicalExpression logicalExpression) {
		return logicalExpression.getExpressions().stream().allMatch(
				SearchExpressionPredicates::isAttributeCondition);
	}

	/**
	 * The first child seeds the list unchanged, even when it is an OR. Each later child replaces
	 * the list with its product against it, so [OR(a, b), OR(c, d)] ends as AND(a, c), AND(b, c),
	 * AND(a, d), AND(b, d).
	 */
	private List<SearchExpression> convertConjugationToDiscreateNormal(
			List<SearchExpression> andedSearchExpressionsInDNF) {
		List<SearchExpression> accumulatedExpressions = Lists.newArrayList();
		for (SearchExpression searchExpression : andedSearchExpressionsInDNF) {
			if (accumulatedExpressions.isEmpty()) {
				accumulatedExpressions.add(searchExpression);
			} else {
				accumulatedExpressions = getNewAccumulatedExpressions(searchExpression, accumulatedExpressions);
			}
		}
		return accumulatedExpressions;
	}

	private List<SearchExpression> getNewAccumulatedExpressions(SearchExpression searchExpression,
			List<SearchExpression> accumulatedExpressions) {
		List<SearchExpression> newlyAccumulatedExpressions = new ArrayList<>();
		accumulatedExpressions.stream().forEach(
				accumulatedExpression -> collectPairs(accumulatedExpression, searchExpression,
						newlyAccumulatedExpressions));
		return newlyAccumulatedExpressions;
	}

	/**
	 * When the new child is an OR, it is distributed over the accumulated clause. Otherwise an
	 * accumulated OR, which can only be the unexpanded seed, is distributed over the new child.
	 * Two non-OR terms simply join into one AND.
	 */
	private void collectPairs(SearchExpression accumulatedExpression, SearchExpression searchExpression,
			List<SearchExpression> newlyAccumulatedExpressions) {
		if (SearchExpressionPredicates.isOrExpression(searchExpression)) {
			createAllDisjunctions(accumulatedExpression, searchExpression, newlyAccumulatedExpressions);
		} else if (SearchExpressionPredicates.isOrExpression(accumulatedExpression)) {
			createAllDisjunctions(searchExpression, accumulatedExpression, newlyAccumulatedExpressions);
		} else {
			newlyAccumulatedExpressions.add(createUnnestedAnds(searchExpression, accumulatedExpression));
		}
	}

	private void createAllDisjunctions(SearchExpression innerExpression, SearchExpression outerExpression,
			List<SearchExpression> newlyAccumulatedExpressions) {
		((LogicalExpression.OrExpression) outerExpression).getExpressions().stream().forEach(//
				searchExpressionOr -> addExpressionToAnd(newlyAccumulatedExpressions, innerExpression,
						searchExpressionOr));
	}

	/**
	 * An accumulated OR here is the seed, expanded term by term so that each of its terms is
	 * paired with the OR term being distributed.
	 */
	private void addExpressionToAnd(List<SearchExpression> newlyAccumulatedExpressions,
			SearchExpression expressionToAccumulate, SearchExpression searchExpressionOr) {
		if (SearchExpressionPredicates.isOrExpression(expressionToAccumulate)) {
			((LogicalExpression) expressionToAccumulate).getExpressions().stream()
					.forEach(innerExpression -> newlyAccumulatedExpressions.add(createUnnestedAnds(innerExpression,
							searchExpressionOr)));
		} else {
			newlyAccumulatedExpressions.add(createUnnestedAnds(expressionToAccumulate, searchExpressionOr));
		}
	}

	/**
	 * Nested ANDs from either side are flattened into one level, with expressionOne's terms first.
	 */
	private LogicalExpression createUnnestedAnds(SearchExpression expressionOne,
			SearchExpression expressionTwo) {
		LogicalExpressionBuilder builder = LogicalExpressionBuilder.and();
		createUnnestedAnd(builder, expressionOne);
		createUnnestedAnd(builder, expressionTwo);
		return builder.create();
	}

	/**
	 * Only AND nodes are opened; ORs and conditions are added as whole terms.
	 */
	private void createUnnestedAnd(LogicalExpressionBuilder builder, SearchExpression expression) {
		if (!SearchExpressionPredicates.isAndExpression(expression)) {
			builder.add(expression);
			return;
		}
		((LogicalExpression) expression).getExpressions().forEach(
				andExpression -> createUnnestedAnd(builder, andExpression));
	}
}
