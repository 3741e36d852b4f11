/*
 * Maps LookupMulti fields that name a LookupList to multi-value artifact links restricted to
 * targets whose project matches that list id.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.util.Objects;

public class SharePointMultiArtifactLinksFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		// Requiring LookupList here keeps getLookupListTarget from throwing for the fields this
		// converter accepts.
		return Objects.equals(data.getTypeAsString(), "LookupMulti") && data.get("LookupList") != null;
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(final OData data) {
		return Fields.newMultiValueArtifactLinkField().requiresTargetAttributeValue(ArtifactFields.PROJECT,
				getLookupListTarget(data));
	}

}
