/*
 * Supplies the fixed progress-source choices without any remote call. Each option pairs the value
 * that is stored with the text shown to the user, and the options are ordered by label.
 */
package com.selvovo.connector.aha.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List Options for Progress Source
 * 
 *
 */
public class AhaListProgressSourceOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Returns the same four options on every call, whatever the field.
	 */
	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The first argument is the stored value and the second is the label, so "progress_manual"
		// shows as "Enter manually".
		return ImmutableList.of(
				ValueWithLabel.create("progress_from_remaining_estimate", "Progress from remaining estimate"),
				ValueWithLabel.create("progress_from_requirements", "Requirements completed"),
				ValueWithLabel.create("progress_from_todos", "To-dos completed"),
				ValueWithLabel.create("progress_manual", "Enter manually"));
	}

	/**
	 * The comparator uses labels, so the order written above does not decide display order.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
