/*
 * Builds the shared pieces of the query language: field keys of the form field[name], quoted and
 * escaped string values, equality filters on type, project and ID, emptiness tests and
 * conjunctions. The names of the type, project and ID fields are resolved against the repository
 * state given at construction. Each fragment is wrapped in parentheses, so conjunctionOf and
 * typeFilter can join fragments without adding extra grouping.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class IntegrityCommonQueryBuilder {

	private final RepositoryState repositoryState;

	public IntegrityCommonQueryBuilder(RepositoryState repositoryState) {
		this.repositoryState = repositoryState;
	}

	public String conjunctionOf(String filter1, String filter2) {
		String msg = "A predicate must be specified";
		Preconditions.checkArgument(!Strings.isNullOrEmpty(filter1), MessageFormat.format(msg, filter1));
		Preconditions.checkArgument(!Strings.isNullOrEmpty(filter2), MessageFormat.format(msg, filter2));

		// No spaces are placed around "and". The operands' own parentheses separate it: (A) and
		// (B) give ((A)and(B)).
		return MessageFormat.format("({0}and{1})", filter1, filter2);
	}

	public String typeFilter(ValueWithLabel type) {
		return createFieldEqualsStringValueFilter(getTypeFieldName(), type.getId());
	}

	public String typeFilter(List<String> types) {
		// Null entries are dropped, and each type becomes an equality filter. For ["a","b"] the
		// result is ((field[T] = "a") or (field[T] = "b")). An empty list, or one with only nulls,
		// yields "()".
		return types.stream().filter(Objects::nonNull)
				.map(type -> createFieldEqualsStringValueFilter(getTypeFieldName(), type))
				.collect(Collectors.joining(" or ", "(", ")"));
	}

	public String projectFilter(ValueWithLabel project) {
		return createFieldEqualsStringValueFilter(IntegrityLocalizedFieldNames.project(repositoryState),
				project.getId());
	}

	public String idFilter(String id) {
		return createFieldEqualsStringValueFilter(IntegrityLocalizedFieldNames.id(repositoryState), id);
	}

	private String createFieldEqualsStringValueFilter(String localizedFieldName, String value) {
		String fieldKey = createFieldKey(localizedFieldName);
		String fieldValue = createEscapedStringFieldValue(value);
		// Equality filters put spaces around "=", unlike createEscapedStringValueQuery, which
		// inserts the operator text as given.
		return MessageFormat.format("({0} = {1})", fieldKey, fieldValue);
	}

	String createCommonQueryFilter(AttributeCondition attributeCondition, String localizedFieldName,
			ConditionOperator operator, String repositoryOperatorText) {
		String fieldKey = createFieldKey(localizedFieldName);

		String returnValue;
		switch (operator) {
		case EMPTY:
		case NOT_EMPTY:
			// Emptiness operators carry no value, so the operator text is appended directly to the
			// key.
			returnValue = MessageFormat.format("({0}{1})", fieldKey, repositoryOperatorText);
			break;
		default:
			// Every other operator needs a value. It is turned into text with toString, and a null
			// value throws NullPointerException here.
			String value = attributeCondition.getValue().toString();
			returnValue = createEscapedStringValueQuery(repositoryOperatorText, fieldKey, value);
			break;
		}
		return returnValue;

	}

	String createQueryForEmptinessOperators(String localizedFieldName, ConditionOperator operator,
			String repositoryOperator) {
		String fieldKey = createFieldKey(localizedFieldName);

		switch (operator) {
		case EMPTY:
		case NOT_EMPTY:
			// Produces the same shape as the emptiness branch of createCommonQueryFilter. Any
			// other operator is rejected.
			String returnValue = MessageFormat.format("({0}{1})", fieldKey, repositoryOperator);
			return returnValue;
		default:
			throw new ConnectorException(MessageFormat.format("Unsupported operator: {0}", operator));
		}
	}

	String createEscapedStringValueQuery(String repositoryOperator, String fieldKey, String value) {
		String fieldValue = createEscapedStringFieldValue(value);
		return MessageFormat.format("({0}{1}{2})", fieldKey, repositoryOperator, fieldValue);
	}

	String createFieldKey(String localizedFieldName) {
		return MessageFormat.format("field[{0}]", localizedFieldName);
	}

	String createEscapedStringFieldValue(String value) {
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled again: a"b\ becomes a\"b\\. A null value is formatted by MessageFormat as the
		// text "null", giving "null" in quotes.
		String escapedValue = value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
		return MessageFormat.format("\"{0}\"", escapedValue);
	}

	private String getTypeFieldName() {
		return IntegrityLocalizedFieldNames.type(repositoryState);
	}

	@VisibleForTesting
	Date getDateFromCondition(AttributeCondition attributeCondition) {
		Object dateObject = attributeCondition.getValue();
		// A null value fails the instanceof test and then throws NullPointerException at getClass
		// while the message is being built.
		if (dateObject instanceof Date) {
			return (Date) dateObject;
		}

		throw new ConnectorException(MessageFormat.format("Value used for date querying is not a date: {0}", dateObject
				.getClass().getSimpleName()));
	}

}
