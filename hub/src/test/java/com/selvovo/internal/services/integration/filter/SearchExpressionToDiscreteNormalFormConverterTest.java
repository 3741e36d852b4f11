package com.selvovo.internal.services.integration.filter;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.spi.schema.Fields;

import org.junit.jupiter.api.Test;

/**
 * Conversion to an OR of AND clauses, where no OR is left inside an AND.
 */
class SearchExpressionToDiscreteNormalFormConverterTest {

	private static final Field<String> SUMMARY = Fields.newStringField().identity("summary").label("Summary")
			.create();

	@Test
	void anOrHoldingAnAndWithAnOrGivesOnlyAndClauses() {
		SearchExpression a = AttributeCondition.where(SUMMARY).isEqualTo("a");
		SearchExpression b = AttributeCondition.where(SUMMARY).isEqualTo("b");
		SearchExpression c = AttributeCondition.where(SUMMARY).isEqualTo("c");
		SearchExpression d = AttributeCondition.where(SUMMARY).isEqualTo("d");
		// (a AND (b OR c)) OR d.
		SearchExpression expression = LogicalExpressionBuilder.or()
				.add(LogicalExpressionBuilder.and().add(a).add(LogicalExpressionBuilder.or().add(b).add(c).create())
						.create())
				.add(d).create();

		// The conversion returns an Optional; this expression is expected to convert.
		SearchExpression converted = new SearchExpressionToDiscreteNormalFormConverter()
				.safelyConvertToDiscreteNormalForm(expression).get();

		// a is distributed over b OR c, giving (a AND b) OR (a AND c) OR d; d stays a bare
		// condition and the clauses keep the input's order.
		assertThat(((LogicalExpression) converted).getExpressions()).containsExactly(
				LogicalExpressionBuilder.and().add(a).add(b).create(),
				LogicalExpressionBuilder.and().add(a).add(c).create(), d);
	}
}
