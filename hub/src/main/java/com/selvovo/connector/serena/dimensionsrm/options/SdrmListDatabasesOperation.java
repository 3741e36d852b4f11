/*
 * Lists the database names returned by a databases query as options. Each name serves as both
 * value and label through the inherited string conversion. The options are sorted by label.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryDatabasesRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryDatabasesResponse;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmListDatabasesOperation extends SdrmListFromStringsOperation {

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {

		QueryDatabasesResponse response = retrieveOptions(new QueryDatabasesRequest(), QueryDatabasesResponse.class);

		// The response carries plain strings, so no id filtering happens here.
		return transformItems(response.getDatabases());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
