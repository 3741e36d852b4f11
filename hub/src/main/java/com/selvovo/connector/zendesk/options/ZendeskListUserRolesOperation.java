/*
 * Offers every ZendeskUserRole constant as a user-role option, in declaration order. The binder
 * uses it only for the user role field.
 */
package com.selvovo.connector.zendesk.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ZendeskListUserRolesOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// values() returns the constants in declaration order, and ordering none keeps that order.
		return ValueWithLabels.fromObjects(ZendeskUserRole.values());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
