/*
 * Provides choices for the list field from every list on a Trello board, requesting only id, name
 * and closed, and keeps them in server order.
 */
package com.selvovo.connector.trello.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.trello.model.TrelloList;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloListListsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The all path requests closed lists as well as open ones, and nothing here filters them
		// out, so archived lists can also appear as choices.
		TrelloList[] options = client.doGet("/boards/{#idBoard}/lists/all?fields=id,name,closed", TrelloList[].class);
		return ValueWithLabels.fromObjects(options);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting, so lists keep the board's server order.
		return OptionsOrdering.none();
	}

}
