/*
 * Declares the two input fields of the list search definition, both built from the SharePoint
 * field builders: the SharePoint list to query and the content type that narrows the results.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldBuilders;

public class SharePointDefineListSearchOperation extends DefineSearchDefinitionOperation {
	public static final Field<ValueWithLabel> LIST = SharePointFieldBuilders.list().create();

	public static final Field<ValueWithLabel> TYPE = SharePointFieldBuilders.contentType().create();
}
