/*
 * Turns SharePoint Boolean fields, and any field whose output type is BOOLEAN, into plain boolean
 * fields; the shared base class adds identity, label and flags.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointBooleanFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		return "Boolean".equals(data.getTypeAsString()) || data.getOutputType().equals(OData.OutputType.BOOLEAN);
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		return Fields.newBooleanField();
	}

}
