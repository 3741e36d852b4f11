package com.selvovo.connector.aha.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Default operation for list option fields where there is no supported way of listing all options
 */
public class AhaListOptionsNotSupportedOperation extends ListFieldOptionsOperation {

	/**
	 * Returns an empty list rather than null, so callers see "no options" instead of "unknown".
	 */
	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return Collections.emptyList();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
