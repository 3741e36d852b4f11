/*
 * Factory for field predicates that test schema fields by property presence or writability. Each
 * call returns a new anonymous predicate whose toString gives a readable description.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;

public class CodeBeamerV3FieldPredicates {
	public static FieldPredicate isAssociationField() {
		return new FieldPredicate() {

			@Override
			public boolean accept(Field<?> field) {
				return field.hasProperty(CodeBeamerV3FieldPropertyKeys.KEY_ASSOCIATION_TYPE_ID);

			}

			@Override
			public String toString() {
				return "is association field";
			}
		};
	}

	public static FieldPredicate isTableField() {
		return new FieldPredicate() {

			@Override
			public boolean accept(Field<?> field) {
				// True for fields that convert gave a TABLE_ID property, that is, tracker fields
				// that have a table id.
				return field.hasProperty(CodeBeamerV3FieldPropertyKeys.TABLE_ID);
			}

			@Override
			public String toString() {
				return "is table field";
			}
		};
	}

	public static FieldPredicate isWriteable() {
		return new FieldPredicate() {

			@Override
			public boolean accept(Field<?> field) {
				// Excludes read-only fields, such as the listed date fields and double field "12".
				return !field.isReadOnly();
			}

			@Override
			public String toString() {
				return "is writeable";
			}
		};
	}
}
