/*
 * Defines what the query language search may use: which fields, which operators per field, and how
 * logical expressions may nest. The searchable fields are taken from the artifact schema for the
 * scope and filtered by type and by field kind. They are then copied as writable, optional fields,
 * and custom fields also get a query language name property that ProjectServerQueryLanguageBuilder
 * reads when writing filter terms. Two answers depend on the server version held in repository
 * state: double custom fields are dropped before 2016, and modification order is reported only for
 * online servers.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.google.common.base.CharMatcher;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProjectServerQueryLanguageSearchDefinition extends DefineQueryLanguageSearchDefinitionOperation {

	/**
	 * Read by supportsModificationOrder to get the server version.
	 */
	@Inject
	private RepositoryStateProvider provider;

	@Inject
	private ArtifactService artifactService;

	/**
	 * Read by isDoublePre2016 to get the server version.
	 */
	@Inject
	private RepositoryStateProvider repositoryStateProvider;


	/**
	 * The name of a custom field when used in queries: its label with all spaces removed. Custom fields whose labels
	 * only differ in their spaces therefore map to the same query language name.
	 */
	public static final FieldPropertyKey<String> CUSTOM_FIELD_QUERY_LANGUAGE_NAME = FieldPropertyKey
			.stringProperty("CustomFieldQueryLanguageName");

	/**
	 * These fields are not supported for search
	 */
	private static final Set<Field<?>> UNSUPPORTED_FIELDS = ImmutableSet.of(ProjectServerArtifactSchema.NOTES,
			ProjectServerArtifactSchema.ID);

	/**
	 * Field names of the task endpoint; custom fields whose query language name matches one of these are not searched.
	 */
	private static final List<String> RESERVED_FIELD_NAMES = Lists
			.newArrayList(
					"ProjectId",
					"TaskId",
					"ParentTaskId",
					"ParentTaskName",
					"ProjectName",
					"TaskActualCost",
					"TaskActualDuration",
					"TaskActualFinishDate",
					"TaskActualFixedCost",
					"TaskActualOvertimeCost",
					"TaskActualOvertimeWork",
					"TaskActualRegularCost",
					"TaskActualRegularWork",
					"TaskActualStartDate",
					"TaskActualWork",
					"TaskACWP",
					"TaskBCWP",
					"TaskBCWS",
					"TaskBudgetCost",
					"TaskBudgetWork",
					"TaskClientUniqueId",
					"TaskCost",
					"TaskCostVariance",
					"TaskCPI",
					"TaskCreatedDate",
					"TaskCreatedRevisionCounter",
					"TaskCV",
					"TaskCVP",
					"TaskDeadline",
					"TaskDeliverableFinishDate",
					"TaskDeliverableStartDate",
					"TaskDuration",
					"TaskDurationIsEstimated",
					"TaskDurationString",
					"TaskDurationVariance",
					"TaskEAC",
					"TaskEarlyFinish",
					"TaskEarlyStart",
					"TaskFinishDate",
					"TaskFinishDateString",
					"TaskFinishVariance",
					"TaskFixedCost",
					"TaskFixedCostAssignmentId",
					"TaskFreeSlack",
					"TaskHyperLinkAddress",
					"TaskHyperLinkFriendlyName",
					"TaskHyperLinkSubAddress",
					"TaskIgnoresResourceCalendar",
					"TaskIndex",
					"TaskIsActive",
					"TaskIsCritical",
					"TaskIsEffortDriven",
					"TaskIsExternal",
					"TaskIsManuallyScheduled",
					"TaskIsMarked",
					"TaskIsMilestone",
					"TaskIsOverallocated",
					"TaskIsProjectSummary",
					"TaskIsRecurring",
					"TaskIsSummary",
					"TaskLateFinish",
					"TaskLateStart",
					"TaskLevelingDelay",
					"TaskModifiedDate",
					"TaskModifiedRevisionCounter",
					"TaskName",
					"TaskOutlineLevel",
					"TaskOutlineNumber",
					"TaskOvertimeCost",
					"TaskOvertimeWork",
					"TaskPercentCompleted",
					"TaskPercentWorkCompleted",
					"TaskPhysicalPercentCompleted",
					"TaskPriority",
					"TaskRegularCost",
					"TaskRegularWork",
					"TaskRemainingCost",
					"TaskRemainingDuration",
					"TaskRemainingOvertimeCost",
					"TaskRemainingOvertimeWork",
					"TaskRemainingRegularCost",
					"TaskRemainingRegularWork",
					"TaskRemainingWork",
					"TaskResourcePlanWork",
					"TaskSPI",
					"TaskStartDate",
					"TaskStartDateString",
					"TaskStartVariance",
					"TaskStatusManagerUID",
					"TaskSV",
					"TaskSVP",
					"TaskTCPI",
					"TaskTotalSlack",
					"TaskVAC",
					"TaskWBS",
					"TaskWork");

	/**
	 * Field types that can be searched on.
	 */
	private static final Set<Class<?>> SUPPORTED_TYPES = ImmutableSet.of(ValueWithLabel.class, String.class,
			Long.class, Double.class, Boolean.class, Date.class);

	/**
	 * will not search the custom field if it contains one of these characters in its name
	 */
	private static final String ILLEGAL_CHARACTERS = "!\"#$%&'()*+,-./:;<=>?@\\^_`{|}~";

	@Override
	protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
		// Both AND and OR are allowed at any depth; the builder handles nesting by recursing
		// through the groups.
		return newLogicalExpressionCapabilities().supportsOr().supportsAnd().nestingLimit(Integer.MAX_VALUE).create();
	}

	@Override
	protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
		// Dates allow only range comparisons and every other type allows only equality. The
		// builder's operator switch handles exactly these four operators and throws for any other.
		if (field.getType().equals(Date.class)) {
			return OperatorCapabilities.supports(ConditionOperator.GREATER_THAN, ConditionOperator.LESS_THAN);
		}
		return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS);
	}

	@Override
	protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {
		// Filtering runs before copying, so the type, name and version checks see the schema's own
		// fields, not the rebuilt ones.
		List<Field<?>> allFields = artifactService.getArtifactSchema(scope).getFields() //
				.stream() //
				.filter(field -> isSupportedField(field)) //
				.map(field -> makeFieldWritableAndUpdateProperties(field)) //
				.collect(Collectors.toList());
		return allFields;
	}

	private Field<?> makeFieldWritableAndUpdateProperties(Field<?> field) {
		// Each field that passes is rebuilt from a copy as writable and optional before it is
		// offered for search.
		FieldBuilder<?, ?> newField = Fields.copyOf(field).writable().optional();
		// The name property is keyed on CUSTOM_FIELD_ID here, while the builder uses it only for
		// fields that are also flagged CUSTOM_FIELD. A label such as 'Cost Center' yields
		// CostCenter.
		if (field.hasProperty(ProjectServerCustomFields.CUSTOM_FIELD_ID)) {
			newField.property(CUSTOM_FIELD_QUERY_LANGUAGE_NAME, getCustomFieldInternalName(field));
		}
		return newField.create();
	}

	private static String getCustomFieldInternalName(Field<?> field) {
		// Removes only the space character, so tabs and other whitespace stay. For example, 'Risk
		// Level 2' becomes RiskLevel2.
		return field.getLabel().replaceAll(" ", "");
	}

	private boolean isSupportedField(Field<?> field) {
		// Custom fields skip the project and unsupported-field checks and go through name,
		// character and version checks instead. Both kinds need a type in SUPPORTED_TYPES.
		if (isCustomField(field)) {
			return isSupportedCustomField(field) && SUPPORTED_TYPES.contains(field.getType());
		}
		return SUPPORTED_TYPES.contains(field.getType()) && !isProjectField(field) && !isUnsupportedField(field);
	}

	private static boolean isUnsupportedField(Field<?> field) {
		// Uses Field equality against NOTES and ID; isProjectField uses equivalent instead.
		return UNSUPPORTED_FIELDS.contains(field);
	}

	private static boolean isProjectField(Field<?> field) {
		// Excludes the PROJECT field, because the builder always adds its own project clause.
		return field.equivalent(ProjectServerArtifactSchema.PROJECT);
	}

	private static boolean isCustomField(Field<?> field) {
		// A field counts as custom only if the CUSTOM_FIELD property is present and true.
		return field.hasProperty(ProjectServerCustomFields.CUSTOM_FIELD)
				&& field.getPropertyChecked(ProjectServerCustomFields.CUSTOM_FIELD);
	}

	private boolean isSupportedCustomField(Field<?> field) {
		// isCustomField is checked again, so this method alone rejects non-custom fields. The
		// static name and character checks run before isDoublePre2016, which reads repository
		// state.
		return isCustomField(field) && !isReservedNameCustomField(field) && containsOnlyAsciiCharacters(field)
				&& !isDoublePre2016(field);
	}

	/**
	 * @return true if the field is of double type and the application version is earlier than 2016.
	 */
	private boolean isDoublePre2016(Field<?> field) {
		// The version is read from repository state once for each custom field that reaches this
		// check.
		SharePointApplicationVersion sharePointApplicationVersion = repositoryStateProvider.get().get(
				SharePointRepositoryStateOperation.VERSION);
		return field.getType().equals(Double.class) && sharePointApplicationVersion.isEarlierThan2016();
	}

	private static boolean containsOnlyAsciiCharacters(Field<?> field) {
		// A label passes only if it is entirely ASCII and contains none of ILLEGAL_CHARACTERS. For
		// example, 'Cost (USD)' fails on its parentheses, while 'Cost USD' passes because spaces
		// are not in the list and are removed later.
		return CharMatcher.ascii().matchesAllOf(field.getLabel())
				&& !CharMatcher.anyOf(ILLEGAL_CHARACTERS).matchesAnyOf(field.getLabel());
	}

	private static boolean isReservedNameCustomField(Field<?> field) {
		// Compares the space-stripped label with the task endpoint names, case-sensitively. For
		// example, the label 'Task Name' becomes TaskName and is excluded, while 'taskname' is
		// kept.
		return RESERVED_FIELD_NAMES.contains(getCustomFieldInternalName(field));
	}

	@Override
	public boolean supportsModificationOrder(ArtifactSchemaScope scope) {
		// The answer comes from repository state, so it can differ between repositories served by
		// the same connector.
		SharePointApplicationVersion version = provider.get().get(SharePointRepositoryStateOperation.VERSION);
		return version.isOnline();
	}
}
