/*
 * Answers the type field with a single fixed option, card, without calling the server.
 */
package com.selvovo.connector.trello.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloListTypesOperation extends ListFieldOptionsOperation {

	/**
	 * The value "card" with the label "Card", public so other code can refer to the same option.
	 */
	public static final ValueWithLabel CARD = ValueWithLabel.create("card", "Card");

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// A new mutable list is built on each call, so a caller that changes it cannot affect
		// later results.
		return Lists.newArrayList(CARD);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
