/*
 * Offers a field's selectable options by splitting its list-items property on newline characters,
 * one option per line, and keeps them in that stored order instead of sorting.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.base.Splitter;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProListSelectOptionsOperation extends ListFieldOptionsOperation {

	@Override
	@Blocking
	protected @Nullable
	List<ValueWithLabel> listOptions(Field<?> field) {
		// The property must be a CharSequence or the cast fails; Splitter keeps empty pieces, so
		// "A\nB\n" yields the options "A", "B" and "".
		Iterable<String> options = Splitter.on("\n").split(
				(CharSequence) field.getPropertyChecked(RequisiteProConstants.LIST_ITEMS_PROPERTY));
		List<ValueWithLabel> result = new ArrayList<>();
		for (String option : options) {
			result.add(ValueWithLabel.create(option));
		}
		return result;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
