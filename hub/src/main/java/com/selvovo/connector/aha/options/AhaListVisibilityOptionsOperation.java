/*
 * Supplies the fixed visibility choices without any remote call, pairing each stored value with
 * its shown text, ordered by label.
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
 * Lists values for the visibility field
 *
 */
public class AhaListVisibilityOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Returns the same five options on every call, whatever the field.
	 */
	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The first argument is stored and the second shown, so "employee_or_creator" displays as
		// "Visible to creator and employees".
		return ImmutableList.of(
				ValueWithLabel.create("aha", "Not visible in portals"),
				ValueWithLabel.create("creator", "Visible to creator"),
				ValueWithLabel.create("employee", "Visible to employees"),
				ValueWithLabel.create("employee_or_creator", "Visible to creator and employees"),
				ValueWithLabel.create("public", "Visible to all ideas portal users"));
	}

	/**
	 * Labels, not the stored values, decide display order.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
