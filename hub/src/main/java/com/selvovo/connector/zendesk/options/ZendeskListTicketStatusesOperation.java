package com.selvovo.connector.zendesk.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds the status list around the server's own status options. New comes first, the fetched
 * options in between, and closed last. Because ordering is none, that sequence is kept as built.
 */
public class ZendeskListTicketStatusesOperation extends ZendeskListTicketFieldOptionsOperation {

	public static final ValueWithLabel NEW = ValueWithLabel.create("new", "New");
	public static final ValueWithLabel CLOSED = ValueWithLabel.create("closed", "Closed");
	/**
	 * Not added by listOptions here.
	 */
	public static final ValueWithLabel SOLVED = ValueWithLabel.create("solved", "Solved");

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

		List<ValueWithLabel> options = new ArrayList<ValueWithLabel>();
		options.add(NEW);
		// If the server lists open, pending and solved, the result is new, open, pending, solved,
		// closed.
		options.addAll(super.listOptions(field));
		options.add(CLOSED);

		return options;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
