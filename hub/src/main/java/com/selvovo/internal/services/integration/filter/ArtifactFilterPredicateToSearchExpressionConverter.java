/*
 * Converts a filter predicate tree into a query-language search expression, returning nothing when
 * no equivalent expression can be built. Conversion recurses from the root: And and Or nodes
 * convert their children and combine the results, and every other predicate becomes a leaf
 * condition. A leaf takes its operators from the operator provider and its field and values from
 * the transformation service, then swaps that field for the equivalent field the query builder
 * supports. Each step yields either an optional expression or a captured error, so Or nodes can
 * tell tolerated failures from unsupported children. Combining flattens same-kind children, drops
 * duplicates and unwraps a lone expression.
 */
package com.selvovo.internal.services.integration.filter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.integration.filter.AndArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.internal.services.integration.filter.ArtifactFilterPredicateToCollectionValueTransformationService.FieldValuesPair;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * {@link ArtifactFilterPredicate} to {@link SearchExpression} converter.
 *
 * @see ArtifactFilterPredicateToCollectionValueTransformationService
 * @see ArtifactFilterPredicateConditionOperatorProvider
 */
@Component
public class ArtifactFilterPredicateToSearchExpressionConverter {

	/**
	 * Gives the condition operators for a leaf predicate; an empty list makes that leaf
	 * unsupported.
	 */
	private final ArtifactFilterPredicateConditionOperatorProvider artifactFilterPredicateConditionOperatorProvider;
	private final ArtifactFilterPredicateToCollectionValueTransformationService artifactFilterPredicateToCollectionValueTransformationService;
	private final Logger logger;

	/**
	 * Bundles the inputs that are passed unchanged down the whole recursion; all five are
	 * required, and checkNotNull throws NullPointerException at construction if any is null.
	 */
	public static class FilterPredicateToSearchExpressionConverterContext {
		final ArtifactAndModelMapping mappingModel;
		final Artifact exemplarCollectionArtifact;
		final ArtifactService artifactService;
		final ArtifactModel model;
		final QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder;

		/**
		 * @param exemplarCollectionArtifact
		 *            artifact that matches the exemplar defined by mappingModel and that defines container type for
		 *            collection partition
		 */
		public FilterPredicateToSearchExpressionConverterContext(ArtifactAndModelMapping mappingModel,
				Artifact exemplarCollectionArtifact, ArtifactService artifactService, ArtifactModel model,
				QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder) {
			this.mappingModel = checkNotNull(mappingModel);
			this.exemplarCollectionArtifact = checkNotNull(exemplarCollectionArtifact);
			this.artifactService = checkNotNull(artifactService);
			this.model = checkNotNull(model);
			this.queryLanguageSearchDefinitionBuilder = checkNotNull(queryLanguageSearchDefinitionBuilder);
		}
	}

	/**
	 * Outcome of converting one predicate: an absent expression with no error means unsupported,
	 * and a present error means conversion threw. The factories never set both.
	 */
	private static class SearchExpressionConversionResult {
		final Optional<SearchExpression> expression;
		final Optional<Throwable> error;

		/**
		 * Shared instance for "unsupported, no error", returned by the leaf and Or paths.
		 */
		static final SearchExpressionConversionResult EMPTY = new SearchExpressionConversionResult(
				Optional.empty(), Optional.empty());

		private SearchExpressionConversionResult(Optional<SearchExpression> expression, Optional<Throwable> error) {
			this.expression = expression;
			this.error = error;
		}

		static SearchExpressionConversionResult fromExpression(Optional<SearchExpression> expression) {
			return new SearchExpressionConversionResult(expression, Optional.empty());
		}

		static SearchExpressionConversionResult fromError(Throwable t) {
			return new SearchExpressionConversionResult(Optional.empty(), Optional.of(t));
		}
	}

	/**
	 * Same idea for a field and values pair: the pair is absent with no error when the service
	 * yields none or the field has no supported search equivalent.
	 */
	private static class FieldAndValuesPairResult<T> {
		final Optional<FieldValuesPair<T>> pair;
		final Optional<Throwable> error;

		private FieldAndValuesPairResult(Optional<FieldValuesPair<T>> pair, Optional<Throwable> error) {
			this.pair = pair;
			this.error = error;
		}

		static <T> FieldAndValuesPairResult<T> fromPair(Optional<FieldValuesPair<T>> pair) {
			return new FieldAndValuesPairResult<>(pair, Optional.empty());
		}

		static <T> FieldAndValuesPairResult<T> fromError(Throwable t) {
			return new FieldAndValuesPairResult<>(Optional.empty(), Optional.of(t));
		}
	}


	/**
	 * Injection entry point, which supplies the class logger to the full constructor.
	 */
	@Inject
	ArtifactFilterPredicateToSearchExpressionConverter(
			ArtifactFilterPredicateConditionOperatorProvider artifactFilterPredicateConditionOperatorProvider,
			ArtifactFilterPredicateToCollectionValueTransformationService artifactFilterPredicateToCollectionValueTransformationService) {
		this(artifactFilterPredicateConditionOperatorProvider,
				artifactFilterPredicateToCollectionValueTransformationService,
				LoggerFactory.getLogger(ArtifactFilterPredicateToSearchExpressionConverter.class));
	}

	ArtifactFilterPredicateToSearchExpressionConverter(
			ArtifactFilterPredicateConditionOperatorProvider artifactFilterPredicateConditionOperatorProvider,
			ArtifactFilterPredicateToCollectionValueTransformationService artifactFilterPredicateToCollectionValueTransformationService,
			Logger logger) {
		this.artifactFilterPredicateConditionOperatorProvider = checkNotNull(artifactFilterPredicateConditionOperatorProvider);
		this.artifactFilterPredicateToCollectionValueTransformationService = checkNotNull(
				artifactFilterPredicateToCollectionValueTransformationService);
		this.logger = checkNotNull(logger);
	}

	/**
	 * Return equivalent {@link SearchExpression} for the {@link ArtifactFilterPredicate}, or {@link Optional#empty()}
	 * if no equivalent expression could be produced.
	 */
	public Optional<SearchExpression> toSearchExpression(ArtifactFilterPredicate predicate,
			FilterPredicateToSearchExpressionConverterContext context) {
		// Only the expression is exposed; any error recorded during recursion is dropped here.
		return toSearchExpressionRecursively(predicate, context).expression;
	}

	/**
	 * And and Or are tested before the leaf path, so any other predicate type, whatever it is, is
	 * treated as a single condition.
	 */
	private SearchExpressionConversionResult toSearchExpressionRecursively(ArtifactFilterPredicate predicate,
			FilterPredicateToSearchExpressionConverterContext context) {
		if (predicate instanceof AndArtifactFilterPredicate) {
			return createAndLogicalExpression(((AndArtifactFilterPredicate) predicate).getPredicates(), context);
		}
		if (predicate instanceof OrArtifactFilterPredicate) {
			return createOrLogicalExpression(((OrArtifactFilterPredicate) predicate).getPredicates(), context);
		}
		return createConditionSearchExpression(predicate, context);
	}

	/**
	 * Children that fail or are unsupported are simply dropped, which can only widen an And.
	 * Example: And(A, B) with B unsupported gives just A; if every child drops, the result is
	 * empty. The result never carries an error.
	 */
	private SearchExpressionConversionResult createAndLogicalExpression(List<ArtifactFilterPredicate> childPredicates,
			FilterPredicateToSearchExpressionConverterContext context) throws ValidationException {
		List<SearchExpressionConversionResult> conversionResultChildExpressions = toSearchExpression(childPredicates,
				context);
		List<SearchExpression> childExpressions = searchExpressionConversionResultsToSearchExpressions(
				conversionResultChildExpressions);
		return SearchExpressionConversionResult.fromExpression(combineToSingleExpression(childExpressions,
				LogicalExpressionBuilder.and(), LogicalExpression.AndExpression.class));
	}

	/**
	 * Dropping an Or child would narrow the query, so every child must convert. The exception is a
	 * child whose error has an OptionNotFoundException cause. Example: with three children, one
	 * failing with that cause, 2 == 3 - 1 and an Or of two is built. If instead one child is
	 * merely unsupported, 2 != 3 - 0 and EMPTY is returned.
	 */
	private SearchExpressionConversionResult createOrLogicalExpression(List<ArtifactFilterPredicate> childPredicates,
			FilterPredicateToSearchExpressionConverterContext context) throws ValidationException {
		List<SearchExpressionConversionResult> expressionsResult = toSearchExpression(childPredicates, context);
		List<SearchExpression> expressions = searchExpressionConversionResultsToSearchExpressions(expressionsResult);
		long optionNotFoundErrors = countNumberOfOptionNotFoundErrors(expressionsResult);
		if (expressions.size() != childPredicates.size() - optionNotFoundErrors) {
			logger.debug("Only {} filter predicate(s) out of total Predicates of {} have "
					+ "converted to search expression.", expressions.size(), childPredicates.size());
			return SearchExpressionConversionResult.EMPTY;
		}
		return SearchExpressionConversionResult.fromExpression(combineToSingleExpressionWithOr(expressions));
	}

	private List<SearchExpression> searchExpressionConversionResultsToSearchExpressions(
			List<SearchExpressionConversionResult> conversionResultChildExpressions) {
		return conversionResultChildExpressions.stream()
				.filter(r -> r.expression.isPresent())
				.map(r -> r.expression.get())
				.collect(Collectors.toList());
	}

	/**
	 * Only the cause of each error is checked, so an error that is itself an
	 * OptionNotFoundException is not counted.
	 */
	private long countNumberOfOptionNotFoundErrors(List<SearchExpressionConversionResult> results) {
		return results.stream()
				.filter(r -> r.error.isPresent())
				.filter(r -> r.error.get().getCause() instanceof OptionNotFoundException)
				.count();
	}

	/**
	 * The field and values are fetched even when no operators exist. This lets a field conversion
	 * error still propagate, so a parent Or can count it. A RuntimeException thrown while building
	 * is captured as an error rather than rethrown.
	 */
	private <T> SearchExpressionConversionResult createConditionSearchExpression(ArtifactFilterPredicate predicate,
			FilterPredicateToSearchExpressionConverterContext context) {
		List<ConditionOperator> conditionOperators = artifactFilterPredicateConditionOperatorProvider
				.getConditionOperators(predicate);
		FieldAndValuesPairResult<T> fieldValuesPairResult = getFieldAndValues(predicate, context);
		if (conditionOperators.isEmpty() || !fieldValuesPairResult.pair.isPresent()) {
			logger.debug("Condition expression of repository: {} is converted but not "
					+ "supported by query language search.",
					context.artifactService.getRepository().getLabel());
			if (fieldValuesPairResult.error.isPresent()) {
				return SearchExpressionConversionResult.fromError(fieldValuesPairResult.error.get());
			}
			return SearchExpressionConversionResult.EMPTY;
		}
		try {
			return SearchExpressionConversionResult.fromExpression(
					createConditionSearchExpression(conditionOperators, fieldValuesPairResult.pair.get()));
		} catch (RuntimeException e) {
			logger.debug(MessageFormat.format(
					"Could not create search expression. Predicate: {0}, Operators: {1}, Field: {2}, Values: {3}",
					predicate, conditionOperators, fieldValuesPairResult.pair.get().getField(),
					fieldValuesPairResult.pair.get().getValues()), e);
			return SearchExpressionConversionResult.fromError(e);
		}
	}

	/**
	 * A ValidationException from the service is captured as an error. Because
	 * resolveFieldToExactSearchField can return null, Optional.map turns that case into an absent
	 * pair without an error.
	 */
	private <T> FieldAndValuesPairResult<T> getFieldAndValues(ArtifactFilterPredicate predicate,
			FilterPredicateToSearchExpressionConverterContext context) {
		try {
			return FieldAndValuesPairResult.fromPair(artifactFilterPredicateToCollectionValueTransformationService
					.<T> convertToCollectionFieldAndValues(predicate, context.mappingModel,
							context.exemplarCollectionArtifact, context.artifactService, context.model)
					.map(pair -> resolveFieldToExactSearchField(context, pair)));
		} catch (ValidationException e) {
			logger.debug(
					"An error was encountered when converting filter predicate to a search "
							+ "expression. Filter predicate will not be included in the query "
							+ "language search. Predicate: {}. Exception: {}.",
					predicate, e);
			return FieldAndValuesPairResult.fromError(e);
		}
	}

	/**
	 * The predicate's field is replaced by the builder's supported field judged equivalent to it,
	 * and the values are kept. The method returns null when there is no such field.
	 */
	@Nullable
	private <T> FieldValuesPair<T> resolveFieldToExactSearchField(
			FilterPredicateToSearchExpressionConverterContext context, FieldValuesPair<T> pair) {
		List<Field<?>> searchFields = context.queryLanguageSearchDefinitionBuilder.getCapabilities()
				.getSupportedFields();
		// Tasktop fields are not necessarily compatible between each other even if they logically represent
		// the same item, so if this list does not contain the field, it will be skipped in the query.
		@SuppressWarnings({ "unchecked" })
		final Field<T> searchField = FieldIterable.from(searchFields).equivalent(pair.getField()).toField();
		if (searchField == null) {
			return null;
		}
		return new FieldValuesPair<>(searchField, pair.getValues());
	}

	/**
	 * On a multi-value field, CONTAINS is removed from the general operators. Each value, itself a
	 * list, becomes an And of one CONTAINS condition per element, and all pieces are Or-ed.
	 * Example: values [[a, b], [c]] with [CONTAINS] give (f contains a And f contains b) Or (f
	 * contains c). If CONTAINS was the only operator, the remaining list is empty and adds
	 * nothing.
	 */
	private <T, V> Optional<SearchExpression> createConditionSearchExpression(
			List<ConditionOperator> conditionOperators, FieldValuesPair<T> fieldValuesPair) {
		List<ConditionOperator> operatorsToApply = conditionOperators;
		ImmutableList.Builder<SearchExpression> expressions = ImmutableList.builder();
		if (fieldValuesPair.getField().isMultiValue()
				&& conditionOperators.stream().anyMatch(ConditionOperator.CONTAINS::equals)) {
			operatorsToApply = operatorsToApply.stream()
					.filter(Predicates.not(ConditionOperator.CONTAINS::equals))
					.collect(Collectors.toList());
			@SuppressWarnings("unchecked")
			FieldValuesPair<List<V>> multiValueFieldValuesPair = (FieldValuesPair<List<V>>) fieldValuesPair;
			expressions.addAll(createMultiValueFieldContainsExpressions(multiValueFieldValuesPair.getField(),
					multiValueFieldValuesPair.getValues()));
		}
		expressions.addAll(createSearchExpressions(operatorsToApply, fieldValuesPair));
		return combineToSingleExpressionWithOr(expressions.build());
	}

	/**
	 * Builds one expression per value. With no values, a single expression with a null value is
	 * built, which EQUALS and NOT_EQUALS turn into isEmpty and isNotEmpty.
	 */
	private <T> List<SearchExpression> createSearchExpressions(List<ConditionOperator> conditionOperators,
			FieldValuesPair<T> fieldValuesPair) {
		if (conditionOperators.isEmpty()) {
			return ImmutableList.of();
		}
		if (fieldValuesPair.getValues().isEmpty()) {
			return ImmutableList
					.of(createSearchExpression(fieldValuesPair.getField(), null, conditionOperators));
		}
		return fieldValuesPair.getValues().stream()
				.map(value -> createSearchExpression(fieldValuesPair.getField(), value, conditionOperators))
				.collect(Collectors.toList());
	}

	/**
	 * Each element is wrapped in a one-element list so that CONTAINS is tested against the
	 * list-typed field.
	 */
	private <T> List<SearchExpression> createMultiValueFieldContainsExpressions(Field<List<T>> field,
			List<List<T>> values) {
		return values.stream().map(valuesToUseInExpression -> {
			List<AttributeCondition> conditions = valuesToUseInExpression.stream().map(
					value -> createAttributeCondition(field, ImmutableList.of(value), ConditionOperator.CONTAINS))
					.collect(Collectors.toList());
			LogicalExpressionBuilder builder = LogicalExpressionBuilder.and();
			conditions.forEach(builder::add);
			return builder.create();
		}).collect(Collectors.toList());
	}

	/**
	 * Used for Or nodes, leaf operator alternatives and multi-value pieces.
	 */
	private Optional<SearchExpression> combineToSingleExpressionWithOr(List<SearchExpression> expressions) {
		return combineToSingleExpression(expressions, LogicalExpressionBuilder.or(),
				LogicalExpression.OrExpression.class);
	}

	/**
	 * Returns the lone expression unwrapped when one remains, a new logical expression when
	 * several remain, and empty when none do. Example with OrExpression: [Or(a, b), c, a] flattens
	 * to [a, b, c, a], dedups to [a, b, c] and yields Or(a, b, c).
	 */
	private Optional<SearchExpression> combineToSingleExpression(List<SearchExpression> expressions,
			LogicalExpressionBuilder logicalSearchExpressionBuilder,
			Class<? extends LogicalExpression> logicalExpressionClass) {
		List<SearchExpression> preprocessedExpressions = preprocessSearchExpressions(expressions,
				logicalExpressionClass);
		if (preprocessedExpressions.size() == 1) {
			return Optional.of(Iterables.getOnlyElement(preprocessedExpressions));
		} else if (!preprocessedExpressions.isEmpty()) {
			preprocessedExpressions.forEach(logicalSearchExpressionBuilder::add);
			return Optional.of(logicalSearchExpressionBuilder.create());
		} else {
			return Optional.empty();
		}
	}

	private List<SearchExpression> preprocessSearchExpressions(List<SearchExpression> expressions,
			Class<? extends LogicalExpression> logicalExpressionClass) {
		List<SearchExpression> preprocessed = pullSubexpressionsWithSameLogicalOperatorIntoParent(expressions,
				logicalExpressionClass);
		return collapseEquivalentExpressions(preprocessed);
	}

	/**
	 * Deduplication relies on SearchExpression equality and keeps the first occurrence of each, in
	 * order.
	 */
	private List<SearchExpression> collapseEquivalentExpressions(List<SearchExpression> expressions) {
		return expressions.stream().distinct().collect(Collectors.toList());
	}

	/**
	 * Children are lifted only one level. Deeper same-kind nesting inside a lifted expression is
	 * left as it is.
	 */
	private List<SearchExpression> pullSubexpressionsWithSameLogicalOperatorIntoParent(List<SearchExpression> expressions,
			Class<? extends LogicalExpression> logicalExpressionClass) {
		ImmutableList.Builder<SearchExpression> combinedExpressions = ImmutableList.builder();
		for (SearchExpression expression : expressions) {
			// Use exact class match.
			if (logicalExpressionClass.equals(expression.getClass())) {
				combinedExpressions.addAll(((LogicalExpression) expression).getExpressions());
			} else {
				combinedExpressions.add(expression);
			}
		}
		return combinedExpressions.build();
	}

	/**
	 * Each child is converted independently and in order. A failure in one child is recorded in
	 * its result and does not stop the others.
	 */
	private List<SearchExpressionConversionResult> toSearchExpression(List<ArtifactFilterPredicate> childPredicates,
			FilterPredicateToSearchExpressionConverterContext context) throws ValidationException {
		return childPredicates.stream()
				.map(childPredicate -> toSearchExpressionRecursively(childPredicate, context))
				.collect(Collectors.toList());
	}

	/**
	 * Callers must pass at least one operator, or checkState throws IllegalStateException. Several
	 * operators on one value give an Or, so [A, B] on v yields Or(f A v, f B v).
	 */
	private <S> SearchExpression createSearchExpression(Field<S> field, @Nullable S value,
			List<ConditionOperator> conditionOperators) {
		Preconditions.checkState(!conditionOperators.isEmpty());
		if (conditionOperators.size() == 1) {
			return createAttributeCondition(field, value, Iterables.getOnlyElement(conditionOperators));
		}
		List<AttributeCondition> conditions = conditionOperators.stream()
				.map(operator -> createAttributeCondition(field, value, operator))
				.collect(Collectors.toList());
		LogicalExpressionBuilder builder = LogicalExpressionBuilder.or();
		conditions.forEach(builder::add);
		return builder.create();
	}

	/**
	 * Because && binds tighter than ||, EMPTY always yields isEmpty, but EQUALS does so only for a
	 * null value. The same holds for NOT_EMPTY and NOT_EQUALS with isNotEmpty.
	 */
	private <S> AttributeCondition createAttributeCondition(Field<S> field, @Nullable S value,
			ConditionOperator operator) {
		if (operator == ConditionOperator.EMPTY || operator == ConditionOperator.EQUALS && value == null) {
			return AttributeCondition.where(field).isEmpty();
		} else if (operator == ConditionOperator.NOT_EMPTY || operator == ConditionOperator.NOT_EQUALS && value == null) {
			return AttributeCondition.where(field).isNotEmpty();
		}
		return AttributeCondition.where(field).is(operator, value);
	}
}
