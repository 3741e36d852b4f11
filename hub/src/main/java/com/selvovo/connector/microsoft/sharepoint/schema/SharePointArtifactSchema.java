/*
 * Supplies the fields for reading an existing artifact by handing the injected REST client and the
 * requested scope to a new SharePointSchemaRetriever.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class SharePointArtifactSchema extends DefineArtifactSchemaOperation {
    @Inject
    private RestClient client;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // Passing false keeps read-only server fields and adds the location, date, author, editor,
        // attachment, ID and revision fields.
        return new SharePointSchemaRetriever(this.client, scope).retrieveFields(false);
    }
}
