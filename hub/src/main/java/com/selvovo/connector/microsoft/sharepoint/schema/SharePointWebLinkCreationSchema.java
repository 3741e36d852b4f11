package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.WebLink;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The schema for a weblink in SharePoint.
 * </p>
 * <p>
 * A weblink is an embedded link in an artifact. The link consists of just a URL
 * (stored as the location property of the weblink), and an optional label.
 * </p>
 */
public class SharePointWebLinkCreationSchema extends DefineArtifactWebLinkCreationSchemaOperation {
    /**
     * URL is required and shared with the read schema, so both map the location the same way.
     */
    public static final Field<URI> URL = Fields.newUriField().identity("url").label("URL").required()
            .mapsTo(WebLinkFields.LOCATION).create();

    @Override
    @Blocking
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<WebLink>> field) {
        List<Field<?>> fields = new ArrayList<>();

        fields.add(URL);
        // Description may be left empty on creation; its value may then change once set.
        fields.add(SharePointFieldBuilders.weblinkDescription().volatility(Volatility.VOLATILE_WHEN_EMPTY).create());

        return fields;
    }

}
