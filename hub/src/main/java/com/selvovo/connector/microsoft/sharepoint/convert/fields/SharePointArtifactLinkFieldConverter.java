/*
 * Maps single-value SharePoint Lookup fields to artifact-link fields whose targets must carry a
 * project attribute equal to the id of the looked-up list.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointArtifactLinkFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		return "Lookup".equals(data.getTypeAsString());
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		// Throws NullPointerException if the metadata lacks a LookupList entry, since the target
		// set is built from it.
		return Fields.newArtifactLinkField().requiresTargetAttributeValue(ArtifactFields.PROJECT,
				getLookupListTarget(data));
	}

}
