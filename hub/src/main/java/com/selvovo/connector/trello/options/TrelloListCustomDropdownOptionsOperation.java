/*
 * Lists the choices of a Trello custom dropdown field by looking up that field's Trello definition
 * through the injected client and converting its options into value-with-label pairs, left in
 * server order.
 */
package com.selvovo.connector.trello.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.trello.model.TrelloCustomField;
import com.selvovo.connector.trello.schema.TrelloCustomFieldsRetriever;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloListCustomDropdownOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// A new retriever is built on each call around the injected client, so nothing it holds
		// survives between calls.
		TrelloCustomField fieldMetadata = new TrelloCustomFieldsRetriever(client).retrieveField(field);
		// fieldMetadata is used without a null check, so retrieveField must yield a definition for
		// every field bound to this operation.
		return ValueWithLabels.fromObjects(fieldMetadata.getOptions());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
