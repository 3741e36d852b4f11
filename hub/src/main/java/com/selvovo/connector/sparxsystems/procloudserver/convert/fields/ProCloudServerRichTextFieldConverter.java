/*
 * Builds rich-text field builders for description fields, using the connector's HTML media type,
 * and maps them to the standard rich-text description field.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.ProCloudServerHtmlLanguage;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;

public class ProCloudServerRichTextFieldConverter extends ProCloudServerFieldConverter {

    @Override
    protected boolean canConvert(ProCloudServerFieldAttributes field) {
        // Acceptance depends only on the description flag, not on the value type. The string
        // converter is tried earlier and may take a string-typed description field first.
        return field.isDescriptionField();
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ProCloudServerFieldAttributes field) {
        RichTextFieldBuilder builder = Fields.newRichTextField().mediaType(
                ProCloudServerHtmlLanguage.PRO_CLOUD_SERVER_HTML_TYPE);

        if (field.isDescriptionField()) {
            builder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
        }
        return builder;
    }

}
