/*
 * Chooses a query builder from the Java type of a condition's field and passes the repository
 * state given at construction to that builder. Only the condition's field is used for the choice.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

class IntegrityLogicalExpressionQueryCreatorFactory {
	private final RepositoryState repositoryState;

	public IntegrityLogicalExpressionQueryCreatorFactory(RepositoryState repositoryState) {
		this.repositoryState = repositoryState;
	}

	IntegrityLogicalExpressionQueryCreator getQueryCreator(AttributeCondition attributeCondition) {

		Field<?> field = attributeCondition.getField();
		return getQueryCreatorByTypes(field);
	}

	@VisibleForTesting
	IntegrityLogicalExpressionQueryCreator getQueryCreatorByTypes(Field<?> field) {
		// Types are compared by exact class equality. A subclass of a listed type does not match.
		Class<?> fieldType = field.getType();
		Class<?> componentType = field.getComponentType();
		IntegrityLogicalExpressionQueryCreator returnValue;
		// Long and Double both go to the number builder, which is given the exact class.
		if (Objects.equals(Long.class, fieldType)) {
			returnValue = new IntegrityNumberQueryBuilder(fieldType, repositoryState);
		} else if (Objects.equals(Double.class, fieldType)) {
			returnValue = new IntegrityNumberQueryBuilder(fieldType, repositoryState);
		} else if (Objects.equals(RichText.class, fieldType)) {
			returnValue = new IntegrityRichTextQueryBuilder(repositoryState);
		} else if (Objects.equals(Boolean.class, fieldType)) {
			returnValue = new IntegrityBooleanQueryBuilder(repositoryState);
		} else if (Objects.equals(ValueWithLabel.class, fieldType)) {
			// The second argument is true for a single ValueWithLabel and false for a List of
			// them. The person-handle branches follow the same pattern.
			returnValue = new IntegrityValueWithLabelQueryBuilder(repositoryState, true);
		} else if (Objects.equals(List.class, fieldType) && Objects.equals(ValueWithLabel.class, componentType)) {
			returnValue = new IntegrityValueWithLabelQueryBuilder(repositoryState, false);
		} else if (Objects.equals(PersonHandle.class, fieldType)) {
			returnValue = new IntegrityPersonHandleQueryBuilder(repositoryState, true);
		} else if (Objects.equals(List.class, fieldType) && Objects.equals(PersonHandle.class, componentType)) {
			returnValue = new IntegrityPersonHandleQueryBuilder(repositoryState, false);
		} else {
			// Any other field type ends here, for example a String or Date field.
			throw new ConnectorException(MessageFormat.format("Unsupported field type for querying: {0}", fieldType));
		}
		return returnValue;
	}
}
