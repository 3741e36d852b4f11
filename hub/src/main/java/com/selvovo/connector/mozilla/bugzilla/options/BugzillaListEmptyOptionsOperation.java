/*
 * Gives a field an empty option list in no particular order; the binder uses it for the alias and
 * groups fields.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListEmptyOptionsOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// An empty list rather than null, so callers receive a list with no options instead of no
		// result at all.
		return Collections.emptyList();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
