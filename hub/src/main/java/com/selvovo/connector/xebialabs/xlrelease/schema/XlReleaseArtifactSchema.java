/*
 * Declares the fixed fields for reading and updating a release: title, dates, flag text, status,
 * type, tags, description, identifiers, location and revision. It then appends variable fields
 * fetched from the server for the template in scope. Unlike the creation schema, it applies no
 * server-version filter, so multi-value variables stay in the list. When the scope's type equals
 * the no-template option, the server is not queried and only the inherited fields come back.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListReleaseTemplatesOperation;

import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Defines Artifact Schema for XL Release.
 */
public class XlReleaseArtifactSchema extends DefineArtifactSchemaOperation {

    @Inject
    private RestClient client;

    /**
     * Rich text stored as the artifact description and tagged with the markdown media type defined
     * in XlReleaseFields.
     */
    public static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
            .mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).mediaType(XlReleaseFields.RICH_TEXT_MARKDOWN).create();

    public static final Field<Date> START_DATE = XlReleaseFields.newStartDate().required().create();

    public static final Field<Date> DUE_DATE = XlReleaseFields.newDueDateField().required().create();

    /**
     * Free text labelled "Flag Status Text", capped at 1000 characters.
     */
    public static final Field<String> FLAG_COMMENT = Fields.newStringField().identity("flagComment")
            .label("Flag Status Text").maxLength(1000).create();

    /**
     * Formatted ID is required by its builder and made read-only here. ID comes from a builder
     * that is already required and read-only.
     */
    public static final Field<String> FORMATTED_ID = XlReleaseFields.newFormattedId().readOnly().create();
    public static final Field<String> ID = XlReleaseFields.newIdField().create();
    public static final Field<URI> LOCATION = XlReleaseFields.newLocation().create();

    public static final Field<String> RELEASE_TITLE = XlReleaseFields.newReleaseTitleField().required().create();

    public static final Field<Revision> REVISION = XlReleaseFields.newRevisionField().create();

    public static final Field<ValueWithLabel> STATUS = XlReleaseFields.newStatusField().readOnly().create();
    /**
     * TAGS depends on TYPE, so TYPE must stay declared above TAGS. Static fields initialize in
     * order, so a TYPE declared later would still be null when the tags builder reads it.
     */
    public static final Field<ValueWithLabel> TYPE = XlReleaseFields.newTypeFieldBuilder().readOnly().create();
    public static final Field<List<ValueWithLabel>> TAGS = XlReleaseFields.newTagsField().create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        List<Field<?>> variableFields = fetchVariablesFields(scope);
        // Inherited fields come first, followed by any variable fields, in a new mutable list.
        return Lists.newArrayList(Iterables.concat(super.defineSchema(scope), variableFields));
    }

    private List<Field<?>> fetchVariablesFields(ArtifactSchemaScope scope) {
        if (scope.getAttributeChecked(ArtifactFields.TYPE).equals(XlReleaseListReleaseTemplatesOperation.NO_TEMPLATE)) {
            return ImmutableList.of();
        }
        List<Field<?>> variableFields = new XlReleaseVariableFieldsRetriever(client).getVariableFields();
        return variableFields;
    }
}
