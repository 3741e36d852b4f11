/*
 * Declares the fields a user can set when creating a defect, and applies only when the
 * JiraAlignIsDefectType condition holds. The list combines fixed static fields, shared fields from
 * JiraAlignFields and the artifact handle schema, and a sprint field built from the injected
 * repository. Up to seven optional fields are added last, each with an identity chosen through a
 * JiraAlignFieldIdentityMatcher built from the injected scope state provider. defineSchema returns
 * what getFieldsForCreation builds, and the defect artifact schema calls getFieldsForCreation
 * directly, so both schemas get the same creation fields.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsDefectType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@ConditionalOperation(JiraAlignIsDefectType.class)
public class JiraAlignDefectCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Used only to build the sprint field in getFieldsForCreation.
	 */
	@Inject
	private ArtifactRepository repository;

	/**
	 * A new matcher wraps this provider on each call to versionDependentDefectCreationFields, so
	 * the optional fields follow the scope state at the time the schema is defined.
	 */
	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	/**
	 * Only the mapping to ArtifactFields.PRIORITY is given here; unlike the other fields, no
	 * identity or label is set.
	 */
	public static final Field<ValueWithLabel> PRIORITY = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PRIORITY).required().create();

	public static final Field<ValueWithLabel> SEVERITY = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.SEVERITY).identity("severity").required().create();

	public static final Field<ValueWithLabel> FREQUENCY = Fields.newValueWithLabelField()
			.label("Frequency").identity("frequency").create();

	public static final Field<ValueWithLabel> KANBAN_STATUS = Fields.newValueWithLabelField()
			.label("Kanban Status").identity("kanbanStatus").create();

	/**
	 * Required, so creation input must supply a value for this flag.
	 */
	private static final Field<Boolean> CLOSED = ((DefaultFieldBuilder) Fields.newBooleanField()
			.mapsTo(ArtifactFields.CLOSED).label("Is Status Open").identity("isStatusOpen").required()).create();

	/**
	 * Description is HTML rich text capped at 4000 characters.
	 */
	private static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
			.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).mediaType(MediaType.TEXT_HTML).maxLength(4000).create();

	/**
	 * Declared as depending on the TYPE field from the handle schema; getFieldsForCreation adds
	 * TYPE to the same list, so the field STATE depends on is always present next to it.
	 */
	private static final Field<ValueWithLabel> STATE = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.STATUS).label("State").dependsOn(JiraAlignArtifactHandleSchema.TYPE)
			.identity("state").required().create();

	private static final Field<PersonHandle> ASSIGNED_TO = ((DefaultFieldBuilder) Fields.newPersonHandleField()
			.mapsTo(ArtifactFields.ASSIGNEE).label("Assigned To").identity("assignedTo")).create();

	private static final Field<PersonHandle> FIXED_BY = ((DefaultFieldBuilder) Fields.newPersonHandleField()
			.label("Fixed By").identity("fixedBy")).create();

	/**
	 * The three result fields accept up to 4000 characters with line breaks, while the build
	 * fields below are single-line and capped at 300.
	 */
	private static final Field<String> ACTUAL_RESULTS = Fields.newStringField()
			.label("Actual Results").identity("actualResults").maxLength(4000).withLineBreaks().create();

	private static final Field<String> EXPECTED_RESULTS = Fields.newStringField()
			.label("Expected Results").identity("expectedResults").maxLength(4000).withLineBreaks().create();

	private static final Field<String> FIX_RESULTS = Fields.newStringField()
			.label("Fix Results").identity("fixResults").maxLength(4000).withLineBreaks().create();

	private static final Field<String> BUILD_FOUND = Fields.newStringField()
			.label("Found Build").identity("foundBuild").maxLength(300).create();

	private static final Field<String> BUILD_FIXED = Fields.newStringField()
			.label("Fixed Build").identity("fixedBuild").maxLength(300).create();

	private static final Field<String> BUILD_VERIFIED = Fields.newStringField()
			.label("Verified Build").identity("verifiedBuild").maxLength(300).create();

	/**
	 * The estimates are bounded by minValue 0 and maxValue 100000, so a negative value falls
	 * outside the declared range.
	 */
	private static final Field<Double> POINTS_ESTIMATE = Fields.newDoubleField()
			.label("Points").identity("pointsEstimate").maxValue(100000D).minValue(0D).create();

	private static final Field<Double> HOURS_ESTIMATE = Fields.newDoubleField()
			.label("Hours").identity("hoursEstimate").maxValue(100000D).minValue(0D).create();

	private static final Field<Double> HOURS_REMAINING = Fields.newDoubleField()
			.label("Remaining(hr)").identity("hoursRemaining").maxValue(100000D).minValue(0D).create();

	/**
	 * A free-text reference of up to 200 characters, separate from the boolean duplicate flag that
	 * addDuplicateOfField may add.
	 */
	private static final Field<String> DUPLICATE_OF = Fields.newStringField()
			.label("Duplicate Of").identity("duplicateOf").maxLength(200).create();

	public static final Field<Boolean> COMMERCIALIZE = ((DefaultFieldBuilder) Fields.newBooleanField()
			.label("Commercialize").identity("isCommercialized")).create();

	public static final Field<Boolean> PM_REVIEWED = ((DefaultFieldBuilder) Fields.newBooleanField()
			.label("PM Reviewed").identity("isPmReviewed")).create();

	/**
	 * Links the defect to a parent artifact under the identity "storyId".
	 * requiresTargetAttributeValue limits targets to artifacts whose TYPE equals the story type
	 * id.
	 */
	private static final Field<ArtifactLink> STORY_LINK = Fields.newArtifactLinkField()
			.mapsTo(ArtifactFields.PARENT_ARTIFACT).identity("storyId")
			.requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.STORY.getId()).create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Returns a freshly built list, the same one the defect artifact schema gets through
		// getFieldsForCreation.
		return getFieldsForCreation();
	}

	public List<Field<?>> getFieldsForCreation() {
		// A new mutable list is built on each call, so a caller can concatenate or change it
		// without affecting other callers. The order is defect-specific constants, shared fields,
		// the sprint field, then the version-dependent fields.
		List<Field<?>> fields = new ArrayList<>();
		fields.add(PRIORITY);
		fields.add(SEVERITY);
		fields.add(CLOSED);
		fields.add(STATE);
		fields.add(DESCRIPTION);
		fields.add(FREQUENCY);
		fields.add(ASSIGNED_TO);
		fields.add(FIXED_BY);
		fields.add(EXPECTED_RESULTS);
		fields.add(ACTUAL_RESULTS);
		fields.add(FIX_RESULTS);
		fields.add(BUILD_FOUND);
		fields.add(BUILD_FIXED);
		fields.add(BUILD_VERIFIED);
		fields.add(KANBAN_STATUS);
		fields.add(POINTS_ESTIMATE);
		fields.add(HOURS_ESTIMATE);
		fields.add(HOURS_REMAINING);
		fields.add(DUPLICATE_OF);
		fields.add(COMMERCIALIZE);
		fields.add(PM_REVIEWED);
		fields.add(STORY_LINK);
		fields.add(JiraAlignFields.TAGS);
		fields.add(JiraAlignFields.RELEASE_VEHICLES);
		fields.add(JiraAlignFields.SUMMARY);
		fields.add(JiraAlignFields.PROGRAM);
		fields.add(JiraAlignFields.RELEASE);
		fields.add(JiraAlignArtifactHandleSchema.TYPE);
		fields.add(JiraAlignFields.TEAM);
		// Unlike the static constants, the sprint field is created on each call from the injected
		// repository.
		fields.add(JiraAlignFields.createSprintField(repository));

		// Fields that depend on the version of JiraAlign
		fields.addAll(versionDependentDefectCreationFields());

		return fields;
	}

	/**
	 * Each helper adds at most one field, so the result holds between zero and seven fields. All
	 * seven lookups share one matcher instance.
	 */
	private List<Field<?>> versionDependentDefectCreationFields() {
		JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(
				artifactSchemaScopeStateProvider);

		List<Field<?>> versionDependentDefectCreationFields = new ArrayList<>();

		// The order of these calls sets the order of the optional fields in the returned list.
		addAffectsDocField(versionDependentDefectCreationFields, fieldIdentityMatcher);
		addBlockedCheckField(versionDependentDefectCreationFields, fieldIdentityMatcher);
		addBlockedReasonField(versionDependentDefectCreationFields, fieldIdentityMatcher);
		addCategoryField(versionDependentDefectCreationFields, fieldIdentityMatcher);
		addDuplicateOfField(versionDependentDefectCreationFields, fieldIdentityMatcher);
		addFromCustomerField(versionDependentDefectCreationFields, fieldIdentityMatcher);
		addStepsToReproduceField(versionDependentDefectCreationFields, fieldIdentityMatcher);

		return versionDependentDefectCreationFields;
	}

	/**
	 * For example, if the matcher returns "affectsDoc" from the candidates "isAffectingDoc",
	 * "affectsDoc" and "affectDoc", a boolean field mapped to AFFECTS_DOC is added with identity
	 * "affectsDoc". If no identity comes back, nothing is added.
	 */
	private void addAffectsDocField(List<Field<?>> versionDependentDefectCreationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		Optional<String> affectsDocIdentity = fieldIdentityMatcher.getBestIdMatch("isAffectingDoc", "affectsDoc",
				"affectDoc");
		if (affectsDocIdentity.isPresent()) {
			versionDependentDefectCreationFields.add(((DefaultFieldBuilder) Fields.newBooleanField().mapsTo(JiraAlignFieldTemplates.AFFECTS_DOC)
					.identity(affectsDocIdentity.get())).create());
		}
	}

	/**
	 * Adds a boolean field mapped to BLOCKED_CHECK, using whichever of "isBlocked" or "blockedChk"
	 * the matcher returns. Nothing is added when the Optional is empty.
	 */
	private void addBlockedCheckField(List<Field<?>> versionDependentDefectCreationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		Optional<String> blockedCheckIdentity = fieldIdentityMatcher.getBestIdMatch("isBlocked", "blockedChk");
		if (blockedCheckIdentity.isPresent()) {
			versionDependentDefectCreationFields.add(((DefaultFieldBuilder) Fields.newBooleanField().mapsTo(JiraAlignFieldTemplates.BLOCKED_CHECK)
					.identity(blockedCheckIdentity.get())).create());
		}
	}

	/**
	 * Adds a single-line text field capped at 200 characters, mapped to BLOCKED_REASON, under the
	 * matched identity "blockedReason" or "blocked".
	 */
	private void addBlockedReasonField(List<Field<?>> versionDependentDefectCreationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		Optional<String> blockedReasonIdentity = fieldIdentityMatcher.getBestIdMatch("blockedReason", "blocked");
		if (blockedReasonIdentity.isPresent()) {
			versionDependentDefectCreationFields.add(Fields.newStringField().mapsTo(JiraAlignFieldTemplates.BLOCKED_REASON)
					.identity(blockedReasonIdentity.get()).maxLength(200).create());
		}
	}

	/**
	 * Adds a value-with-label field mapped to CATEGORY, identified as "category" or "categoryId",
	 * whichever the matcher returns.
	 */
	private void addCategoryField(List<Field<?>> versionDependentDefectCreationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		Optional<String> categoryIdentity = fieldIdentityMatcher.getBestIdMatch("category", "categoryId");
		if (categoryIdentity.isPresent()) {
			versionDependentDefectCreationFields.add(Fields.newValueWithLabelField().mapsTo(JiraAlignFieldTemplates.CATEGORY)
					.identity(categoryIdentity.get()).create());
		}
	}

	/**
	 * Adds a boolean field mapped to the DUPLICATE_OF template, under the identity "isDuplicate"
	 * or "duplicateOfChk". It sits alongside the string DUPLICATE_OF constant in the same list.
	 */
	private void addDuplicateOfField(List<Field<?>> versionDependentDefectCreationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		Optional<String> duplicateOfIdentity = fieldIdentityMatcher.getBestIdMatch("isDuplicate", "duplicateOfChk");
		if (duplicateOfIdentity.isPresent()) {
			versionDependentDefectCreationFields.add(((DefaultFieldBuilder) Fields.newBooleanField().mapsTo(JiraAlignFieldTemplates.DUPLICATE_OF)
					.identity(duplicateOfIdentity.get())).create());
		}
	}

	/**
	 * Adds a boolean field mapped to FROM_CUSTOMER, under the identity "isCustomerIssue" or
	 * "customerIssue", only when the matcher returns one.
	 */
	private void addFromCustomerField(List<Field<?>> versionDependentDefectCreationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		Optional<String> fromCustomerIdentity = fieldIdentityMatcher.getBestIdMatch("isCustomerIssue", "customerIssue");
		if (fromCustomerIdentity.isPresent()) {
			versionDependentDefectCreationFields.add(((DefaultFieldBuilder) Fields.newBooleanField().mapsTo(JiraAlignFieldTemplates.FROM_CUSTOMER)
					.identity(fromCustomerIdentity.get())).create());
		}
	}

	/**
	 * Adds a text field mapped to STEPS_TO_REPRODUCE with the same limits as the result fields:
	 * 4000 characters and line breaks allowed.
	 */
	private void addStepsToReproduceField(List<Field<?>> versionDependentDefectCreationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		Optional<String> stepsToReproduceIdentity = fieldIdentityMatcher.getBestIdMatch("stepsToReproduce", "reproduce");
		if (stepsToReproduceIdentity.isPresent()) {
			versionDependentDefectCreationFields.add(Fields.newStringField().mapsTo(JiraAlignFieldTemplates.STEPS_TO_REPRODUCE)
					.identity(stepsToReproduceIdentity.get()).maxLength(4000).withLineBreaks().create());
		}
	}

}
