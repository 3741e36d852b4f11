/*
 * Declares the shared Jama artifact field definitions as static constants, each built once through
 * a Fields builder. A builder chain sets the field's mapping target, identity string, label and
 * constraints such as required, read-only, maximum length or dependsOn. JamaSchemaRetriever puts
 * most of these constants into an item type's schema, and PROJECT and TYPE are declared first
 * because other fields depend on them.
 */
package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.richtext.JamaHtmlLanguage;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class JamaFields {

    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
            .identity("$project").required().readOnly().create();

    /**
     * Java runs static initializers in declaration order, so any field passed to dependsOn must be
     * declared above its dependent, as PROJECT is here.
     */
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
            .identity("$type").required().dependsOn(PROJECT).readOnly().create();

    /**
     * The name maps onto the generic summary, may contain line breaks and is capped at 255
     * characters.
     */
    public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
            .label("Name").identity("$summary").withLineBreaks().required().maxLength(255).create();

    public static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
            .mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).mediaType(JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML)
            .identity("$description").create();

    /**
     * ID maps to a Jama-specific template rather than a generic artifact field, and it sets no
     * identity string of its own.
     */
    public static final Field<Long> ID = Fields.newLongField()
            .mapsTo(JamaFieldTemplates.ID).required().readOnly().create();

    public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField()
            .mapsTo(ArtifactFields.COMMENTS).identity("$comments").create();

    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .label("ID").identity("$formatted_id").readOnly().required().create();

    public static final Field<URI> ITEM_URL = Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
            .identity("$item_url").readOnly().urlWithSchemes("http", "https").required().create();

    /**
     * REVISION and VERSION use different identities, "$version" and "$version_number"; only
     * REVISION is mapped and required.
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField().identity("$version")
            .mapsTo(ArtifactFields.REVISION).readOnly().required().create();

    public static final Field<Long> VERSION = Fields.newLongField().identity("$version_number")
            .label("Version").readOnly().create();

    public static final Field<ValueWithLabel> FILTER = Fields.newValueWithLabelField().identity("$filter")
            .label("Filter").dependsOn(PROJECT).create();

    /*
     * Search variants of the project, type and formatted id fields
     */
    public static final Field<ValueWithLabel> SEARCH_PROJECT = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.PROJECT).identity("$project").required().create();

    /**
     * These search variants reuse the identities of PROJECT and TYPE but are not read-only, and
     * SEARCH_TYPE depends on SEARCH_PROJECT rather than on PROJECT.
     */
    public static final Field<ValueWithLabel> SEARCH_TYPE = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.TYPE).identity("$type").required().dependsOn(SEARCH_PROJECT).create();

    /**
     * Unlike FORMATTED_ID, this variant is editable and allows line breaks, while it keeps the
     * "$formatted_id" identity.
     */
    public static final Field<String> SEARCH_FORMATTED_ID = Fields.newStringField()
            .mapsTo(ArtifactFields.FORMATTED_ID).label("ID").identity("$formatted_id").withLineBreaks().required().create();

    /**
     * CHILDREN carries child-artifact semantics instead of a mapping, and the retriever leaves it
     * out of "Set" schemas.
     */
    public static final Field<List<ArtifactLink>> CHILDREN = Fields
            .newMultiValueArtifactLinkField()
            .semantics(StandardFieldSemantics.CHILD_ARTIFACTS).identity("$children").label("Children").create();

    /* DateTime fields */
    public static final Field<Date> CREATED_DATE = Fields.newDateTimeField()
            .mapsTo(ArtifactFields.CREATED).label("Created Date").readOnly().create();

    public static final Field<Date> MODIFIED_DATE = Fields.newDateTimeField()
            .mapsTo(ArtifactFields.MODIFIED).label("Modified Date").readOnly().create();

    public static final Field<Date> LAST_ACTIVITY_DATE = Fields.newDateTimeField()
            .mapsTo(JamaFieldTemplates.LAST_ACTIVITY_DATE).readOnly().create();

    /**
     * Tags accept values not yet in the list and depend on the project.
     */
    public static final Field<List<ValueWithLabel>> TAGS = Fields.newMultiValueWithLabelField()
            .mapsTo(JamaFieldTemplates.TAGS).acceptsNewValues().dependsOn(PROJECT).create();
}
