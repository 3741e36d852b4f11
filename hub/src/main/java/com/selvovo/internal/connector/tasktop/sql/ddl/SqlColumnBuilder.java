/*
 * Picks a field-to-SqlColumn function for each field from two maps filled in the constructor.
 * Multi-value fields are looked up by component type and the others by field type, and
 * createColumn applies the function found. Types with no entry cause IllegalArgumentException. The
 * protected final register methods let subclasses add or replace entries after this constructor
 * has filled the defaults, and registering String also covers RichText.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SqlColumnBuilder {

	private final Map<Class<?>, Function<Field<?>, SqlColumn>> sqlColumnFunctionByFieldType = new HashMap<Class<?>, Function<Field<?>, SqlColumn>>();

	/**
	 * Consulted only for multi-value fields and keyed by component type; by default it holds just
	 * ValueWithLabel, ArtifactLink and PersonHandle.
	 */
	private final Map<Class<?>, Function<Field<?>, SqlColumn>> sqlColumnFunctionByFieldComponentType = new HashMap<Class<?>, Function<Field<?>, SqlColumn>>();

	public SqlColumnBuilder() {
		initializeSqlColumnFunctionByFieldType();
	}

	public SqlColumn createColumn(Field<?> field) {
		Function<Field<?>, SqlColumn> fieldToColumnFunction = getFieldToColumnFunction(field);
		return fieldToColumnFunction.apply(field);
	}

	Function<Field<?>, SqlColumn> getFieldToColumnFunction(Field<?> field) {
		Function<Field<?>, SqlColumn> fieldToColumnFunction;
		if (field.isMultiValue()) {
			// A null component type finds no entry, so checkNotNull below throws
			// NullPointerException instead of IllegalArgumentException.
			fieldToColumnFunction = sqlColumnFunctionByFieldComponentType.get(field.getComponentType());
			if (fieldToColumnFunction == null) {
				throw new IllegalArgumentException(MessageFormat.format("Unsupported field component type {0}",
						Preconditions.checkNotNull(field.getComponentType()).getSimpleName()));
			}
		} else {
			fieldToColumnFunction = sqlColumnFunctionByFieldType.get(field.getType());
			if (fieldToColumnFunction == null) {
				throw new IllegalArgumentException(MessageFormat.format("Unsupported field type {0}", field.getType()
						.getSimpleName()));
			}
		}
		return fieldToColumnFunction;
	}

	private void initializeSqlColumnFunctionByFieldType() {

		registerFieldTypeToColumnFunction(String.class, new StringFieldToColumnFunction());

		registerFieldTypeToColumnFunction(Long.class, new LongFieldToColumnFunction());

		registerFieldTypeToColumnFunction(Double.class, new DoubleFieldToColumnFunction());

		registerFieldTypeToColumnFunction(Date.class, new DateFieldToColumnFunction());

		// Duration values share the long mapping and become BIGINT columns.
		registerFieldTypeToColumnFunction(Duration.class, new LongFieldToColumnFunction());

		registerFieldTypeToColumnFunction(Boolean.class, new BooleanFieldToColumnFunction());

		registerFieldTypeToColumnFunction(ValueWithLabel.class, new ValueWithLabelFieldToColumnFunction());
		registerFieldComponentTypeToColumnFunction(ValueWithLabel.class,
				new MultiValueWithLabelFieldToColumnFunction());

		registerFieldTypeToColumnFunction(URI.class, new UriFieldToColumnFunction());

		registerFieldTypeToColumnFunction(PersonHandle.class, new PersonFieldToColumnFunction());

		registerFieldTypeToColumnFunction(ArtifactLink.class, new ArtifactLinkFieldToColumnFunction());

		registerFieldComponentTypeToColumnFunction(ArtifactLink.class, new MultiArtifactLinkFieldToColumnFunction());

		registerFieldComponentTypeToColumnFunction(PersonHandle.class, new MultiPersonFieldToColumnFunction());

	}

	protected final void registerFieldTypeToColumnFunction(Class<?> fieldType,
			Function<Field<?>, SqlColumn> fieldToColumnFunction) {
		// RichText may only be set through String, which keeps the two types on the same function;
		// registering a type again replaces its earlier function.
		Preconditions.checkArgument(fieldType != RichText.class, "Must not register RichText type directly, instead register type String");
		sqlColumnFunctionByFieldType.put(fieldType, Preconditions.checkNotNull(fieldToColumnFunction));
		// For example, a subclass registering a new String function also changes how RichText
		// columns are built.
		if (fieldType == String.class) {
			sqlColumnFunctionByFieldType.put(RichText.class, Preconditions.checkNotNull(fieldToColumnFunction));
		}
	}

	protected final void registerFieldComponentTypeToColumnFunction(Class<?> fieldType,
			Function<Field<?>, SqlColumn> fieldToColumnFunction) {
		// There is no RichText pairing here, so multi-value String or RichText fields stay
		// unsupported unless they are registered.
		sqlColumnFunctionByFieldComponentType.put(fieldType, Preconditions.checkNotNull(fieldToColumnFunction));
	}

}
