/*
 * Collects shared field builders and property keys for the release schemas. Each factory returns a
 * builder already carrying its identity, label, mapping and sometimes the required or read-only
 * flags. Callers add any remaining flags and call create(), so each constant in the schema classes
 * is a separate field instance. VARIABLE_FIELD is the key the creation schema checks when
 * filtering variable fields. The markdown media type tags the rich-text description.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.Revision;

/**
 * Defines Fields for the XL Release schemas.
 */
public class XlReleaseFields {

    /**
     * Template that newIdField maps to, with identity "id" and label "ID".
     */
    public static final FieldTemplate<String> ID = FieldTemplate.newFieldTemplate("id", "ID");

    /**
     * Plain-text based markup type, used as the description field's media type.
     */
    public static final MediaType RICH_TEXT_MARKDOWN = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN,
            "Digital.ai Release Markdown", "Markdown");

    public static final FieldPropertyKey<Boolean> SYNTHENTIC_FIELD = FieldPropertyKey.booleanProperty("isSynthetic");

    /**
     * Fields lacking this property are removed by the creation schema's filter on older servers.
     */
    public static final FieldPropertyKey<Boolean> VARIABLE_FIELD = FieldPropertyKey.booleanProperty("isVariable");

    public static final FieldPropertyKey<String> VARIABLE_TYPE = FieldPropertyKey.stringProperty("variableType");

    public static final FieldPropertyKey<String> VARIABLE_ID = FieldPropertyKey.stringProperty("variableId");

    /**
     * Already required, so every type field built here is mandatory. Callers only add read-only
     * where it is needed.
     */
    public static ValueWithLabelFieldBuilder newTypeFieldBuilder() {
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
    }

    public static StringFieldBuilder newReleaseTitleField() {
        return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("title").label("Name").maxLength(1000);
    }

    /**
     * Spaces are rejected, and the field is required and read-only before any caller configures it
     * further.
     */
    public static StringFieldBuilder newIdField() {
        return Fields.newStringField().mapsTo(ID).illegalCharacters(" ").required().readOnly();
    }

    /**
     * Required but still editable unless a caller adds read-only.
     */
    public static StringFieldBuilder newFormattedId() {
        return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).illegalCharacters(" ").required();
    }

    public static DefaultFieldBuilder<Revision> newRevisionField() {
        return Fields.newRevisionField().required();
    }

    public static UriFieldBuilder newLocation() {
        return Fields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly();
    }

    /**
     * Only static members are used, so no instances are created.
     */
    private XlReleaseFields() {
    }

    /**
     * Has no mapsTo, unlike the due date, so it is identified only by scheduledStartDate.
     */
    public static DateTimeFieldBuilder newStartDate() {
        return Fields.newDateTimeField().identity("scheduledStartDate").label("Start date");
    }

    public static DateTimeFieldBuilder newDueDateField() {
        return Fields.newDateTimeField().mapsTo(ArtifactFields.DUE).identity("dueDate").label("Due date");
    }

    public static ValueWithLabelFieldBuilder newStatusField() {
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS);
    }

    /**
     * Accepts values outside its option list. It reads XlReleaseArtifactSchema.TYPE, which that
     * class sets before it builds TAGS.
     */
    public static ValueWithLabelCollectionFieldBuilder newTagsField() {
        return Fields.newMultiValueWithLabelField().identity("tags").label("Tags").acceptsNewValues()
                .dependsOn(XlReleaseArtifactSchema.TYPE);
    }


}
