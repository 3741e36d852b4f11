/*
 * Provides factory methods that each return a new, still-open field builder preset with a TestRail
 * identity, a label and often a standard mapping, so schema classes can add readOnly(), required()
 * or other settings before calling create(). IS_SYNTHETIC is set by attachments, location,
 * parentTestId, project, revision and type; all of these except parentTestId use identities that
 * start with $. The section and parentSection links each build their own test-suite field as a
 * dependency, and that suite field in turn depends on the test case schema's PROJECT field.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.gurock.testrail.convert.fields.TestRailRichTextFieldConverter;
import com.selvovo.connector.gurock.testrail.model.TestRailType;

import java.util.concurrent.TimeUnit;

public class TestRailFieldBuilders {
	/**
	 * Boolean property key stored under the name isSynthetic.
	 */
	public static final FieldPropertyKey<Boolean> IS_SYNTHETIC = FieldPropertyKey.booleanProperty("isSynthetic");
	/**
	 * The constant's name differs from the key it writes, usesHashRevision; no builder in this
	 * class sets it.
	 */
	public static final FieldPropertyKey<Boolean> USES_COMPOSITE_REVISION = FieldPropertyKey
			.booleanProperty("usesHashRevision");

	public static DefaultFieldBuilder<PersonHandle> assignedTo() {
		return Fields.newPersonHandleField().mapsTo(ArtifactFields.ASSIGNEE).identity("assignedto_id")
				.label("Assigned To");
	}

	public static AttachmentCollectionFieldBuilder attachments() {
		// Read-only synthetic collection mapped to the standard attachments field, with
		// nonEmptyContent set on the builder.
		return Fields.newAttachmentsField().identity("$attachments").label("Attachments")
				.mapsTo(ArtifactFields.ATTACHMENTS).property(IS_SYNTHETIC, true).nonEmptyContent().readOnly();
	}

	/**
	 * Both comment() and description() map to RICH_TEXT_DESCRIPTION with the markdown media type.
	 */
	public static RichTextFieldBuilder comment() {
		return Fields.newRichTextField().mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION)
				.mediaType(TestRailRichTextFieldConverter.RICH_TEXT_MARKDOWN).identity("comment").label("Comment");
	}

	public static DefaultFieldBuilder<PersonHandle> createdBy() {
		return Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR).identity("created_by")
				.label("Created By").readOnly();
	}

	public static DateTimeFieldBuilder createdOn() {
		return Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED).identity("created_on").label("Created On")
				.readOnly();
	}

	public static StringFieldBuilder defects() {
		return Fields.newStringField().identity("defects").label("Defects");
	}

	public static RichTextFieldBuilder description() {
		// Sets no identity or label, leaving both to the caller.
		return Fields.newRichTextField().mediaType(TestRailRichTextFieldConverter.RICH_TEXT_MARKDOWN)
				.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
	}

	public static LongFieldBuilder displayOrder() {
		// Read-only and mapped to LONG_RANK, so the display order is exposed as a rank.
		return Fields.newLongField().identity("display_order").label("Display Order").mapsTo(ArtifactFields.LONG_RANK)
				.readOnly();
	}

	/**
	 * Durations are held to whole seconds with a minimum of one second; estimate() is set up the
	 * same way.
	 */
	public static DurationFieldBuilder elapsed() {
		return Fields.newDurationField().identity("elapsed").label("Elapsed").constrainPrecision(TimeUnit.SECONDS)
				.minValue(1, TimeUnit.SECONDS);
	}

	public static DurationFieldBuilder estimate() {
		return Fields.newDurationField().identity("estimate").label("Estimate").constrainPrecision(TimeUnit.SECONDS)
				.minValue(1, TimeUnit.SECONDS);
	}

	/**
	 * Keeps the seconds precision but sets no minimum and is read-only.
	 */
	public static DurationFieldBuilder estimateForecast() {
		return Fields.newDurationField().identity("estimate_forecast").label("Estimate Forecast")
				.constrainPrecision(TimeUnit.SECONDS).readOnly();
	}

	public static StringFieldBuilder id() {
		// IDs may not contain a space or any of - . / + ~ ! @ $ # %; parentTestId() applies the
		// same set.
		return Fields.newStringField().identity("id").label("ID").mapsTo(ArtifactFields.FORMATTED_ID)
				.illegalCharacters(" -./+~!@$#%").required();
	}

	public static UriFieldBuilder location() {
		return Fields.newUriField().mapsTo(ArtifactFields.LOCATION).identity("$location").label("Location")
				.property(IS_SYNTHETIC, true).readOnly();
	}

	public static StringFieldBuilder name() {
		return Fields.newStringField().identity("name").label("Name").mapsTo(ArtifactFields.SUMMARY).required();
	}

	public static ContainerLinkFieldBuilder parentSection() {
		// Each call builds a new required, read-only test-suite field as the dependency, and the
		// link must target an artifact whose TYPE is the section type ID. Unlike section(), this
		// link is not marked required.
		return Fields.newContainerLinkField().identity("parent_id").label("Parent Section")
				.mapsTo(TestRailFieldTemplates.SECTION).dependsOn(testSuite().required().readOnly().create())
				.requiresTargetAttributeValue(ArtifactFields.TYPE, TestRailType.SECTION.getId());
	}

	public static StringFieldBuilder parentTestId() {
		return Fields.newStringField().mapsTo(TestRailFieldTemplates.PARENT_TEST_ID).readOnly().required()
				.property(IS_SYNTHETIC, true).illegalCharacters(" -./+~!@$#%");
	}

	public static ValueWithLabelFieldBuilder priority() {
		// Required and mapped to the standard priority field, but given no label.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PRIORITY).identity("priority_id").required();
	}

	public static ValueWithLabelFieldBuilder project() {
		// The scope's PROJECT attribute is built from this method as well.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("$project")
				.property(IS_SYNTHETIC, true).required();
	}

	public static StringFieldBuilder references() {
		return Fields.newStringField().identity("refs").label("References");
	}

	public static DefaultFieldBuilder<Revision> revision() {
		// Synthetic field with identity $revision; no standard mapping is set.
		return Fields.newRevisionField().identity("$revision").label("Revision").property(IS_SYNTHETIC, true);
	}

	public static ContainerLinkFieldBuilder section() {
		return Fields.newContainerLinkField().identity("section_id").label("Section")
				.mapsTo(TestRailFieldTemplates.SECTION).dependsOn(testSuite().required().readOnly().create())
				.requiresTargetAttributeValue(ArtifactFields.TYPE, TestRailType.SECTION.getId()).required();
	}

	public static ArtifactLinkFieldBuilder testCase() {
		// Required link that must point at an artifact whose TYPE is the test case type ID.
		return Fields.newArtifactLinkField().identity("case_id").label("Test Case")
				.requiresTargetAttributeValue(ArtifactFields.TYPE, TestRailType.TEST_CASE.getId()).required();
	}

	public static ValueWithLabelFieldBuilder template() {
		// Declared as depending on the test case schema's PROJECT field, like testSuite().
		return Fields.newValueWithLabelField().identity("template_id").label("Template")
				.dependsOn(TestRailTestCaseArtifactSchema.PROJECT).required();
	}

	public static ArtifactLinkFieldBuilder test() {
		// Unlike testCase(), this link to a test is not marked required.
		return Fields.newArtifactLinkField().identity("test_id").label("Test").requiresTargetAttributeValue(
				ArtifactFields.TYPE, TestRailType.TEST.getId());
	}

	public static ValueWithLabelFieldBuilder testStatus() {
		return Fields.newValueWithLabelField().identity("status_id").label("Status").mapsTo(ArtifactFields.STATUS)
				.required();
	}

	public static ValueWithLabelFieldBuilder testCaseType() {
		return Fields.newValueWithLabelField().identity("type_id").label("Case Type").required();
	}

	public static ContainerLinkFieldBuilder testSuite() {
		// flatHierarchy() is set on the suite link, and its label comes from
		// TestRailType.TEST_SUITE rather than from the template label.
		return Fields.newContainerLinkField().flatHierarchy().identity("suite_id")
				.label(TestRailType.TEST_SUITE.getLabel()).mapsTo(TestRailFieldTemplates.TEST_SUITE)
				.dependsOn(TestRailTestCaseArtifactSchema.PROJECT)
				.requiresTargetAttributeValue(ArtifactFields.TYPE, TestRailType.TEST_SUITE.getId());
	}

	public static StringFieldBuilder title() {
		// Same mapping to SUMMARY as name(); the two differ only in identity and label.
		return Fields.newStringField().identity("title").label("Title").mapsTo(ArtifactFields.SUMMARY).required();
	}

	public static ValueWithLabelFieldBuilder type() {
		// Identity $type is synthetic; scope, handle and retriever all read the type through this
		// field.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("$type")
				.property(IS_SYNTHETIC, true).required();
	}

	public static StringFieldBuilder version() {
		// Plain optional string with no mapping.
		return Fields.newStringField().identity("version").label("Version");
	}
}
