/*
 * Turns one Targetprocess field description into a builder for the artifact schema, or into null
 * when the field is left out. The static entry point wraps its inputs in an instance that is used
 * for one field and then discarded. The instance's switch on the field's type string picks a
 * factory method. Each factory asks the shared ManagedFields for a builder and, for certain field
 * names, maps it to an ArtifactFields entry or a connector template. Link fields and release or
 * iteration fields also check the practice names and the artifact type before building anything.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessMarkupLanguageProvider;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessResourceItem;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessFieldBuilderCreator {

	private final String fieldItemName;
	private final boolean isCollectionField;
	private final TargetprocessType artifactType;
	private final ManagedFields managedFields;
	private final TargetprocessResourceItem fieldItem;
	/**
	 * Practice names that the static entry point receives as supportedTypes. Artifact links expand
	 * them into type names, and iteration fields look for "Iterations" among them.
	 */
	private final List<String> practicesInProcess;

	private static final int NAME_MAX_LENGTH = 255;
	/**
	 * Lower bound shared by every DateTime field and by the date-only PlannedEndDate field.
	 */
	private static final Date MIN_DATE = DateFieldBuilder.newIso8601Date("1900-01-01");
	// must be range [0, Integer.MAX_VALUE]
	public final static Long LONG_MIN_VALUE = 0L;
	/**
	 * Integer.MAX_VALUE widened to long, so Int32 fields accept 0 through 2147483647;
	 * TargetprocessFields.ID and the person handle ID reuse these bounds.
	 */
	public final static Long LONG_MAX_VALUE = (long) Integer.MAX_VALUE;

	private TargetprocessFieldBuilderCreator(ManagedFields managedFields, TargetprocessResourceItem field,
			TargetprocessType artifactType, boolean isCollectionField, List<String> practicesInProcess) {
		this.managedFields = managedFields;
		this.fieldItemName = field.getName();
		this.artifactType = artifactType;
		this.isCollectionField = isCollectionField;
		this.fieldItem = field;
		this.practicesInProcess = practicesInProcess;
	}

	/**
	 * Returns null in three cases: an unsupported type string, a single artifact link whose type
	 * is listed by no practice, or a release or iteration field that
	 * newReleaseIterationFieldBuilder excludes.
	 */
	@Nullable
	public static FieldBuilder<?, ?> createAndSetBuilder(ManagedFields managedFields, TargetprocessResourceItem field,
			TargetprocessType artifactType, boolean isCollectionField, List<String> supportedTypes) {
		TargetprocessFieldBuilderCreator builderCreator = new TargetprocessFieldBuilderCreator(managedFields, field,
				artifactType, isCollectionField, supportedTypes);
		return builderCreator.createAndSetBuilder();
	}

	@Nullable
	private FieldBuilder<?, ?> createAndSetBuilder() {
		// Dispatch is on the type string, not the field name: a field named "Owner" typed
		// "GeneralUser" becomes a person handle field, or a multi-person field when
		// isCollectionField is set. A null type string would throw NullPointerException here.
		switch (fieldItem.getFieldType()) {
		case "Boolean":
			return newBooleanFieldBuilder();
		case "String":
			return newStringFieldBuilder();
		case "DateTime":
			return newDateTimeFieldBuilder();
		case "Double":
		case "Decimal":
			return newDoubleFieldBuilder();
		case "Int32":
			return newLongFieldBuilder();
		case "GeneralUser":
		case "Assignment":
			return isCollectionField ? newMultiPersonHandleField() : newPersonHandleField();
		case "Attachment":
			// Read-Only attachments
			return managedFields.newAttachmentsField().readOnly().nonEmptyContent();
		case "Comment":
			return managedFields.newCommentsField();
		case "EntityType":
			return newEntityTypeFieldBuilder();
		// Fields of Artifact Link type
		case "Bug":
		case "Feature":
		case "UserStory":
		case "Epic":
		case "Request":
		case "Task":
		case "TestPlan":
		case "TestPlanRun":
			// The type string also names the linked entity type, which each link builder places
			// into its TYPE constraint.
			return isCollectionField ? newMultiArtifactLinkFieldBuilder() : newArtifactLinkFieldBuilder();
		// Fields of Value With Label type
		case "EntityState":
		case "Priority":
		case "Project":
		case "RequestType":
		case "RequestSourceEnum":
		case "Severity":
		case "TeamAssignment":
		case "TeamIteration":
			// Mappings for these are chosen by field name, so a field named "EntityState" maps to
			// STATUS, while "RequestType" and the other unlisted names stay unmapped.
			return isCollectionField ? newMultiValueWithLabelField() : newValueWithLabelField();
		case "Release":
		case "Iteration":
			return newReleaseIterationFieldBuilder();
		default:
			// Other field types are not supported
			return null;
		}
	}

	private DefaultFieldBuilder<Boolean> newBooleanFieldBuilder() {
		return managedFields.newBooleanField();
	}

	private DoubleFieldBuilder newDoubleFieldBuilder() {
		if ("NumericPriority".equals(fieldItemName)) {
			// Custom cases to show all signs after float point
			return managedFields.newDoubleField().maxFractionalDigits(12);
		}
		// Other Double and Decimal fields get the shared preset from TargetprocessFieldBuilders: 0
		// to 99999999999999, with at most 4 fractional digits.
		return managedFields.newFromExisting(TargetprocessFieldBuilders.newDouble());
	}

	private FieldBuilder<Date, ?> newDateTimeFieldBuilder() {
		// Checked before the date-time builder is created, so PlannedEndDate becomes a date-only
		// field and never enters the switch below.
		if ("PlannedEndDate".equals(fieldItemName)) {
			return newPlannedEndDateFieldBuilder();
		}

		DateTimeFieldBuilder builder = managedFields.newDateTimeField().minValue(MIN_DATE);
		// Names not listed keep only the MIN_DATE bound and get no mapping.
		switch (fieldItemName) {
		case "CreateDate":
			builder.mapsTo(ArtifactFields.CREATED);
			break;
		case "StartDate":
			builder.mapsTo(TargetprocessFieldTemplates.START_DATE);
			break;
		case "EndDate":
			builder.mapsTo(ArtifactFields.COMPLETED);
			break;
		case "ModifyDate":
			builder.mapsTo(ArtifactFields.MODIFIED);
			break;
		case "PlannedStartDate":
			builder.mapsTo(TargetprocessFieldTemplates.PLANNED_START_DATE);
			break;
		}

		return builder;
	}

	private LongFieldBuilder newLongFieldBuilder() {
		LongFieldBuilder builder = managedFields.newLongField().minValue(LONG_MIN_VALUE).maxValue(LONG_MAX_VALUE);
		if ("Id".equals(fieldItemName)) {
			builder.mapsTo(TargetprocessFieldTemplates.ID);
		}

		return builder;
	}

	@Nullable
	private ArtifactLinkFieldBuilder newArtifactLinkFieldBuilder() {
		String fieldType = fieldItem.getFieldType();
		// Flattens the type lists of all practices before the check. If none of the practices
		// lists the field type, the method returns null and the field is dropped from the schema.
		boolean isSupportedInProcess = practicesInProcess.stream()
				.flatMap(practiceName -> TargetprocessType.getTypesInPractice(practiceName).stream())
				.collect(Collectors.toList()).contains(fieldType);
		if (isSupportedInProcess) {
			ArtifactLinkFieldBuilder builder = managedFields.newArtifactLinkField()
					.requiresTargetAttributeValue(ArtifactFields.TYPE, ImmutableList.of(fieldType));
			// Here the field's name, not its type, is compared with the parent of the artifact
			// type being described. isSupportedType is evaluated first, so getTypeByName is only
			// called for names it accepts.
			if (TargetprocessType.isSupportedType(fieldItemName) && TargetprocessType.getTypeByName(fieldItemName)
					.equals(artifactType.getParent())) {
				builder.mapsTo(ArtifactFields.PARENT_ARTIFACT);
			}
			return builder;
		}

		return null;
	}

	private ArtifactLinkCollectionFieldBuilder newMultiArtifactLinkFieldBuilder() {
		// Unlike the single link, this has no practice check and no parent mapping, so it never
		// returns null.
		return managedFields.newMultiValueArtifactLinkField()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, ImmutableList.of(fieldItem.getFieldType()));
	}

	private FieldBuilder<?, ?> newStringFieldBuilder() {
		// "Tags" has String type but becomes a multi-value label field that accepts new values;
		// "Name" maps to the summary and is capped at NAME_MAX_LENGTH.
		switch (fieldItemName) {
		case "Name":
			return managedFields.newStringField().mapsTo(ArtifactFields.SUMMARY).maxLength(NAME_MAX_LENGTH);
		case "Description":
			return managedFields.newRichTextField().mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION)
					.mediaType(TargetprocessMarkupLanguageProvider.TARGETPROCESS_HTML);
		case "Tags":
			return managedFields.newMultiValueWithLabelField().acceptsNewValues();
		}
		return managedFields.newStringField();
	}

	private ValueWithLabelFieldBuilder newValueWithLabelField() {
		ValueWithLabelFieldBuilder builder = managedFields.newValueWithLabelField();
		// The "Release" case is reached through newReleaseIterationFieldBuilder; names not listed
		// here get a plain, unmapped label field.
		switch (fieldItemName) {
		case "Project":
			builder.mapsTo(ArtifactFields.PROJECT);
			break;
		case "EntityState":
			builder.mapsTo(ArtifactFields.STATUS);
			break;
		case "Priority":
			builder.mapsTo(ArtifactFields.PRIORITY);
			break;
		case "Severity":
			builder.mapsTo(ArtifactFields.SEVERITY);
			break;
		case "Release":
			builder.mapsTo(TargetprocessFieldTemplates.RELEASE);
			break;
		}

		return builder;
	}

	private ValueWithLabelCollectionFieldBuilder newMultiValueWithLabelField() {
		ValueWithLabelCollectionFieldBuilder builder = managedFields.newMultiValueWithLabelField();
		// This method also serves Release fields on Release artifacts, which receive no mapping
		// because their name is not "AssignedTeams".
		if ("AssignedTeams".equals(fieldItemName)) {
			builder.mapsTo(TargetprocessFieldTemplates.TEAMS);
		}

		return builder;
	}

	private DefaultFieldBuilder<PersonHandle> newPersonHandleField() {
		DefaultFieldBuilder<PersonHandle> builder = managedFields.newPersonHandleField();
		if ("LastEditor".equals(fieldItemName)) {
			builder.mapsTo(ArtifactFields.MODIFIED_BY);
		}

		return builder;
	}

	private PersonHandleCollectionFieldBuilder newMultiPersonHandleField() {
		PersonHandleCollectionFieldBuilder builder = managedFields.newMultiPersonHandleField();
		if ("Assignments".equals(fieldItemName)) {
			builder.mapsTo(ArtifactFields.ASSIGNEES);
		}

		return builder;
	}

	private DateFieldBuilder newPlannedEndDateFieldBuilder() {
		return managedFields.newDateField().minValue(MIN_DATE).mapsTo(TargetprocessFieldTemplates.PLANNED_END_DATE);
	}

	private ValueWithLabelFieldBuilder newEntityTypeFieldBuilder() {
		// The entity type is required and read-only, and its mapping to TYPE is what the link
		// builders' TYPE constraints refer to.
		return managedFields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required().readOnly();
	}

	@Nullable
	private FieldBuilder<?, ?> newReleaseIterationFieldBuilder() {
		// Returns nothing on Task artifacts, and returns Iteration fields only when "Iterations"
		// is among the practices. For example, a Bug artifact with an "Iteration" field and no
		// such practice gets null. A "Release" field on a Release artifact gets a multi-value
		// label field, and on a Bug artifact a single label field mapped to RELEASE.
		if (!TargetprocessType.TASK.equals(artifactType) && (!"Iteration".equals(fieldItemName)
				|| practicesInProcess.contains("Iterations"))) {
			if (TargetprocessType.RELEASE.equals(artifactType)) {
				return newMultiValueWithLabelField();
			}
			return newValueWithLabelField();
		}
		return null;
	}
}
