/*
 * Builds the schema for a new attachment by taking the base class's fields and appending a
 * required file-name field. The characters that field rejects depend on the SharePoint version
 * stored in the repository state, which is read on every call. SharePoint Online gets the shorter
 * set, and any other installation gets the longer one.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;

import java.util.List;

import javax.inject.Inject;

/**
 * Define a schema for SharePoint Attachments
 */
public class SharePointAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {
    @Inject
    private RepositoryStateProvider provider;

    /*
     * SharePoint Online and on-premises installations reject different sets of
     * characters in file names.
     */
    private static final String ONLINE_ILLEGAL_CHARACTERS = "\"*:<>?\\/|";
    /**
     * This set contains every character of the online set plus ~ # % & { } and the single quote,
     * so names that pass on-premises also pass online.
     */
    private static final String NON_ONLINE_ILLEGAL_CHARACTERS = "~\"#%&*:<>?\\/{|}\'";

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // The base fields come first, and the file-name field is appended after them.
        List<Field<?>> fields = super.defineSchema(scope);

        // The version is looked up from the current repository state, so one instance can yield
        // different schemas as that state changes.
        SharePointApplicationVersion version = provider.get()
                .get(SharePointRepositoryStateOperation.VERSION);

        if (version.isOnline()) {
            fields.add(buildFileName(ONLINE_ILLEGAL_CHARACTERS));
        } else {
            fields.add(buildFileName(NON_ONLINE_ILLEGAL_CHARACTERS));
        }

        return fields;
    }

    /**
     * Required here, unlike the read-only, volatile SIZE in SharePointAttachmentSchema.
     */
    public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).required().create();

    /**
     * Override the illegal characters allowed
     */
    private Field<String> buildFileName(String illegalCharacters) {
        // Only the set of illegal characters differs between the two branches; both results map to
        // FILENAME and are required.
        return Fields.newStringField().mapsTo(AttachmentFields.FILENAME).required()
                .illegalCharacters(illegalCharacters).create();
    }
}
