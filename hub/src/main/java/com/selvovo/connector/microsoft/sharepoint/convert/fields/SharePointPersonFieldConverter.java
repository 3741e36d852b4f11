/*
 * Turns SharePoint User fields into single person handle fields; the shared base converter adds
 * identity, label and flags.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointPersonFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		return "User".equals(data.getTypeAsString());
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		return Fields.newPersonHandleField();
	}

}
