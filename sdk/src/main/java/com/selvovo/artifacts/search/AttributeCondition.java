package com.selvovo.artifacts.search;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A leaf of a search expression: the value of a field compared with an operator, e.g.
 * {@code AttributeCondition.where(summary).contains("crash")}.
 */
public final class AttributeCondition implements SearchExpression {

	/**
	 * Starts a condition on the given field.
	 */
	public static <T> Builder<T> where(Field<T> field) {
		return new Builder<>(field);
	}

	public static final class Builder<T> {

		private final Field<T> field;

		private Builder(Field<T> field) {
			// The only place the field is null-checked; the private constructor relies on every
			// condition coming through a Builder.
			this.field = Preconditions.checkNotNull(field, "Must provide a field");
		}

		public AttributeCondition is(ConditionOperator operator, @Nullable T value) {
			return new AttributeCondition(field, operator, value);
		}

		public AttributeCondition isEqualTo(T value) {
			return is(ConditionOperator.EQUALS, value);
		}

		/**
		 * Takes Object rather than T: for text or a multi-value field, the operand need not have
		 * the field's own type.
		 */
		public AttributeCondition contains(Object value) {
			return new AttributeCondition(field, ConditionOperator.CONTAINS, value);
		}

		public AttributeCondition isEmpty() {
			return is(ConditionOperator.EMPTY, null);
		}

		public AttributeCondition isNotEmpty() {
			return is(ConditionOperator.NOT_EMPTY, null);
		}
	}

	private final Field<?> field;

	private final ConditionOperator operator;

	private final @Nullable Object value;

	private AttributeCondition(Field<?> field, ConditionOperator operator, @Nullable Object value) {
		this.field = field;
		this.operator = Preconditions.checkNotNull(operator, "Must provide an operator");
		this.value = value;
	}

	public Field<?> getField() {
		return field;
	}

	public ConditionOperator getOperator() {
		return operator;
	}

	/**
	 * The value to compare with; null for {@link ConditionOperator#EMPTY} and
	 * {@link ConditionOperator#NOT_EMPTY}.
	 */
	public @Nullable Object getValue() {
		return value;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AttributeCondition)) {
			return false;
		}
		AttributeCondition other = (AttributeCondition) obj;
		// Objects.equals lets conditions with null values be equal, such as two isEmpty()
		// conditions on one field.
		return field.equals(other.field) && operator == other.operator && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(field, operator, value);
	}

	@Override
	public String toString() {
		// Logs the field by logIdentity() rather than by its own toString.
		return MoreObjects.toStringHelper(AttributeCondition.class).add("field", field.logIdentity())
				.add("operator", operator).add("value", value).toString();
	}
}
