/*
 * Declares the inputs of the query search definition: the SharePoint list to search and a required
 * free-text query.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldBuilders;

public class SharePointDefineQuerySearchOperation extends DefineSearchDefinitionOperation {
	public static final Field<ValueWithLabel> LIST = SharePointFieldBuilders.list().create();

	/**
	 * The query search reads this field back and sends its text unchanged as the item filter of
	 * the list request.
	 */
	public static final Field<String> QUERY = Fields.newStringField().identity("query").label("Query").required().create();
}
