/*
 * Supplies choices for the project field from the boards of the authenticated Trello member, as
 * fetched from /members/me/boards, kept in the order the server returns them.
 */
package com.selvovo.connector.trello.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.trello.model.TrelloObject;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloListBoardsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The JSON array is read as TrelloObject entries, each of which turns into a
		// value-with-label option in the next call.
		TrelloObject[] options = client.doGet("/members/me/boards", TrelloObject[].class);
		return ValueWithLabels.fromObjects(options);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting, so the server's board order is kept.
		return OptionsOrdering.none();
	}

}
