/*
 * Tests whether an artifact type's "base-artifact-type" property is "Glossary" or "UseCase". A
 * null type or one without that property fails the test.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintContentBaseTypePredicate implements Predicate<ValueWithLabel> {

	private static final Set<String> TYPES_WITH_CONTENT = ImmutableSet.of("Glossary", "UseCase");

	@Override
	public boolean apply(@Nullable ValueWithLabel type) {
		return type != null && type.hasProperty("base-artifact-type")
				&& TYPES_WITH_CONTENT.contains(type.getProperty("base-artifact-type"));
	}
}
