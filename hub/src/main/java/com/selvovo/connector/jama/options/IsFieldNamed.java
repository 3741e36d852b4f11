/*
 * Guava predicate that matches a field whose name exactly equals the given name; a null field
 * never matches, and a null name fails at construction.
 */
package com.selvovo.connector.jama.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.selvovo.connector.jama.model.JamaField;

import org.eclipse.jdt.annotation.Nullable;

public class IsFieldNamed implements Predicate<JamaField> {

	private final String fieldName;

	public IsFieldNamed(String fieldName) {
		this.fieldName = Preconditions.checkNotNull(fieldName);
	}

	@Override
	public boolean apply(@Nullable JamaField property) {
		return property != null && fieldName.equals(property.getName());
	}

}
