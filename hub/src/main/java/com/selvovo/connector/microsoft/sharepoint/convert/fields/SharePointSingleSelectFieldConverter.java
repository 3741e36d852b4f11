/*
 * Turns a SharePoint property whose type string is "Choice" into a value-with-label field builder.
 * It stamps the property's URI on the builder, maps the Priority, Status and TaskStatus names onto
 * the shared priority and status fields, and sets free entry or empty-volatility from the
 * property's flags.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointSingleSelectFieldConverter extends SharePointFieldConverter {

    @Override
    protected boolean canConvert(OData property) {
        return ("Choice").equals(property.getTypeAsString());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(OData property) {
        ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField();
        updateBuilderProperties(property, builder);
        return builder;
    }

    void updateBuilderProperties(OData property, ValueWithLabelFieldBuilder builder) {
        builder.property(FIELD_URI, property.getUri());
        String propertyName = property.getEntityPropertyName();
        if ("Priority".equals(propertyName)) {
            builder.mapsTo(ArtifactFields.PRIORITY);
        } else if ("Status".equals(propertyName) || "TaskStatus".equals(propertyName)) {
            builder.mapsTo(ArtifactFields.STATUS);
        }

        // At most one branch applies. A field that accepts new values gets a 255-character cap and
        // never the volatility flag. A closed, optional list is marked volatile when empty. A
        // closed, required list gets neither.
        if (property.acceptsNewValues()) {
            builder.acceptsNewValues();
            builder.maxLength(255);
        } else if(!property.isRequired()) {
            builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
        }
    }

}
