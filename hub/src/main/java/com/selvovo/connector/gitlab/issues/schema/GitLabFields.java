/*
 * Defines the GitLab issue fields as shared constants, each made by chaining settings on a builder
 * from Fields and finishing with create(). Several constants start from one of the public factory
 * methods at the bottom, which return unfinished builders so a caller can add settings such as
 * readOnly() or converter properties before calling create(). Properties keyed by
 * GitLabToPayloadValueConverter and GitLabToEntityValueConverter attach per-field settings for
 * those converters, such as a target name or an exclusion flag. Fields that call dependsOn take
 * another constant of this class, so declaration order matters, because static initializers run
 * top to bottom.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.convert.GitLabToPayloadValueConverter;
import com.selvovo.connector.gitlab.issues.options.GitLabListArtifactTypesOperation;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Constant fields for use in various Artifact-based schemas.
 */
public class GitLabFields {

    /**
     * Starts from type() and adds the payload converter's EXCLUDE flag and readOnly(). It must
     * stay declared before PROJECT, which passes it to dependsOn and would otherwise receive null
     * during class initialization.
     */
    public static final Field<ValueWithLabel> TYPE = type()//
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            .readOnly() //
            .create();

    /**
     * Depends on TYPE, and LABELS, MILESTONE and ITERATION in turn depend on this constant, so it
     * has to be initialized before all three of them.
     */
    public static final Field<ValueWithLabel> PROJECT = project() //
            .readOnly() //
            .dependsOn(GitLabFields.TYPE) //
                    .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
                    .create();

    /**
     * The CONVERT_VALUE_TO property is set to assignee_ids, which differs from the identity
     * assignees. Compare assignee() below, which builds a single-person builder with assignee_id.
     */
    public static final Field<List<PersonHandle>> ASSIGNEES = Fields //
            .newMultiPersonHandleField() //
            .property(GitLabToPayloadValueConverter.CONVERT_VALUE_TO, "assignee_ids") //
                    .mapsTo(ArtifactFields.ASSIGNEES) //
                    .label("Assignees") //
                            .identity("assignees") //
                            .create();

    @SuppressWarnings("null")
    public static final Field<PersonHandle> AUTHOR = Fields//
    .newPersonHandleField() //
        .mapsTo(ArtifactFields.CREATOR) //
        .identity("author") //
        .label("Author") //
        .readOnly() //
               .create();

    /**
     * BLOCKS, IS_BLOCKED_BY, LINKED_ISSUES and RELATES_TO follow one pattern: each maps to a
     * GitLabFieldTemplates entry, carries EXCLUDE, and requires link targets whose
     * ArtifactFields.TYPE equals the id of GitLabListArtifactTypesOperation.ISSUE.
     */
    public static final Field<List<ArtifactLink>> BLOCKS = Fields //
            .newMultiValueArtifactLinkField() //
            .mapsTo(GitLabFieldTemplates.BLOCKS) //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            .identity("blocks") //
            .label("Blocks") //
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, GitLabListArtifactTypesOperation.ISSUE.getId()) //
                    .create();

    public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField() //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            //
                    .create();

    public static final Field<Boolean> CONFIDENTIAL = Fields.newBooleanField() //
            .identity("confidential") //
            .label("Confidential") //
            .create();

    public static final Field<Date> CREATED_AT = createdAt()//
            .readOnly() //
            .create();

    public static final Field<RichText> DESCRIPTION = newRichTextField() //
            .mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION) //
            .identity("description") //
            .label("Description") //
            .create();

    /**
     * DOWNVOTES, UPVOTES and USER_NOTES_COUNT all use bounds 0 to Integer.MAX_VALUE. A value of
     * 2147483648 or more therefore falls outside the declared range, even though the field type is
     * Long.
     */
    public static final Field<Long> DOWNVOTES = Fields //
            .newLongField() //
            .identity("downvotes") //
            .label("Downvotes") //
            .minValue(0L) //
            .maxValue(Integer.MAX_VALUE) //
            .readOnly() //
                    .create();

    /**
     * Uses the date-only bounds MIN_DATE and MAX_DATE, whereas createdAt() uses the date-time
     * bounds from the same constraints class.
     */
    @SuppressWarnings("null")
    public static final Field<Date> DUE_DATE = Fields.newDateField() //
            .mapsTo(ArtifactFields.DUE) //
            .identity("due_date") //
            .label("Due Date") //
            .minValue(GitLabDateConstraints.MIN_DATE) //
            .maxValue(GitLabDateConstraints.MAX_DATE).create(); //

    /**
     * The identity is formattedId, while the entity converter's CONVERT_VALUE_FROM property is set
     * to iid, the same name IID carries as a numeric field.
     */
    public static final Field<String> FORMATTED_IID = formattedIid()
            .property(GitLabToEntityValueConverter.CONVERT_VALUE_FROM, "iid") //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true)//
            .readOnly().create();

    /**
     * formattedId() supplies identity id, the range 1 to Integer.MAX_VALUE, required and
     * read-only, and nothing is added here.
     */
    public static final Field<Long> ID = formattedId().create();

    /**
     * Refers to the very same Field object as GitLabArtifactHandleSchema.IID, so both schemas
     * share one definition.
     */
    public static final Field<Long> IID = GitLabArtifactHandleSchema.IID;

    public static final Field<List<ArtifactLink>> IS_BLOCKED_BY = Fields //
            .newMultiValueArtifactLinkField() //
            .mapsTo(GitLabFieldTemplates.IS_BLOCKED_BY) //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            .identity("is_blocked_by") //
            .label("Is Blocked By") //
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, GitLabListArtifactTypesOperation.ISSUE.getId()) //
                    .create();

    /**
     * acceptsNewValues() allows labels beyond the existing choices, and the choices depend on
     * PROJECT.
     */
    public static final Field<List<ValueWithLabel>> LABELS = Fields //
            .newMultiValueWithLabelField() //
            .identity("labels") //
            .label("Labels") //
            .dependsOn(GitLabFields.PROJECT) //
                    .acceptsNewValues() //
                    .create();

    public static final Field<List<ArtifactLink>> LINKED_ISSUES = Fields //
            .newMultiValueArtifactLinkField() //
            .mapsTo(GitLabFieldTemplates.LINKED_ISSUES) //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            .requiresTargetAttributeValue(ArtifactFields.TYPE, GitLabListArtifactTypesOperation.ISSUE.getId()) //
            .identity("linked_issues") //
            .label("Linked Issues") //
                    .create();

    /**
     * The CONVERT_VALUE_TO property is set to milestone_id, which differs from the identity
     * milestone.
     */
    public static final Field<ValueWithLabel> MILESTONE = Fields //
            .newValueWithLabelField() //
            .identity("milestone") //
            .label("Milestone") //
            .dependsOn(GitLabFields.PROJECT) //
                    .property(GitLabToPayloadValueConverter.CONVERT_VALUE_TO, "milestone_id") //
                    .create();

    public static final Field<List<ArtifactLink>> RELATES_TO = Fields //
            .newMultiValueArtifactLinkField() //
            .mapsTo(GitLabFieldTemplates.RELATES_TO) //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            .identity("relates_to") //
            .label("Relates To") //
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, GitLabListArtifactTypesOperation.ISSUE.getId()) //
                    .create();

    /**
     * Uses the identity $revision and marks the field for the entity converter's
     * COMPOSITE_CONVERSION while excluding it from payloads.
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField() //
            .mapsTo(ArtifactFields.REVISION) //
            .identity("$revision") //
            .property(GitLabToEntityValueConverter.COMPOSITE_CONVERSION, true) //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            .readOnly() //
            .required() //
            .create();

    public static final Field<ValueWithLabel> STATE = Fields.newValueWithLabelField() //
            .mapsTo(ArtifactFields.STATUS) //
            .identity("state") //
            .label("State") //
            .property(GitLabToPayloadValueConverter.EXCLUDE, true) //
            .required() //
            .readOnly() //
            .create();

    public static final Field<String> TITLE = title() //
            .create();

    /**
     * This date-time field sets no GitLabDateConstraints bounds, unlike createdAt().
     */
    public static final Field<Date> UPDATED_AT = Fields //
            .newDateTimeField() //
            .mapsTo(ArtifactFields.MODIFIED) //
            .identity("updated_at") //
            .label("Last Updated At") //
            .required() //
            .readOnly()
                    .create();

    public static final Field<Long> UPVOTES = Fields //
            .newLongField() //
            .identity("upvotes") //
            .label("Upvotes") //
            .minValue(0L) //
            .maxValue(Integer.MAX_VALUE) //
            .readOnly()
                    .create();

    public static final Field<Long> USER_NOTES_COUNT = Fields //
            .newLongField() //
            .identity("user_notes_count") //
            .label("User Notes Count") //
            .minValue(0L) //
            .maxValue(Integer.MAX_VALUE) //
            .readOnly()
                    .create();

    /**
     * Accepts only URLs with the http or https scheme.
     */
    public static final Field<URI> WEB_URL = Fields //
            .newUriField() //
            .identity("web_url") //
            .label("Web Url") //
            .mapsTo(ArtifactFields.LOCATION) //
            .urlWithSchemes("http", "https") //
            .required() //
            .readOnly() //
                    .create();

    /**
     * Sets no identity or label of its own. Only the GitLabFieldTemplates.ITERATION mapping and
     * the PROJECT dependency are given here.
     */
    public static final Field<ValueWithLabel> ITERATION = Fields //
            .newValueWithLabelField() //
            .mapsTo(GitLabFieldTemplates.ITERATION) //
            .dependsOn(GitLabFields.PROJECT) //
                    .create();

    /**
     * Returns the builder without calling create(), so TYPE can add EXCLUDE and readOnly() first.
     * Any caller must call create() itself.
     */
    @SuppressWarnings("null")
    public static ValueWithLabelFieldBuilder type() {
        return Fields //
                .newValueWithLabelField() //
                .identity("$type") //
                .mapsTo(ArtifactFields.TYPE) //
                .required();
    }

    /**
     * Returns an unfinished builder labelled Project or Group. PROJECT completes it with
     * readOnly(), the TYPE dependency and EXCLUDE.
     */
    @SuppressWarnings("null")
    public static ValueWithLabelFieldBuilder project() {
        return Fields //
                .newValueWithLabelField() //
                .identity("project_id") //
                .label("Project or Group") //
                .mapsTo(ArtifactFields.PROJECT) //
                .required();
    }

    /**
     * Returns a title builder mapped to ArtifactFields.SUMMARY with a maximum length of 255. TITLE
     * creates it with nothing added.
     */
    public static StringFieldBuilder title() {
        return Fields //
                .newStringField() //
                .identity("title") //
                .label("Title") //
                .description("The title of an issue") //
                .mapsTo(ArtifactFields.SUMMARY) //
        .maxLength(255);
    }

    /**
     * Applies the date-time bounds from GitLabDateConstraints. CREATED_AT adds readOnly() before
     * create().
     */
    @SuppressWarnings("null")
    public static DateTimeFieldBuilder createdAt() {
        return Fields //
                .newDateTimeField() //
                .mapsTo(ArtifactFields.CREATED) //
                .identity("created_at") //
                .label("Created At") //
        .minValue(GitLabDateConstraints.MIN_DATE_TIME) //
                .maxValue(GitLabDateConstraints.MAX_DATE_TIME);
    }

    /**
     * Returns a Long builder with the range 1 to Integer.MAX_VALUE, so zero and negative values
     * fall outside it. ID creates it with nothing added.
     */
    @SuppressWarnings("null")
    public static LongFieldBuilder formattedId() {
        return Fields //
                .newLongField() //
                .identity("id") //
                .label("ID") //
                .minValue(1L).maxValue(Integer.MAX_VALUE) //
                .required() //
                .readOnly();
    }

    /**
     * Returns a required string builder mapped to ArtifactFields.FORMATTED_ID. FORMATTED_IID adds
     * the iid property, EXCLUDE and readOnly().
     */
    @SuppressWarnings("null")
    public static StringFieldBuilder formattedIid() {
        return Fields //
                .newStringField() //
                .identity("formattedId") //
                .mapsTo(ArtifactFields.FORMATTED_ID) //
                .required();
    }

    /**
     * Returns a single-person builder whose CONVERT_VALUE_TO is assignee_id, the one-value
     * counterpart of ASSIGNEES.
     */
    @SuppressWarnings("null")
    public static DefaultFieldBuilder<PersonHandle> assignee() {
        return Fields //
                .newPersonHandleField() //
                .property(GitLabToPayloadValueConverter.CONVERT_VALUE_TO, "assignee_id") //
                .label("Assignee") //
                .identity("assignee");
    }

    /**
     * Returns a rich text builder whose media type is plain text tagged with the markup language
     * names GitLab Flavored Markdown and Markdown. DESCRIPTION is built from it.
     */
    public static RichTextFieldBuilder newRichTextField() {
        return Fields.newRichTextField()
                .mediaType(
                        MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "GitLab Flavored Markdown",
                                "Markdown"));
    }

}
