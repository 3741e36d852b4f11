/*
 * Static helpers shared by the connector: field type checks, building an artifact handle from
 * project, type and key attributes, and copying iterables into lists or sets.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactHandleSchemaOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProUtils {

	public static <T> boolean isTypeAssignableFrom(Field<T> field, Class<?> cls) {
		return field.getType().isAssignableFrom(cls);
	}

	public static <T> boolean isComponentTypeAssignableFrom(Field<T> field, Class<?> cls) {
		// Fields without a component type yield false instead of failing on the null.
		return field.getComponentType() != null && field.getComponentType().isAssignableFrom(cls);
	}

	/**
	 * Sets the three attributes on the caller's builder, so the builder keeps them after this
	 * returns, then creates the handle from it.
	 */
	public static ArtifactHandle createHandle(ArtifactHandleBuilder builder, ValueWithLabel project,
			ValueWithLabel type, long key) {
		builder.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.PROJECT, project);
		builder.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.TYPE, type);
		builder.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.KEY, key);
		return builder.create();
	}

	/**
	 * Returns the given collection itself when it is not null, otherwise an immutable empty list.
	 */
	public static <T> Collection<T> nullToEmptyList(@Nullable Collection<T> collection) {
		Collection<T> emptyList = Collections.emptyList();
		return MoreObjects.firstNonNull(collection, emptyList);
	}

	public static <T> List<T> asList(Iterable<T> iterable) {
		List<T> result = new ArrayList<T>();
		for (T object : iterable) {
			result.add(object);
		}
		return result;
	}

	/**
	 * Duplicates by equals collapse to one element, and iteration order is not kept.
	 */
	public static <T> Set<T> asSet(Iterable<T> iterable) {
		Set<T> result = new HashSet<T>();
		for (T object : iterable) {
			result.add(object);
		}
		return result;
	}

	private RequisiteProUtils() {
		// prevent instances
	}
}
