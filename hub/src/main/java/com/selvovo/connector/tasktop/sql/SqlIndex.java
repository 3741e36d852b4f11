/*
 * Describes a SQL table index as an ordered, non-empty list of fields; only create builds one,
 * checking the input before the private constructor copies it.
 */
package com.selvovo.connector.tasktop.sql;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;

import java.util.List;

/**
 * Definition of an index in a sql table.
 */
public class SqlIndex {
	private final ImmutableList<Field<?>> fields;

	public static SqlIndex create(List<Field<?>> fields) {
		checkNotNull(fields, "Must provide fields");
		checkArgument(!fields.isEmpty(), "fields must not be empty");

		return new SqlIndex(fields);
	}

	public List<Field<?>> getFields() {
		return fields;
	}

	private SqlIndex(List<Field<?>> fields) {
		// The immutable copy keeps later changes to the caller's list out of the index, and
		// getFields hands out an unmodifiable list.
		this.fields = ImmutableList.<Field<?>> copyOf(fields);
	}
}
