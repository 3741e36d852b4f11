package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.types.WebLink;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The schema for a weblink in SharePoint.
 * </p>
 * <p>
 * A weblink is an embedded link in an artifact. The link consists of just a URL
 * (stored as the location property of the weblink), and a label.
 * </p>
 */
public class SharePointWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {

    @Override
    @Blocking
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<WebLink>> field) {
        List<Field<?>> fields = new ArrayList<>();

        fields.add(SharePointWebLinkCreationSchema.URL);
        // Unlike creation, every stored weblink is expected to have a description.
        fields.add(SharePointFieldBuilders.weblinkDescription().required().create());

        return fields;
    }

}
