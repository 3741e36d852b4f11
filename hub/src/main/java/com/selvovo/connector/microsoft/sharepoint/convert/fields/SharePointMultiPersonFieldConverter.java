/*
 * Turns SharePoint UserMulti fields into multi-person handle fields, leaving identity, label and
 * flags to the shared base converter.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointMultiPersonFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		return "UserMulti".equals(data.getTypeAsString());
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		return Fields.newMultiPersonHandleField();
	}

}
