/*
 * Guava predicate that rejects item types whose category is one of five excluded names. A null
 * type is rejected, while a null category counts as supported.
 */
package com.selvovo.connector.jama.options.rest;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.jama.model.JamaItemType;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class IsDocumentTypeSupported implements Predicate<JamaItemType> {

	private static final Set<String> UNSUPPORTED_TYPE_REST_NAMES = ImmutableSet.of("ATTACHMENT", "CORE", "TEST_PLAN",
			"TEST_CYCLE", "TEST_RUN");

	@Override
	public boolean apply(@Nullable JamaItemType property) {
		if (property == null) {
			return false;
		}

		String category = property.getCategory();
		// Matching is exact and case-sensitive, so a lowercase category name is not excluded.
		return category == null || !UNSUPPORTED_TYPE_REST_NAMES.contains(category);
	}

}
