/*
 * Gathers factory methods for the fields that several schema classes share, such as list, content
 * type, IDs and person fields. Each method returns a builder that has not been created yet, so
 * callers can add modifiers like readOnly() or volatility() before create(). The private
 * constructor keeps the class from being instantiated.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Revision;

public class SharePointFieldBuilders {

    public static StringFieldBuilder formattedId() {
        // This method does not mark the field read-only; SharePointSchemaRetriever adds readOnly()
        // when it uses it.
        return id().mapsTo(ArtifactFields.FORMATTED_ID);
    }

    public static StringFieldBuilder handleId() {
        return id().readOnly().mapsTo(SharePointFieldTemplates.HANDLE_ID);
    }

    /**
     * The shared base for both ID fields: it is required and rejects a space, so "12 3" is refused
     * while "123" is accepted.
     */
    private static StringFieldBuilder id() {
        return Fields.newStringField().required().illegalCharacters(" ");
    }

    public static ValueWithLabelFieldBuilder list() {
        // The identity "list" and the PROJECT mapping are shared by the editable scope field and
        // readOnlyList().
        return Fields.newValueWithLabelField().identity("list").label("List").mapsTo(ArtifactFields.PROJECT).required();
    }

    public static ValueWithLabelFieldBuilder readOnlyList() {
        return list().readOnly();
    }

    public static DefaultFieldBuilder<Revision> revision() {
        // The revision comes from the "$metadata_etag" identity and is always required and
        // read-only.
        return Fields.newRevisionField().mapsTo(ArtifactFields.REVISION).identity("$metadata_etag").required()
                .readOnly();
    }

    public static ValueWithLabelFieldBuilder contentType() {
        // The content type depends on a list field created by this call, so its values vary with
        // the chosen list.
        return Fields.newValueWithLabelField().identity("ContentTypeId").label("Content Type")
                .mapsTo(ArtifactFields.TYPE).dependsOn(list().create()).required();
    }

    public static StringFieldBuilder weblinkDescription() {
        return Fields.newStringField().identity("description").label("Description")
                .mapsTo(WebLinkFields.LABEL);
    }

    public static LongFieldBuilder userId() {
        // The numeric ID maps to the person-ID template in SharePointFieldTemplates and is
        // required and read-only in both person schemas.
        return Fields.newLongField().mapsTo(SharePointFieldTemplates.PERSON_ID).required().readOnly();
    }

    public static StringFieldBuilder userTitle() {
        return Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).identity("Title").label("Title").readOnly();
    }

    private SharePointFieldBuilders() {
    }

}
