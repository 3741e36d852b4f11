/*
 * Accepts a standard field when at least one of its valid types, or at least one of its valid list
 * component types, is outside a small blocklist. Revision is blocked as a field type, and Comment,
 * Attachment and TestStep are blocked as component types. DefaultArtifactModelService uses this
 * predicate to filter its standard-field lists.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

class SupportedStandardFieldsPredicate implements Predicate<StandardField> {

	private static final Set<Class<?>> UNSUPPORTED_TYPES = ImmutableSet.<Class<?>> of(Revision.class);

	private static final Set<Class<?>> UNSUPPORTED_COMPONENT_TYPES = ImmutableSet.<Class<?>> of(Comment.class,
			Attachment.class, TestStep.class);

	@Override
	public boolean apply(@Nullable StandardField standardField) {
		// we care about simple types and list types, so include filters for
		// both.
		return fieldTypeSupported(Preconditions.checkNotNull(standardField))
				|| fieldComponentTypeSupported(Preconditions.checkNotNull(standardField));
	}

	private boolean fieldComponentTypeSupported(StandardField standardField) {
		Set<Class<?>> componentTypes = Preconditions.checkNotNull(standardField).validFieldComponentTypes();
		return !componentTypes.isEmpty()
				&& hasSupportedType(UNSUPPORTED_COMPONENT_TYPES, componentTypes);
	}

	/* package */boolean fieldTypeSupported(StandardField standardField) {
		Set<Class<?>> fieldTypes = Preconditions.checkNotNull(standardField).validFieldTypes();
		return !fieldTypes.isEmpty() && hasSupportedType(UNSUPPORTED_TYPES, fieldTypes);
	}

	/**
	 * Returns true as soon as one type is not blocked, so a field is rejected only when every type
	 * it lists is blocked.
	 */
	private boolean hasSupportedType(Set<Class<?>> unsupportedTypes, Set<Class<?>> fieldTypes) {
		for (Class<?> type : fieldTypes) {
			if (!unsupportedTypes.contains(type)) {
				return true;
			}
		}
		return false;
	}

}
