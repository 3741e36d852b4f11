/*
 * Offers the three searchable types, ticket, organization and user, in that fixed order. No
 * sorting is applied.
 */
package com.selvovo.connector.zendesk.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ZendeskListTypesOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		return ImmutableList.of(ZendeskType.Ticket.toValueWithLabel(), ZendeskType.Organization.toValueWithLabel(),
				ZendeskType.User.toValueWithLabel());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
