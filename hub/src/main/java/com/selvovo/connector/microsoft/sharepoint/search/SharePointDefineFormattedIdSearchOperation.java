/*
 * Declares the two input fields of the formatted-id search definition, both built from the
 * SharePoint field builders: the list to look in and the item's formatted id.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldBuilders;

public class SharePointDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {
	public static final Field<ValueWithLabel> LIST = SharePointFieldBuilders.list().create();

	public static final Field<String> FORMATTED_ID = SharePointFieldBuilders.formattedId().create();
}
