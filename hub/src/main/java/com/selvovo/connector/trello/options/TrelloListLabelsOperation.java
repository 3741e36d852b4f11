/*
 * Provides choices for the labels field from the labels of a Trello board, asking only for name
 * and color, and sorts them by label text.
 */
package com.selvovo.connector.trello.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.trello.model.TrelloLabel;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloListLabelsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The {#idBoard} placeholder is passed unchanged to the client, and the fields query keeps
		// the response to names and colors.
		TrelloLabel[] options = client.doGet("/boards/{#idBoard}/labels?fields=name,color", TrelloLabel[].class);
		return ValueWithLabels.fromObjects(options);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Sorted by label, unlike every other Trello option list here, which all keep server
		// order.
		return OptionsOrdering.byLabel();
	}

}
