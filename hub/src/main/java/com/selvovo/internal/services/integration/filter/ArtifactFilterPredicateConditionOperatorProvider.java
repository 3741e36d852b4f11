/*
 * Translates a filter predicate's operator into the ConditionOperator values that express it, so
 * callers can tell which search conditions a predicate needs. getConditionOperators finds the
 * predicate's concrete type by instanceof and hands its operator to the matching private
 * toConditionOperator overload, which returns an immutable list. Inclusive comparisons expand to
 * two operators. Any predicate type or operator without a mapping yields an empty list after a
 * debug log line. The logger, set once at construction, is the only state.
 */
package com.selvovo.internal.services.integration.filter;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.BooleanFilterPredicate;
import com.selvovo.hub.integration.filter.DateFilterPredicate;
import com.selvovo.hub.integration.filter.DoubleFilterPredicate;
import com.selvovo.hub.integration.filter.DurationFilterPredicate;
import com.selvovo.hub.integration.filter.LongFilterPredicate;
import com.selvovo.hub.integration.filter.MultiValueWithLabelFilterPredicate;
import com.selvovo.hub.integration.filter.NumberFilterPredicate;
import com.selvovo.hub.integration.filter.StringFilterPredicate;
import com.selvovo.hub.integration.filter.ValueWithLabelFilterPredicate;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class ArtifactFilterPredicateConditionOperatorProvider {

    /**
     * Used only for debug messages about unsupported predicates and operators.
     */
    private final Logger logger;

    /**
     * Constructor used by injection; it binds a logger named after this class and delegates to the
     * logger-taking constructor.
     */
    @Inject
    ArtifactFilterPredicateConditionOperatorProvider() {
        this(LoggerFactory.getLogger(ArtifactFilterPredicateConditionOperatorProvider.class));
    }

    /**
     * Accepts any logger, so debug output can be captured or redirected; the reference is stored
     * without a null check.
     */
    ArtifactFilterPredicateConditionOperatorProvider(Logger logger) {
        this.logger = logger;
    }

    /**
     * The type checks run in order and the first match wins, so a predicate that is an instance of
     * two listed types takes the earlier branch. A null predicate fails every instanceof test and
     * reaches the else branch, where getClass throws NullPointerException.
     */
    List<ConditionOperator> getConditionOperators(ArtifactFilterPredicate predicate) {
        if (predicate instanceof BooleanFilterPredicate) {
            return toConditionOperator(((BooleanFilterPredicate) predicate).getOperator());
        } else if (predicate instanceof DateFilterPredicate) {
            return toConditionOperator(((DateFilterPredicate) predicate).getOperator());
        } else if (predicate instanceof DurationFilterPredicate) {
            return toConditionOperator(((DurationFilterPredicate) predicate).getOperator());
        } else if (predicate instanceof MultiValueWithLabelFilterPredicate) {
            return toConditionOperator(((MultiValueWithLabelFilterPredicate) predicate).getOperator());
        } else if (predicate instanceof StringFilterPredicate) {
            return toConditionOperator(((StringFilterPredicate) predicate).getOperator());
        } else if (predicate instanceof ValueWithLabelFilterPredicate) {
            return toConditionOperator(((ValueWithLabelFilterPredicate) predicate).getOperator());
        } else if (predicate instanceof DoubleFilterPredicate) {
            // DoubleFilterPredicate and LongFilterPredicate have no overload of their own; their
            // operators go to the NumberFilterPredicate.Operator overload, the only one that
            // accepts them.
            return toConditionOperator(((DoubleFilterPredicate) predicate).getOperator());
        } else if (predicate instanceof LongFilterPredicate) {
            return toConditionOperator(((LongFilterPredicate) predicate).getOperator());
        } else {
            // The empty list tells the caller that no condition operator applies to this predicate
            // type.
            logger.debug("Predicate: {} is not supported to be a condition operator.", predicate.getClass().getSimpleName());
            return ImmutableList.of();
        }
    }

    /**
     * IS_TRUE and IS_FALSE both become EQUALS because the operator alone carries the boolean; the
     * other service derives true or false from the same operator in getBooleanFilterValue. A null
     * operator makes the switch throw NullPointerException, and unlisted constants fall to the
     * default, which returns an empty list.
     */
    private List<ConditionOperator> toConditionOperator(BooleanFilterPredicate.Operator operator) {
        switch (operator) {
        case IS_TRUE:
        case IS_FALSE:
            return ImmutableList.of(ConditionOperator.EQUALS);
        case IS_EMPTY:
            return ImmutableList.of(ConditionOperator.EMPTY);
        default:
            logUnsupportedOperator(BooleanFilterPredicate.class.getSimpleName(), operator.name());
            return ImmutableList.of();
        }
    }

    /**
     * Inclusive bounds expand into two operators: EQUAL_OR_AFTER gives [GREATER_THAN, EQUALS],
     * which together mean on or after. Strict AFTER and BEFORE give one operator each.
     */
    private List<ConditionOperator> toConditionOperator(DateFilterPredicate.Operator operator) {
        switch (operator) {
        case EQUAL_OR_AFTER:
            return ImmutableList.of(ConditionOperator.GREATER_THAN, ConditionOperator.EQUALS);
        case EQUAL_OR_BEFORE:
            return ImmutableList.of(ConditionOperator.LESS_THAN, ConditionOperator.EQUALS);
        case AFTER:
            return ImmutableList.of(ConditionOperator.GREATER_THAN);
        case BEFORE:
            return ImmutableList.of(ConditionOperator.LESS_THAN);
        case IS_EMPTY:
            return ImmutableList.of(ConditionOperator.EMPTY);
        case IS_NOT_EMPTY:
            return ImmutableList.of(ConditionOperator.NOT_EMPTY);
        default:
            logUnsupportedOperator(DateFilterPredicate.class.getSimpleName(), operator.name());
            return ImmutableList.of();
        }
    }

    /**
     * Works like the date mapping: GREATER_THAN_OR_EQUAL gives [GREATER_THAN, EQUALS] and
     * LESS_THAN_OR_EQUAL gives [LESS_THAN, EQUALS]. Every other listed constant maps one to one.
     */
    private List<ConditionOperator> toConditionOperator(NumberFilterPredicate.Operator operator) {
        switch (operator) {
        case GREATER_THAN_OR_EQUAL:
            return ImmutableList.of(ConditionOperator.GREATER_THAN, ConditionOperator.EQUALS);
        case LESS_THAN_OR_EQUAL:
            return ImmutableList.of(ConditionOperator.LESS_THAN, ConditionOperator.EQUALS);
        case EQUALS:
            return ImmutableList.of(ConditionOperator.EQUALS);
        case GREATER_THAN:
            return ImmutableList.of(ConditionOperator.GREATER_THAN);
        case LESS_THAN:
            return ImmutableList.of(ConditionOperator.LESS_THAN);
        case IS_EMPTY:
            return ImmutableList.of(ConditionOperator.EMPTY);
        case IS_NOT_EMPTY:
            return ImmutableList.of(ConditionOperator.NOT_EMPTY);
        case NOT_EQUALS:
            return ImmutableList.of(ConditionOperator.NOT_EQUALS);
        default:
            logUnsupportedOperator(NumberFilterPredicate.class.getSimpleName(), operator.name());
            return ImmutableList.of();
        }
    }

    private List<ConditionOperator> toConditionOperator(DurationFilterPredicate.Operator operator) {
        switch (operator) {
        case EQUALS:
            return ImmutableList.of(ConditionOperator.EQUALS);
        case NOT_EQUALS:
            return ImmutableList.of(ConditionOperator.NOT_EQUALS);
        case GREATER_THAN:
            return ImmutableList.of(ConditionOperator.GREATER_THAN);
        case LESS_THAN:
            return ImmutableList.of(ConditionOperator.LESS_THAN);
        case IS_EMPTY:
            return ImmutableList.of(ConditionOperator.EMPTY);
        case IS_NOT_EMPTY:
            return ImmutableList.of(ConditionOperator.NOT_EMPTY);
        default:
            logUnsupportedOperator(DurationFilterPredicate.class.getSimpleName(), operator.name());
            return ImmutableList.of();
        }
    }

    /**
     * Only CONTAINS and the two emptiness checks map here; any other operator of this type gives
     * an empty list.
     */
    private List<ConditionOperator> toConditionOperator(MultiValueWithLabelFilterPredicate.Operator operator) {
        switch (operator) {
        case CONTAINS:
            return ImmutableList.of(ConditionOperator.CONTAINS);
        case IS_EMPTY:
            return ImmutableList.of(ConditionOperator.EMPTY);
        case IS_NOT_EMPTY:
            return ImmutableList.of(ConditionOperator.NOT_EMPTY);
        default:
            logUnsupportedOperator(MultiValueWithLabelFilterPredicate.class.getSimpleName(), operator.name());
            return ImmutableList.of();
        }
    }

    /**
     * Only the emptiness checks become condition operators for strings; any string operator that
     * compares values falls to the default and returns an empty list.
     */
    private List<ConditionOperator> toConditionOperator(StringFilterPredicate.Operator operator) {
        switch (operator) {
        case IS_EMPTY:
            return ImmutableList.of(ConditionOperator.EMPTY);
        case IS_NOT_EMPTY:
            return ImmutableList.of(ConditionOperator.NOT_EMPTY);
        default:
            logUnsupportedOperator(StringFilterPredicate.class.getSimpleName(), operator.name());
            return ImmutableList.of();
        }
    }

    private List<ConditionOperator> toConditionOperator(ValueWithLabelFilterPredicate.Operator operator) {
        switch (operator) {
        case EQUALS:
            return ImmutableList.of(ConditionOperator.EQUALS);
        case NOT_EQUALS:
            return ImmutableList.of(ConditionOperator.NOT_EQUALS);
        case IS_EMPTY:
            return ImmutableList.of(ConditionOperator.EMPTY);
        case IS_NOT_EMPTY:
            return ImmutableList.of(ConditionOperator.NOT_EMPTY);
        default:
            logUnsupportedOperator(ValueWithLabelFilterPredicate.class.getSimpleName(), operator.name());
            return ImmutableList.of();
        }
    }

    /**
     * Takes both names as strings so that every overload can report its own predicate type and
     * constant through one message.
     */
    private void logUnsupportedOperator(String predicateClass, String operator) {
        logger.debug("{} operator: {} is not supported condition operator.", predicateClass, operator);
    }

}
