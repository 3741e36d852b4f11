/*
 * Supplies preconfigured field builders for HP NGA artifacts, persons, comments, test steps and
 * test runs, each mapping a field onto a shared or HP NGA-specific template. Every method returns
 * a builder rather than a finished field, so callers such as HpNgaFields and
 * HpNgaPersonHandleSchema can add copy(), dependsOn, readOnly or required before calling create().
 * The builders for workspace structure, identity, location and step text set PROP_IS_SYNTHETIC to
 * true, while the person, comment and test-step builders leave it unset.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.artifacts.spi.schema.Fields.newDateTimeField;
import static com.selvovo.artifacts.spi.schema.Fields.newLongField;
import static com.selvovo.artifacts.spi.schema.Fields.newMultiContainerLinkField;
import static com.selvovo.artifacts.spi.schema.Fields.newPersonHandleField;
import static com.selvovo.artifacts.spi.schema.Fields.newRichTextField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newTestStepsField;
import static com.selvovo.artifacts.spi.schema.Fields.newUriField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties.PROP_IS_SYNTHETIC;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ContainerLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.TestStepsFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.hp.nga.HpNgaConstants;
import com.selvovo.connector.hp.nga.HpNgaEntityType.HpNgaSupportedEntityType;

public class HpNgaFieldBuilders {

	/**
	 * Sets no identity or label of its own, only the SHARED_SPACE template mapping; the dependsOn
	 * chains in HpNgaFields and HpNgaPersonHandleSchema start from the field built from it.
	 */
	public static final ValueWithLabelFieldBuilder getSharedSpaceBuilder() {
		return newValueWithLabelField() //
				.mapsTo(HpNgaFieldTemplates.SHARED_SPACE) //
				.property(PROP_IS_SYNTHETIC, true) //
				.required();
	}

	/**
	 * Maps onto the standard PROJECT field under the identity "workspace"; callers make the
	 * created field depend on the shared-space field.
	 */
	public static final ValueWithLabelFieldBuilder getWorkspaceBuilder() {
		return newValueWithLabelField() //
				.identity("workspace") //
				.label("Workspace") //
				.mapsTo(ArtifactFields.PROJECT) //
				.property(PROP_IS_SYNTHETIC, true) //
				.required();
	}

	public static final ValueWithLabelFieldBuilder getOriginalWorkspaceBuilder() {
		return newValueWithLabelField() //
				.mapsTo(HpNgaFieldTemplates.ORIGINAL_WORKSPACE) //
				.property(PROP_IS_SYNTHETIC, true) //
				.required();
	}

	/**
	 * Exposes the artifact TYPE under the identity "entity"; HpNgaFields makes it depend on the
	 * workspace field, which gives the chain shared space, then workspace, then entity.
	 */
	public static final ValueWithLabelFieldBuilder getEntityBuilder() {
		return newValueWithLabelField() //
				.identity("entity") //
				.label("Entity") //
				.mapsTo(ArtifactFields.TYPE) //
				.property(PROP_IS_SYNTHETIC, true) //
				.required();
	}

	public static final StringFieldBuilder getFormattedIdBuilder() {
		return newStringField() //
				.mapsTo(ArtifactFields.FORMATTED_ID) //
				.property(PROP_IS_SYNTHETIC, true) //
				.required() //
				.readOnly();
	}

	/**
	 * Only http and https URLs are accepted as values, and the field is both required and
	 * read-only, as the formatted id field is.
	 */
	public static final UriFieldBuilder getLocationFieldBuilder() {
		return newUriField() //
				.mapsTo(ArtifactFields.LOCATION) //
				.property(PROP_IS_SYNTHETIC, true) //
				.urlWithSchemes("http", "https") //
				.required() //
				.readOnly();
	}

	/**
	 * Shares the TEST_STEPS_STRING template with getScriptFieldBuilder but uses the identity
	 * "test-steps-string" and sets no volatility, whereas the script builder marks its values
	 * VOLATILE.
	 */
	public static final StringFieldBuilder getTestStepsStringFieldBuilder() {
		return newStringField() //
				.identity("test-steps-string") //
				.label("Steps") //
				.mapsTo(HpNgaFieldTemplates.TEST_STEPS_STRING) //
				.withLineBreaks() //
				.property(PROP_IS_SYNTHETIC, true);
	}

	public static final TestStepsFieldBuilder getTestStepsFieldBuilder() {
		return newTestStepsField() //
				.mapsTo(TestManagementFields.TEST_STEPS) //
				.identity("test-steps") //
				.label("Steps") //
				.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true);
	}

	/**
	 * Multi-valued container link whose targets must have a TYPE attribute equal to the TEST_SUITE
	 * entity id; flatHierarchy is applied to the link.
	 */
	public static final ContainerLinkCollectionFieldBuilder getTestSuiteLinkFieldBuilder() {
		return newMultiContainerLinkField() //
				.mapsTo(HpNgaFieldTemplates.TEST_SUITE_CONTAINER_LINK) //
				.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true) //
				.flatHierarchy()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, HpNgaSupportedEntityType.TEST_SUITE.getId());
	}

	public static final StringFieldBuilder getScriptFieldBuilder() {
		return newStringField() //
				.identity("script") //
				.label("Script") //
				.mapsTo(HpNgaFieldTemplates.TEST_STEPS_STRING) //
				.withLineBreaks() //
				.volatility(Volatility.VOLATILE) //
				.property(PROP_IS_SYNTHETIC, true);
	}

	/**
	 * Does not set PROP_IS_SYNTHETIC, unlike the structural builders above;
	 * HpNgaPersonHandleSchema.ID is created straight from it without further changes.
	 */
	public static final LongFieldBuilder getPersonIdBuilder() {
		return newLongField() //
				.mapsTo(HpNgaFieldTemplates.PERSON_ID) //
				.required() //
				.readOnly();
	}

	public static final StringFieldBuilder getPersonUsernameBuilder() {
		return newStringField() //
				.mapsTo(PersonFields.USERNAME) //
				.identity("name") //
				.required() //
				.readOnly();
	}

	/**
	 * Comment content is rich text tagged with the HP NGA HTML media type from HpNgaConstants.
	 */
	public static final RichTextFieldBuilder getCommentTextBuilder() {
		return newRichTextField() //
				.mapsTo(CommentFields.CONTENT) //
				.identity("text").mediaType(HpNgaConstants.MEDIA_TYPE_NGA_HTML);
	}

	public static final DefaultFieldBuilder<PersonHandle> getCommentAuthorBuilder() {
		return newPersonHandleField() //
				.mapsTo(CommentFields.CREATOR) //
				.identity("author");
	}

	public static final DateTimeFieldBuilder getCommentCreationTimeBuilder() {
		return newDateTimeField() //
				.mapsTo(CommentFields.CREATED) //
				.identity("creation_time");
	}

	public static final StringFieldBuilder getTestStepDescriptionBuilder() {
		return newStringField() //
				.withLineBreaks() //
				.label("Description") //
				.mapsTo(TestStepFields.ACTION) //
				.required();
	}

	/**
	 * Uses VOLATILE_WHEN_EMPTY, the only volatility setting here besides the VOLATILE script
	 * field.
	 */
	public static final ValueWithLabelFieldBuilder getTestStepTypeBuilder() {
		return newValueWithLabelField() //
				.identity("test_step_type") //
				.label("Test Step Type") //
				.volatility(Volatility.VOLATILE_WHEN_EMPTY);
	}

	public static final StringFieldBuilder getTestRunStepIdBuilder() {
		return newStringField() //
				.mapsTo(TestStepFields.ID) //
				.identity("id") //
				.label("ID") //
				.readOnly() //
				.required();
	}

	/**
	 * Maps onto TEST_STEP_RESULTS rather than TEST_STEPS, so run results and planned steps are
	 * separate fields; this one is read-only, unlike getTestStepsFieldBuilder.
	 */
	public static final TestStepsFieldBuilder getTestRunStepsFieldBuilder() {
		return newTestStepsField() //
				.mapsTo(TestManagementFields.TEST_STEP_RESULTS) //
				.readOnly() //
				.identity("run_steps") //
				.label("Run Steps");
	}

	/**
	 * Private constructor, so the class is only used through its static factory methods.
	 */
	private HpNgaFieldBuilders() {
		// constants
	}
}
