/*
 * Decides which schema fields can become SQL columns by rejecting worklog, comment, container
 * link, attachment, web link and test step types.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

class SupportedDdlTypesPredicate implements Predicate<Field<?>> {

	private static final Set<Class<?>> UNSUPPORTED_TYPES = ImmutableSet.<Class<?>> of(//
			Worklog.class, //
			Comment.class, //
			ContainerLink.class, //
			Attachment.class, //
			WebLink.class, //
			TestStep.class //
	);

	@Override
	public boolean apply(@Nullable Field<?> f) {
		Field<?> field = checkNotNull(f);
		// A field fails if its type is one of these, or if it is multi-value and its component
		// type is. A multi-value field of comments is dropped, one of strings is kept, and a null
		// field throws a NullPointerException.
		return !UNSUPPORTED_TYPES.contains(field.getType()) // 
				&& (!field.isMultiValue() || !UNSUPPORTED_TYPES.contains(field.getComponentType()));
	}

}
