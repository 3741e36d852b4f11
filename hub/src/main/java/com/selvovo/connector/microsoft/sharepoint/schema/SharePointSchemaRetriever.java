/*
 * Builds the field list for one SharePoint list and content type, both read from the schema scope
 * when the retriever is constructed. retrieveFields first adds fields defined here, then fetches
 * the server's field definitions for that list and type through the REST client. It converts each
 * definition with SharePointFieldConverter and filters the results. The creation flag affects both
 * halves: it leaves out the read-only metadata fields and removes read-only server fields. The
 * schema operations in this package create a new retriever on each call.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.convert.fields.SharePointFieldConverter;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class SharePointSchemaRetriever {
    private static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
            .identity("$metadata_uri").required().readOnly().create();
    private static final Field<Date> MODIFIED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
            .identity("Modified").minValue(new Date(-2208988800000L)) // 1900 as a minimum value
            .required().readOnly().create();
    private static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED)
            .identity("Created").minValue(new Date(-2208988800000L)) // 1900 as a minimum value
            .required().readOnly().create();
    private static final ArtifactLinkFieldBuilder PARENT = Fields.newArtifactLinkField()
            .mapsTo(ArtifactFields.PARENT_ARTIFACT).label("Parent Item").identity("ParentID");
    private static final Field<PersonHandle> MODIFIED_BY = Fields.newPersonHandleField()
            .mapsTo(ArtifactFields.MODIFIED_BY).identity("Editor").required().readOnly().create();
    private static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField()
            .mapsTo(ArtifactFields.CREATOR).identity("Author").required().readOnly().create();
    private static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField().readOnly()
            .nonEmptyContent().create();

    /**
     * Fetched fields whose identity matches one of these six are removed as duplicates. These six
     * are added to read schemas only, never to creation schemas.
     */
    private static final List<Field<?>> STANDARD_FIELDS = ImmutableList.of(LOCATION, MODIFIED, CREATED, MODIFIED_BY,
            CREATED_BY, ATTACHMENTS);

    private final RestClient client;
    private final ValueWithLabel type;
    private final ValueWithLabel spList;

    /**
     * getAttributeChecked reads the content type and list from the scope, so both must be set
     * there before retrieval.
     */
    public SharePointSchemaRetriever(RestClient client, ArtifactSchemaScope scope) {
        this.client = client;
        type = scope.getAttributeChecked(ArtifactFields.TYPE);
        spList = scope.getAttributeChecked(ArtifactFields.PROJECT);
    }

    /**
     * Retrieve the fields for the given type and list.
     *
     * @param creation
     *            if true, the fields are for artifact creation. Otherwise they
     *            are for reading an existing artifact.
     */
    public List<Field<?>> retrieveFields(boolean creation) {
        // Standard fields come before the fetched ones, so callers see the connector's fields
        // first.
        List<Field<?>> schemaFields = new ArrayList<>();
        schemaFields.addAll(getStandardFields(creation));

        List<Field<?>> retrievedFields = fetchFields();
        schemaFields.addAll(filterFields(creation, retrievedFields));

        return schemaFields;
    }

    /**
     * Fetch the fields from the SharePoint server.
     */
    private List<Field<?>> fetchFields() {
        // The URL is built from both the list and the content type, so the server returns only the
        // fields of that type in that list.
        String url = new SharePointUrlBuilder().forList(spList).forType(type).toFieldsUrl();
        CollectionResponse result = client.doGet(url, CollectionResponse.class);

        // The converter may return null for a field it cannot map; filterFields removes those
        // entries.
        return result.getData().stream().map(SharePointFieldConverter::convert).collect(Collectors.toList());
    }

    /**
     * The three filters run in order: nulls first, so the identity check never sees a null field.
     * For creation, a fetched read-only field such as "Modified" is dropped by the second filter.
     * For reading, it reaches the third filter and is dropped there because it matches MODIFIED.
     */
    @VisibleForTesting
    List<Field<?>> filterFields(boolean creation, List<Field<?>> retrievedFields) {
        // filter out the null fields and the unsupported fields
        return retrievedFields.stream()
                // null ones don't exist
                .filter(x -> x != null)
                // remove readonly fields for creation
                .filter(x -> !isReadOnlyFieldInCreationSchema(creation, x))
                // remove known dupes
                .filter(x -> !hasStandardFieldIdentity(x)).collect(Collectors.toList());
    }

    private boolean hasStandardFieldIdentity(Field<?> x) {
        // Only the six STANDARD_FIELDS are compared, so a fetched field named "ContentTypeId" or
        // "ParentID" passes this check.
        return STANDARD_FIELDS.stream().anyMatch(y -> x.getIdentity().equals(y.getIdentity()));
    }

    /**
     * Returns true only when both conditions hold; in a read schema every field passes.
     */
    public boolean isReadOnlyFieldInCreationSchema(boolean creation, Field<?> field) {
        return creation && field.isReadOnly();
    }

    /**
     * Return a set of standard fields supported by all artifacts. Any of these
     * that also exist on SharePoint should be filtered out.
     */
    private List<Field<?>> getStandardFields(boolean creation) {
        // List and content type are always included, and both are read-only because they are fixed
        // by the scope.
        List<Field<?>> standardFields = new ArrayList<>();
        standardFields.add(SharePointFieldBuilders.readOnlyList().create());
        standardFields.add(SharePointFieldBuilders.contentType().readOnly().create());

        if (supportsParent()) {
            // The copy gets the restriction, so the parent must be an artifact whose PROJECT value
            // equals this list's ID, which keeps parents in the same list.
            standardFields.add(PARENT.copy()
                    .requiresTargetAttributeValue(ArtifactFields.PROJECT, Collections.singleton(spList.getId()))
                    .create());
        }

        // For a read schema of a task list, 11 fields come before the fetched ones: list, content
        // type, parent, formatted ID, handle ID, revision and the six standard fields. A creation
        // schema for a non-task list has only 2.
        if (!creation) {
            standardFields.add(SharePointFieldBuilders.formattedId().readOnly().create());
            standardFields.add(SharePointFieldBuilders.handleId().create());
            standardFields.add(SharePointFieldBuilders.revision().create());

            standardFields.addAll(STANDARD_FIELDS);
        }

        return standardFields;
    }

    private boolean supportsParent() {
        // Boolean.valueOf is true only for "true" in any letter case; a missing property or any
        // other text means no parent field.
        return Boolean.valueOf(spList.getProperty("IsTaskList"));
    }

}
