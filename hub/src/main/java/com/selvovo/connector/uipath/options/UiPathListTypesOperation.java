/*
 * Offers the connector's artifact types as options for the type field. They are built from the
 * type enum with their tags and sorted by label, with no request made.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathListTypesOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> fieldScope) {
		// Tagged types such as Test Set keep their tags in the resulting options.
		return ValueWithLabels.fromObjects(UiPathTypes.values());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> fieldScope) {
		return OptionsOrdering.byLabel();
	}
}
