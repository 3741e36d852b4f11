package com.selvovo.hub.type;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;

import java.util.List;

/**
 * Maps between value types and their string type names, and creates fields from those names.
 */
public interface ValueTypeService {

	/**
	 * @return list of all simple type names that can be deserialized.
	 */
	List<String> listTypeNames();

	/**
	 * Returns the subset of valid type names for the given {@link ValueType}. Any composite type (e.g. List or Tuple)
	 * will be converted correctly to the appropriate string description.
	 */
	List<String> getTypeNames(ValueType<?> valueType);

	/**
	 * Returns the valid type name for the given {@link Field}.
	 */
	String getTypeName(Field<?> field);

	/**
	 * @return the {@code ValueType} for a given string.
	 * @throws IllegalArgumentException
	 *             if {@code typeName} is unknown.
	 */
	ValueType<?> getValueType(String typeName) throws IllegalArgumentException;

	/**
	 * Returns a new {@link FieldBuilder} for the given type name.
	 *
	 * @throws IllegalArgumentException if {@code typeName}
	 * is unknown.
	 */
	FieldBuilder<?, ?> newFieldBuilder(String typeName) throws IllegalArgumentException;
}
