/*
 * Claims SharePoint properties whose type string is exactly "URL" and gives each a plain web-links
 * field builder, with no URI, length or mapping applied.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointWebLinkConverter extends SharePointFieldConverter {

    @Override
    protected boolean canConvert(OData property) {
        return ("URL").equals(property.getTypeAsString());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(OData property) {
        FieldBuilder<?, ?> builder = Fields.newWebLinksField();
        return builder;
    }

}
