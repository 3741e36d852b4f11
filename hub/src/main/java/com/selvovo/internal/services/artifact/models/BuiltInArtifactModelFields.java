/*
 * Static helpers shared by the built-in model classes. Each newXField method returns a partly
 * configured field builder with any of a smart-field mapping, identity, label or semantics. The
 * caller may refine it, for example with required() or mapsTo, before calling create(). Helpers
 * that take a label derive the field identity from it through identity(). The class also supplies
 * default option lists. createOptions turns labels into Options, and createStandardModel wraps an
 * id, name, schema and option map into an ArtifactModel.
 */
package com.selvovo.internal.services.artifact.models;

import static com.selvovo.artifacts.spi.schema.Fields.newArtifactLinkField;
import static com.selvovo.artifacts.spi.schema.Fields.newDateTimeField;
import static com.selvovo.artifacts.spi.schema.Fields.newMultiValueArtifactLinkField;
import static com.selvovo.artifacts.spi.schema.Fields.newPersonHandleField;
import static com.selvovo.artifacts.spi.schema.Fields.newRichTextField;
import static com.selvovo.artifacts.spi.schema.Fields.newUriField;
import static java.util.Arrays.stream;
import static java.util.stream.Collectors.toList;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.EntityModelOptions;
import com.selvovo.hub.artifactmodel.SmartFields;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static functions for working with built-in artifact models.
 */
class BuiltInArtifactModelFields {

    /**
     * Sets an explicit identity but no label, and is not required; callers add required() where
     * they need it.
     */
    static StringFieldBuilder newFormattedIdField() {
        return Fields.newStringField().mapsTo(SmartFields.FORMATTED_ID).identity("formatted_id");
    }

    /**
     * Already required. ContainerArtifactModel calls required() again and overrides the identity
     * and label.
     */
    static StringFieldBuilder newSummaryField() {
        return Fields.newStringField().mapsTo(SmartFields.SUMMARY).required();
    }

    static RichTextFieldBuilder newDescriptionField() {
        return newRichTextField().mapsTo(SmartFields.RICH_TEXT_DESCRIPTION).mediaType(MediaType.TEXT_HTML);
    }

    /**
     * The severity, priority and status builders only set the smart-field mapping. Their value
     * lists come separately through the defaultXOptions lists or createOptions, placed in a
     * model's option map.
     */
    static ValueWithLabelFieldBuilder newSeverityField() {
        return Fields.newValueWithLabelField().mapsTo(SmartFields.SEVERITY);
    }

    static List<ValueWithLabel> defaultSeverityOptions() {
        return ImmutableList.of(ValueWithLabel.create("Sev 1"), ValueWithLabel.create("Sev 2"), ValueWithLabel
                .create("Sev 3"), ValueWithLabel.create("Sev 4"), ValueWithLabel.create("Sev 5"));
    }

    static ValueWithLabelFieldBuilder newPriorityField() {
        return Fields.newValueWithLabelField().mapsTo(SmartFields.PRIORITY);
    }

    static List<ValueWithLabel> defaultPriorityOptions() {
        return ImmutableList.of(ValueWithLabel.create("Blocker"), ValueWithLabel.create("Critical"), ValueWithLabel
                .create("High"), ValueWithLabel.create("Medium"), ValueWithLabel.create("Low"));
    }

    static ValueWithLabelFieldBuilder newStatusField() {
        return Fields.newValueWithLabelField().mapsTo(SmartFields.STATUS);
    }

    /**
     * Four status labels; ArtifactArtifactModel supplies its own six-label list instead.
     */
    static List<ValueWithLabel> defaultStatusOptions() {
        return ImmutableList.of(ValueWithLabel.create("New"), ValueWithLabel.create("To Do"), ValueWithLabel
                .create("In Progress"), ValueWithLabel.create("Done"));
    }

    static ValueWithLabelFieldBuilder newReleaseField() {
        return newValueWithLabelField("Release");
    }

    /**
     * Identity "sprint" and label "Sprint" come from newValueWithLabelField; no smart-field
     * mapping is set.
     */
    static ValueWithLabelFieldBuilder newSprintField() {
        return newValueWithLabelField("Sprint");
    }

    static StringFieldBuilder newTestingStatusField() {
        return newStringField("Testing Status");
    }

    static DoubleFieldBuilder newEstimateField() {
        return newDoubleField("Estimate");
    }

    static DoubleFieldBuilder newRemainingField() {
        return newDoubleField("Remaining");
    }

    /**
     * Label-derived identity "short_commit_message", but mapped to the SUMMARY smart field, the
     * same target as newSummaryField.
     */
    static StringFieldBuilder newShortCommitMessageField() {
        return newStringField("Short Commit Message").mapsTo(SmartFields.SUMMARY);
    }

    static StringFieldBuilder newCommitMessageField() {
        // withLineBreaks allows multi-line text, unlike the short message, and the field maps to
        // COMMIT_MESSAGE rather than SUMMARY.
        return Fields.newStringField().withLineBreaks().mapsTo(SmartFields.COMMIT_MESSAGE).identity("commit_message").label(
                "Commit Message");
    }

    static DefaultFieldBuilder<PersonHandle> newCreatedByField() {
        return newPersonHandleField().mapsTo(SmartFields.CREATOR).identity("created_by").label("Created By");
    }

    static DefaultFieldBuilder<PersonHandle> newModifiedByField() {
        return newPersonHandleField().mapsTo(SmartFields.MODIFIED_BY).identity("modified_by").label("Modified By");
    }

    static DefaultFieldBuilder<PersonHandle> newOwnerField() {
        // Maps to the ASSIGNEE smart field, like ArtifactArtifactModel's assignee, but under the
        // identity "owner".
        return newPersonHandleField().mapsTo(SmartFields.ASSIGNEE).identity("owner").label("Owner");
    }

    static DateTimeFieldBuilder newCreatedField() {
        return newDateTimeField().mapsTo(SmartFields.CREATED);
    }

    static DateTimeFieldBuilder newModifiedField() {
        return newDateTimeField().mapsTo(SmartFields.MODIFIED);
    }

    static UriFieldBuilder newUrlField() {
        return newUriField().mapsTo(SmartFields.LOCATION).identity("url").label("URL");
    }

    static ArtifactLinkCollectionFieldBuilder newBlockedByField() {
        return newMultiArtifactLinkField("Blocked By");
    }

    static ArtifactLinkFieldBuilder newParentField() {
        return newArtifactLinkField().mapsTo(SmartFields.PARENT_ARTIFACT).identity("parent").label("Parent");
    }

    static ArtifactLinkCollectionFieldBuilder newChildrenField() {
        // Uses field semantics CHILD_ARTIFACTS instead of a smart-field mapping, unlike the
        // single-valued parent link.
        return newMultiValueArtifactLinkField().semantics(StandardFieldSemantics.CHILD_ARTIFACTS).identity("children")
                .label("Children");
    }

    static ArtifactLinkCollectionFieldBuilder newRelatedField() {
        return newMultiArtifactLinkField("Related");
    }

    static ArtifactLinkCollectionFieldBuilder newTestCoverageField() {
        return newMultiArtifactLinkField("Test Coverage");
    }

    /**
     * Lowercases the label with the JVM default locale, so the result can vary by locale, then
     * replaces each space with one underscore. For example "Test Coverage" becomes "test_coverage"
     * and "SCM Tool" becomes "scm_tool". Other characters are kept as they are.
     */
    static String identity(String label) {
        return label.toLowerCase(Locale.getDefault()).replace(" ", "_");
    }

    /**
     * The label-based helpers follow one pattern: the identity is derived from the label, and the
     * label is kept verbatim for display.
     */
    static ValueWithLabelFieldBuilder newValueWithLabelField(String label) {
        return Fields.newValueWithLabelField().identity(identity(label)).label(label);
    }

    static ArtifactLinkCollectionFieldBuilder newMultiArtifactLinkField(String label) {
        return newMultiValueArtifactLinkField().identity(identity(label)).label(label);
    }

    static StringFieldBuilder newStringField(String label) {
        return Fields.newStringField().identity(identity(label)).label(label);
    }

    static DoubleFieldBuilder newDoubleField(String label) {
        return Fields.newDoubleField().identity(identity(label)).label(label);
    }

    /**
     * The label becomes the model name, and the field-to-options map is wrapped in
     * EntityModelOptions; an empty map gives a model with no option lists.
     */
    static ArtifactModel createStandardModel(String id, String label, Schema schema, Map<Field<?>, Options> options) {
        return ArtifactModel.builder().id(id).name(label).artifactSchema(schema)
                .artifactOptions(EntityModelOptions.create(options)).create();
    }

    /**
     * Keeps the argument order; with no labels the result is an Options over an empty list.
     */
    static Options createOptions(String... optionLabels) {
        return Options.create(stream(optionLabels).map(label -> ValueWithLabel.create(label)).collect(toList()));
    }

    /**
     * Holds only static helpers, so it cannot be instantiated.
     */
    private BuiltInArtifactModelFields() {
    }
}
