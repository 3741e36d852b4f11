/*
 * Offers three fixed choices for a last-modified search filter, with no server call. Each option's
 * id is the number of days its label covers.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListLastModifiedOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Ids "1", "3" and "7" match the day spans in the labels, so 24 hours is stored as "1".
	 */
	private static final ValueWithLabel LAST_24_HOURS = ValueWithLabel.create("1", "Last 24 hours");
	private static final ValueWithLabel LAST_3_DAYS = ValueWithLabel.create("3", "Last 3 days");
	private static final ValueWithLabel LAST_7_DAYS = ValueWithLabel.create("7", "Last 7 days");

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// With no reordering applied, the options appear shortest span first.
		return ImmutableList.of(LAST_24_HOURS, LAST_3_DAYS, LAST_7_DAYS);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
