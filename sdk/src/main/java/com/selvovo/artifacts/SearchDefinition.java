package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The criteria of a search of a given {@link SearchType}: the values of the search definition schema. Definitions
 * are equal by search type, schema and values.
 */
public class SearchDefinition extends MutableEntity {

	private final SearchType searchType;

	public SearchDefinition(SearchType searchType, Schema schema) {
		super(schema);
		this.searchType = Preconditions.checkNotNull(searchType, "Must provide a search type");
	}

	protected SearchDefinition(SearchDefinition searchDefinition) {
		super(searchDefinition);
		// The search type is carried over; the schema and values come through the MutableEntity
		// copy constructor.
		this.searchType = searchDefinition.getSearchType();
	}

	public SearchType getSearchType() {
		return searchType;
	}

	/**
	 * A new definition with the same search type, schema and values.
	 */
	public SearchDefinition copy() {
		return new SearchDefinition(this);
	}

	/**
	 * The overrides only narrow the return type, so calls chain on the definition.
	 */
	@Override
	public <V> SearchDefinition setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> SearchDefinition setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public SearchDefinition clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// The search type is compared too, so definitions of different types with the same values
		// are not equal.
		return valueEquals(obj) && searchType.equals(((SearchDefinition) obj).searchType);
	}

	@Override
	public int hashCode() {
		// The hash combines the same two parts that equals compares, so equal definitions hash
		// alike.
		return Objects.hash(searchType, valueHashCode());
	}

	@Override
	public String toString() {
		return "SearchDefinition{searchType=" + searchType.getId() + ", " + super.toString() + "}";
	}
}
