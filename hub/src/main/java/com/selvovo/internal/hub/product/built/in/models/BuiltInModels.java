/*
 * Static helpers that the built-in model classes in this package use to declare fields, option
 * lists and artifact models. Each field helper returns a builder that has not yet been created and
 * is mapped to one smart field. Callers can therefore add a label before calling create. The model
 * helpers then assemble the created fields, schemas and entity options into ArtifactModel
 * instances, and createModel wraps those into one BuiltInArtifactModels. The class holds no state
 * and cannot be instantiated.
 */
package com.selvovo.internal.hub.product.built.in.models;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.spi.schema.WorklogsFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelCapabilities;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.artifactmodel.EntityModelOptions;
import com.selvovo.hub.artifactmodel.SmartFields;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

class BuiltInModels {
	public static StringFieldBuilder formattedId() {
		return Fields.<String> newStringField().mapsTo(SmartFields.FORMATTED_ID);
	}

	/**
	 * Each call starts a new builder. ModelsWithTestSteps uses this three times with different
	 * labels, and no label carries over to another field.
	 */
	public static StringFieldBuilder summary() {
		return Fields.<String> newStringField().mapsTo(SmartFields.SUMMARY);
	}

	/**
	 * The description and both test-step text fields go through richTextBuilder, so all three are
	 * HTML rich text.
	 */
	public static RichTextFieldBuilder description() {
		return richTextBuilder(SmartFields.RICH_TEXT_DESCRIPTION);
	}

	public static ValueWithLabelFieldBuilder priority() {
		return Fields.newValueWithLabelField().mapsTo(SmartFields.PRIORITY);
	}

	public static ValueWithLabelFieldBuilder status() {
		return Fields.newValueWithLabelField().mapsTo(SmartFields.STATUS);
	}

	public static DefaultFieldBuilder<PersonHandle> assignee() {
		return Fields.newPersonHandleField().mapsTo(SmartFields.ASSIGNEE);
	}

	public static ArtifactLinkFieldBuilder parent() {
		return Fields.newArtifactLinkField().mapsTo(SmartFields.PARENT_ARTIFACT);
	}

	public static WorklogsFieldBuilder worklogs() {
		return Fields.newWorklogsField().mapsTo(SmartFields.WORKLOGS);
	}

	public static DateFieldBuilder executed() {
		return Fields.newDateField().mapsTo(SmartFields.EXECUTED);
	}

	public static RichTextFieldBuilder testStepAction() {
		return richTextBuilder(SmartFields.TEST_STEP_RICH_TEXT_ACTION);
	}

	public static RichTextFieldBuilder testStepExpectedResults() {
		return richTextBuilder(SmartFields.TEST_STEP_RICH_TEXT_EXPECTED_RESULT);
	}

	/**
	 * The worklog duration, id, start date and worker helpers all mark their fields required.
	 */
	public static DurationFieldBuilder worklogDuration() {
		return Fields.newDurationField().mapsTo(SmartFields.WORKLOG_DURATION).required();
	}

	public static StringFieldBuilder worklogId() {
		return Fields.<String> newStringField().mapsTo(SmartFields.WORKLOG_ID).required();
	}

	public static DateFieldBuilder worklogStartDate() {
		return Fields.newDateField().mapsTo(SmartFields.WORKLOG_START).required();
	}

	public static DefaultFieldBuilder<PersonHandle> worklogWorker() {
		return Fields.newPersonHandleField().mapsTo(SmartFields.WORKLOG_WORKER).required();
	}

	/**
	 * Unlike the other worklog fields, the charge code is left optional.
	 */
	public static ValueWithLabelFieldBuilder worklogChargeCode() {
		return Fields.newValueWithLabelField().mapsTo(SmartFields.WORKLOG_CHARGE_CODE);
	}

	/**
	 * Each label becomes a value equal to its lowercase form under the English locale, with the
	 * label kept as display text. For example, "Not Completed" yields the value "not completed".
	 * Locale.ENGLISH keeps the lowercasing independent of the default locale. Label order is kept,
	 * and calling with no labels builds Options from an empty list.
	 */
	public static Options createOptions(String... labels) {
		return Arrays.stream(labels)
				.map(label -> ValueWithLabel.create(label.toLowerCase(Locale.ENGLISH), label))
				.collect(Collectors.collectingAndThen(Collectors.toList(), Options::create));
	}

	/**
	 * Sets no capabilities, unlike the two variants below. The fields form a single artifact
	 * schema in the order given.
	 */
	public static ArtifactModel createArtifactModel(String id, String name, EntityModelOptions options,
			Field<?>... fields) {
		return ArtifactModel.builder()
				.id(id)
				.name(name)
				.artifactOptions(options)
				.artifactSchema(Schemas.schemaWithFields(fields))
				.create();
	}

	/**
	 * Tags the model with the TESTING capability. It takes prebuilt schemas for both the artifact
	 * and its test steps, each paired with its own options.
	 */
	public static ArtifactModel createArtifactModelWithTestSteps(String id, String name, Schema artifactSchema, EntityModelOptions artifactOptions, Schema testStepSchema,
			EntityModelOptions testStepOptions) {
		return ArtifactModel.builder()
				.id(id)
				.name(name)
				.capabilities(ImmutableSet.of(ArtifactModelCapabilities.TESTING))
				.artifactSchema(artifactSchema)
				.artifactOptions(artifactOptions)
				.testStepSchema(testStepSchema)
				.testStepOptions(testStepOptions)
				.create();
	}

	/**
	 * Same shape as the test-step variant, but with the WORKLOG capability and a worklog schema
	 * with its options.
	 */
	public static ArtifactModel createArtifactModelWithWorklogs(String id, String name, Schema artifactSchema, EntityModelOptions artifactOptions, Schema worklogSchema,
			EntityModelOptions worklogOptions) {
		return ArtifactModel.builder()
				.id(id)
				.name(name)
				.capabilities(ImmutableSet.of(ArtifactModelCapabilities.WORKLOG))
				.artifactSchema(artifactSchema)
				.artifactOptions(artifactOptions)
				.worklogSchema(worklogSchema)
				.worklogOptions(worklogOptions)
				.create();
	}

	public static BuiltInArtifactModels createModel(ArtifactModel... models) {
		// Arrays.asList keeps the argument order of the models.
		return new BuiltInArtifactModels(Arrays.asList(models));
	}

	private static RichTextFieldBuilder richTextBuilder(FieldTemplate<RichText> smartField) {
		// The HTML media type is set after mapsTo on every rich-text field built here.
		return Fields.newRichTextField().mapsTo(smartField).mediaType(MediaType.TEXT_HTML);
	}

	/**
	 * The private constructor leaves the static methods as the only way to use the class.
	 */
	private BuiltInModels() {
	}

}
