/*
 * Claims plain-text SharePoint properties and gives each a string field builder. The builder
 * carries the property's length limit, keeps line breaks for Note fields and maps the Title
 * property to the shared summary field.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointTextFieldConverter extends SharePointFieldConverter {

    /**
     * We only treat "Note" fields as strings if rich text is not enabled.
     */
    private static final String NOTE = "Note";

    @Override
    protected boolean canConvert(OData property) {
        // Because of the grouping, three cases are accepted: type "Text", type "Note" with rich
        // text mode NONE, or any property whose output type is TEXT, whatever its type string.
        return ("Text").equals(property.getTypeAsString())
                || (NOTE.equals(property.getTypeAsString())
                        && (property.getRichTextMode() == OData.RichTextMode.NONE)
                || property.getOutputType().equals(OData.OutputType.TEXT));
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(OData property) {
        StringFieldBuilder builder = Fields.newStringField();
        Integer maxLength = property.getMaxLength();
        // A null maximum leaves the builder without a length set here.
        if (maxLength != null) {
            builder.maxLength(maxLength);
        }
       
        // This applies to every Note that gets here, including a rich-text Note accepted only
        // through its TEXT output type.
        if(NOTE.equals(property.getTypeAsString())) {
        	builder.withLineBreaks();
        }

        if ("Title".equals(property.getEntityPropertyName())) {
            builder.mapsTo(ArtifactFields.SUMMARY);
        }
        return builder;
    }

}
