/*
 * Turns ServiceDesk field metadata entries into typed managed field definitions registered through
 * a shared ManagedFields instance. The constructor first scans the whole metadata list to pick the
 * status, formatted-id and summary fields and to record which fields are single-select and which
 * are mandatory. Each later accept call handles one entry: getFieldBuilder picks a builder by
 * type, reference target and name, and accept then adds label, read-only, volatility and required
 * flags. The full list must go to the constructor before any accept call, because dependency
 * choices between single-select fields look up the sets built there. When the query-search flag is
 * set, no field is marked required, and the flag-checked read-only marks are skipped.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.fields;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskMarkupLanguageProvider;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskTypeProcessor;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskReferenceFieldSupport;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskUiElementRetriever;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * {@link Consumer} implementation that builds managed fields based on ServiceDesk type metadata (usually based
 * on a dictionary entry). <br>
 * <br>
 * 
 * Initialized with specialized rules for determining field type (particularly for special field names), because field
 * binding is so field_name-bound.
 */
public class ServiceDeskMetadataToManagedFieldsConversion implements Consumer<ServiceDeskFieldMetadata> {

	private static final int CHOICE_WITH_NONE = 1;
	private static final int CHOICE_WITHOUT_NONE = 3;

	private static final double DECIMAL_MIN = -9.99999999999999E12;
	private static final double DECIMAL_MAX = 9.99999999999999E12;

	private static final double FLOAT_MIN = -1E11;
	private static final double FLOAT_MAX = 1E11;

	private static final double CURRENCY_MIN = -9.99999999E06;
	private static final double CURRENCY_MAX = 9.99999999E06;

	private static final double PERCENTAGE_MIN = 0;
	private static final double PERCENTAGE_MAX = 100.00;

	/**
	 * The first field in the set that is present determines the summary field.
	 */
	private final static Set<String> SUMMARY_FIELD_IDS = ImmutableSet.of("u_tasktop_summary_field", "display_name",
			"name", "short_description", "summary");
	/**
	 * The first field in the set that is present determines the formatted id field.
	 */
	private final static Set<String> FORMATTED_ID_FIELD_IDS = ImmutableSet.of("u_tasktop_formattedid_field", "number",
			"formattedid");

	private static final String CREATED_BY = "sys_created_by";
	private static final String UPDATED_BY = "sys_updated_by";

	/**
	 * String and integer fields whose choice attribute equals one of these values are built as
	 * single-select fields, not as plain string or long fields.
	 */
	private static final Set<Integer> TYPE_WITH_CHOICE = ImmutableSet.of(CHOICE_WITH_NONE, CHOICE_WITHOUT_NONE);

	private static final Set<String> USER_STRING_FIELDS = ImmutableSet.of(CREATED_BY, UPDATED_BY);

	/**
	 * Fields named here are forced read-only in isFieldReadOnly whatever the metadata says, except
	 * in query-search mode.
	 */
	private static final Set<String> READONLY_FIELDS = ImmutableSet.of(CREATED_BY, UPDATED_BY,

			"outside_maintenance_schedule", "reassignment_count", "reopen_count",

			"sys_class_name");

	/**
	 * Incident fields that should refresh when change in state occurs.
	 */
	private static final Set<String> VOLATILE_INCIDENT_FIELDS = ImmutableSet.of(
			"incident_state", "state");

	/**
	 * Rm_defect fields that should refresh when change in state occurs.
	 */
	private static final Set<String> VOLATILE_DEFECT_FIELDS = ImmutableSet.of("parent",
			"state",
			"work_end");

	/**
	 * sn_safe_feature fields that should refresh when change in state occurs.
	 */
	private static final Set<String> VOLATILE_FEATURE_FIELDS = ImmutableSet.of("parent");

	/**
	 * task fields that should refresh when change in state occurs.
	 */
	private static final Set<String> VOLATILE_TASK_FIELDS = ImmutableSet.of("state");

	/**
	 * sys_user table fields that should refresh.
	 */
	private static final Set<String> VOLATILE_USER_FIELDS = ImmutableSet.of("locked_out");

	/**
	 * "safe" table field that should refresh when empty
	 */
	private static final Set<String> VOLATILE_WHEN_EMPTY_SAFE_FIELDS = ImmutableSet.of("start_date", "end_date");

	/**
	 * Compared with the metadata type, not the field name, and only reached after the
	 * single-select, person, string, html, reference, integer and boolean checks in
	 * getFieldBuilder have all failed. Each entry has its own range branch in
	 * createDoubleFieldBuilder.
	 */
	private static final Set<String> DOUBLE_TYPES = ImmutableSet.of("decimal", "currency", "price", "float",
			"percent_complete");
	/**
	 * Compared with the metadata type in isDateTimeType, even though some entries look like field
	 * names.
	 */
	private static final Set<String> DATE_TIME_TYPES = ImmutableSet.of("due_date", "glide_date_time", "closed_at");
	/**
	 * Compared with the field name. A match is made read-only only when the field also has a
	 * date-time type, because the check runs inside createDateTimeFieldBuilder.
	 */
	private static final Set<String> READONLY_DATES = ImmutableSet.of("sla_due", "sys_updated_on", "sys_created_on",
			"approval_set");

	private static final Set<String> SAFE_TABLE_IDS = ImmutableSet.of("sn_safe_feature", "sn_safe_program_increment",
			"sn_safe_program");

	/**
	 * Every builder is created through this instance, and single-select dependencies are
	 * registered on it too, so it collects the whole field set for the type in scope.
	 */
	private final ManagedFields managedFields;
	private final ArtifactSchemaScope scope;
	private final ServiceDeskUiElementRetriever.ServiceDeskUiForm uiForm;
	private final ServiceDeskTypeProcessor typeProcessor;
	/**
	 * Filled once in the constructor using the same isSingleSelectAppropriate test as
	 * getFieldBuilder. Reference fields that end up with a single-select builder are not in this
	 * set, so another field that depends on one of them falls back to a dependency on the type.
	 */
	private final Set<String> singleSelectFieldNames;
	private final Set<String> requiredFieldNames;
	private final @Nullable String formattedIdField;
	private final @Nullable String summaryField;
	private final ServiceDeskReferenceFieldSupport referenceFieldSupport;
	private final RestClient restClient;
	/**
	 * Compared with equals in createSingleSelectFieldBuilder, so the selection strategy must not
	 * return null.
	 */
	private final String statusFieldName;
	private final boolean isFieldForQuerySearch;
	/**
	 * Keyed by reference table name. Every reference table that reaches
	 * configureReferenceTypeOptionsField must have an entry, even an empty Optional, because the
	 * result of get is used without a null check.
	 */
	private final Map<Object, Optional<String>> referencedNames;

	public ServiceDeskMetadataToManagedFieldsConversion(
			List<ServiceDeskFieldMetadata> fieldMetadata,
			ManagedFields managedFields,
			ArtifactSchemaScope scope,
			ServiceDeskUiElementRetriever.ServiceDeskUiForm uiForm,
			Options typeOptions,
			ServiceDeskReferenceFieldSupport referenceFieldSupport,
			RestClient restClient,
			Map<Object, Optional<String>> referencedNames,
			ArtifactRepository repository) {
		// Delegates with the query-search flag off, so required and read-only marks are applied as
		// the metadata dictates.
		this(fieldMetadata,
				managedFields,
				scope,
				uiForm,
				typeOptions,
				referenceFieldSupport,
				restClient,
				false,
				referencedNames,
				repository);

	}

	public ServiceDeskMetadataToManagedFieldsConversion(
			List<ServiceDeskFieldMetadata> fieldMetadata,
			ManagedFields managedFields,
			ArtifactSchemaScope scope,
			ServiceDeskUiElementRetriever.ServiceDeskUiForm uiForm,
			Options typeOptions,
			ServiceDeskReferenceFieldSupport referenceFieldSupport,
			RestClient restClient,
			boolean isFieldForQuerySearch,
			Map<Object, Optional<String>> referencedNames,
			ArtifactRepository repository) {
		this.managedFields = managedFields;
		this.scope = scope;
		this.uiForm = uiForm;
		// Supplies the linkable table names checked for reference fields and the child types used
		// for link constraints on extended types.
		typeProcessor = new ServiceDeskTypeProcessor(typeOptions, repository);
		this.referenceFieldSupport = referenceFieldSupport;
		this.restClient = restClient;
		// The status field is chosen from the whole metadata list before any field is converted,
		// so the choice does not depend on the order of accept calls.
		statusFieldName = new ServiceDeskStatusFieldSelectionStrategy().selectStatusField(fieldMetadata,
				scope);

		Set<String> singleSelectFields = new HashSet<String>();
		Set<String> requiredFields = new HashSet<String>();
		// Uses the same single-select test as getFieldBuilder, so the dependency logic sees the
		// same set of fields that receive value-with-label builders from the single-select branch.
		for (ServiceDeskFieldMetadata fm : fieldMetadata) {
			if (isSingleSelectAppropriate(fm)) {
				singleSelectFields.add(fm.getName());
			}
			if (fm.isMandatory()) {
				requiredFields.add(fm.getName());
			}
		}
		Set<String> allFieldsIds = fieldMetadata.stream().map(ServiceDeskFieldMetadata::getName)
				.collect(Collectors.toSet());

		// Candidates are checked in set insertion order. For example, if the table has both
		// "number" and "formattedid", "number" wins; if "u_tasktop_formattedid_field" exists, it
		// wins over both. A null result means no string field is mapped to the formatted id.
		formattedIdField = discoverStandardFieldId(allFieldsIds, FORMATTED_ID_FIELD_IDS);
		// For example, a table with both "name" and "short_description" maps "name" to the
		// summary, since "display_name" and the custom field come earlier in the candidate order.
		summaryField = discoverStandardFieldId(allFieldsIds, SUMMARY_FIELD_IDS);

		this.singleSelectFieldNames = ImmutableSet.copyOf(singleSelectFields);
		this.requiredFieldNames = ImmutableSet.copyOf(requiredFields);
		this.isFieldForQuerySearch = isFieldForQuerySearch;

		this.referencedNames = referencedNames;
	}

	@Nullable
	private String discoverStandardFieldId(Set<String> allFieldIds, Set<String> candidates) {
		// Returns the first candidate, in the candidate set's iteration order, that appears among
		// the table's field names; an empty intersection gives null.
		return candidates.stream().filter(c -> allFieldIds.contains(c)).findFirst().orElse(null);
	}

	@Override
	public void accept(@Nullable ServiceDeskFieldMetadata in) {
		// Null metadata or a null field name fails here before any builder is created, so nothing
		// partial is registered.
		ServiceDeskFieldMetadata metadata = Preconditions.checkNotNull(in);

		String fieldName = Preconditions.checkNotNull(metadata.getName());
		boolean isRequired = isFieldRequired(metadata);
		FieldBuilder<?, ?> builder = getFieldBuilder(metadata, isRequired).identity(fieldName);

		String label = metadata.getLabel();
		// An empty or null label falls back to the field identity, so every field gets a non-empty
		// label.
		builder.label(Preconditions.checkNotNull(Strings.isNullOrEmpty(label) ? fieldName : label));

		boolean isReadOnly = isFieldReadOnly(metadata);

		if (isReadOnly) {
			builder.readOnly();
		}

		// Volatility is only set on writable fields here. A start_date or end_date on a safe table
		// gets its VOLATILE_WHEN_EMPTY setting after any VOLATILE setting from the block above.
		if (!isReadOnly) {
			if (isVolatile(metadata)) {
				builder.volatility(Volatility.VOLATILE);
			}
		}
		if (!isReadOnly) {
			if (isVolatileWhenEmptySafeField(metadata)) {
				builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
			}
		}

		// Runs after the read-only decision, so on the user table it can still make
		// accumulated_roles read-only and can mark name fields volatile even when they are
		// read-only.
		applyUserTableConstraints(builder, in);

		// Set for every table and regardless of read-only state.
		if ("activity_due".equals(fieldName)) {
			builder.volatility(Volatility.VOLATILE);
		}

		if (isRequired) {
			builder.required();
		}

		// isRequired on the builder also reflects required marks added in createStringFieldBuilder
		// for formatted-id and summary fields. Such fields therefore never get VOLATILE_WHEN_EMPTY
		// for a dynamic default.
		if (!builder.isRequired() && isGeneratedWhenCreatedEmpty(metadata)) {
			builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}
	}

	/**
	 * A mandatory field counts as required only if the UI form exposes it. For example, a
	 * mandatory field missing from the form is built as optional.
	 */
	boolean isFieldRequired(ServiceDeskFieldMetadata metadata) {
		// fields used for query search are never flagged as required,
		// even when marked as 'required' in the field metadata
		return !isFieldForQuerySearch && metadata.isMandatory() && uiForm.hasAccessibleElement(metadata);
	}

	/**
	 * Any one cause is enough: the metadata read-only flag, an inactive field, a forced read-only
	 * name, or a calculated incident list field.
	 */
	boolean isFieldReadOnly(ServiceDeskFieldMetadata metadata) {
		// fields used for query search are never flagged as read-only
		return !isFieldForQuerySearch && (metadata.isReadOnly()
				|| !metadata.isActive()
				|| isForcedReadOnlyField(metadata)
				|| isCalculatedField(metadata));
	}

	private void applyUserTableConstraints(FieldBuilder<?, ?> builder, ServiceDeskFieldMetadata fieldMetadata) {
		// Only applies when the type in scope has the id "sys_user"; for other tables this method
		// changes nothing.
		boolean isUserTableScope = "sys_user".equals(
				scope.getAttributeChecked(ArtifactFields.TYPE).getId());
		String name = fieldMetadata.getName();
		if (name != null && isUserTableScope) {
			if (Objects.equals(name, "name")
					|| Objects.equals(name, "first_name")
					|| Objects.equals(name, "last_name")) {
				builder.volatility(Volatility.VOLATILE);
			} else if (Objects.equals(name, "accumulated_roles")) {

				if (!isFieldForQuerySearch) {
					// accumulated_roles can not be changed manually it's read only
					builder.readOnly();
				}

			}
		}
	}

	/**
	 * Branches are tried in order and the first match wins. For example, a "string" field with
	 * choice 1 becomes single-select even if its name is sys_created_by. A null type or a type
	 * that matches no branch throws ConnectorException.
	 */
	@VisibleForTesting
	FieldBuilder<?, ?> getFieldBuilder(
			ServiceDeskFieldMetadata metadata,
			boolean isRequired) {

		FieldBuilder<?, ?> builder = null;
		String type = metadata.getType();
		if (type == null) {
			throw new ConnectorException("Unable to create field builder based on null type");
		}

		if (isSingleSelectAppropriate(metadata)) {

			builder = createSingleSelectFieldBuilder(metadata);
		} else if (isPersonType(metadata)) {

			builder = createPersonFieldBuilder(metadata);
		} else if (isStringType(metadata) || isUrlType(metadata)) {

			builder = createStringFieldBuilder(metadata);
		} else if (isHtmlType(metadata)) {

			builder = createHtmlFieldBuilder(metadata);
		} else if (isReferenceType(metadata)) {

			// Reference fields must name a target table. sys_user targets become person fields,
			// linkable tables become artifact links, and any other target becomes a single-select
			// with reference options.
			String reference = Preconditions.checkNotNull(metadata.getReference());

			if (Objects.equals(metadata.getReference(), "sys_user")) {
				builder = createPersonFieldBuilder(metadata);
			} else if (typeProcessor.getArtifactLinkableTableNames().contains(reference)) {
				builder = createArtifactLinkFieldBuilder(metadata);
			} else {
				builder = createSingleSelectFieldBuilder(metadata);
			}
		} else if (isIntegerType(metadata)) {

			builder = createIntegerFieldBuilder(metadata);
		} else if (isBooleanType(metadata)) {
			builder = createBooleanFieldBuilder();
		} else if (DOUBLE_TYPES.contains(type)) {
			// The required flag is passed so currency and price fields become VOLATILE_WHEN_EMPTY
			// only when they are optional.
			builder = createDoubleFieldBuilder(type, isRequired);
		} else if (isDateTimeType(metadata)) {

			builder = createDateTimeFieldBuilder(metadata);
		} else if (isDateType(metadata)) {

			builder = createDateFieldBuilder();
		}

		if (builder == null) {
			throw new ConnectorException("Unable to create field builder for unsupported type");
		}
		return builder;
	}

	private boolean isSingleSelectAppropriate(ServiceDeskFieldMetadata metadata) {
		// Reference fields are not included here even though some are built as single-select in
		// getFieldBuilder; see singleSelectFieldNames.
		return isSingleSelectType(metadata) || isStringTypeWithChoices(metadata) || isIntegerTypeWithChoice(metadata)
				|| isWorkflowType(metadata);
	}

	private boolean isDateType(ServiceDeskFieldMetadata metadata) {
		return "glide_date".equals(metadata.getType());
	}

	private boolean isSingleSelectType(ServiceDeskFieldMetadata metadata) {
		return "choice".equals(metadata.getType());
	}

	private boolean isWorkflowType(ServiceDeskFieldMetadata metadata) {
		return "workflow".equals(metadata.getType());
	}

	private boolean isStringTypeWithChoices(ServiceDeskFieldMetadata metadata) {
		return isStringType(metadata) && TYPE_WITH_CHOICE.contains(metadata.getChoice());
	}

	private boolean isStringType(ServiceDeskFieldMetadata metadata) {
		// "sys_class_name" here is a metadata type value; the field of that name is handled
		// separately by name in createSingleSelectFieldBuilder.
		return "string".equals(metadata.getType()) || "string_full_utf8".equals(metadata.getType())
				|| "translated_text".equals(metadata.getType()) || "sys_class_name"
						.equals(metadata.getType());
	}

	private boolean isHtmlType(ServiceDeskFieldMetadata metadata) {
		return "html".equals(metadata.getType()) || "translated_html".equals(metadata.getType());
	}

	private boolean isReferenceType(ServiceDeskFieldMetadata metadata) {
		return "reference".equals(metadata.getType());
	}

	private boolean isPersonType(ServiceDeskFieldMetadata metadata) {
		// Only the created-by and updated-by string fields become person fields through this path;
		// other person fields come from sys_user references.
		return isStringType(metadata) && USER_STRING_FIELDS.contains(metadata.getName());
	}

	private boolean isIntegerType(ServiceDeskFieldMetadata metadata) {
		return "integer".equals(metadata.getType());
	}

	private boolean isIntegerTypeWithChoice(ServiceDeskFieldMetadata metadata) {
		return isIntegerType(metadata) && TYPE_WITH_CHOICE.contains(metadata.getChoice());
	}

	boolean isForcedReadOnlyField(ServiceDeskFieldMetadata metadata) {
		return READONLY_FIELDS.contains(metadata.getName());
	}

	private boolean isGeneratedWhenCreatedEmpty(ServiceDeskFieldMetadata metadata) {
		return metadata.hasDynamicDefault();
	}

	boolean isVolatile(ServiceDeskFieldMetadata metadata) {
		// True if any listed condition holds. For example, a field named "active" is volatile in
		// every table, and so is any reference field with a reference qualifier.
		return isActiveField(metadata)
				|| isVolatileUserField(metadata)
				|| isVolatileIncidentField(metadata)
				|| isVolatileDefectField(metadata)
				|| hasReferenceQualifier(metadata)
				|| isVolatileFeatureField(metadata)
				|| isVolatileTaskField(metadata);
	}

	private boolean isVolatileWhenEmptySafeField(ServiceDeskFieldMetadata metadata) {
		// Both the field name and the type in scope must match. For example, start_date on
		// sn_safe_program qualifies, but start_date on incident does not.
		return VOLATILE_WHEN_EMPTY_SAFE_FIELDS.contains(metadata.getName())
				&& SAFE_TABLE_IDS.contains(scope.getAttributeChecked(ArtifactFields.TYPE).getId());
	}

	private boolean isVolatileUserField(ServiceDeskFieldMetadata metadata) {
		return VOLATILE_USER_FIELDS.contains(metadata.getName())
				&& Objects.equals(
						scope.getAttributeChecked(ArtifactFields.TYPE).getId(),
						"sys_user");
	}

	private boolean isActiveField(ServiceDeskFieldMetadata metadata) {
		return "active".equals(metadata.getName());
	}

	private boolean isVolatileIncidentField(ServiceDeskFieldMetadata metadata) {
		return VOLATILE_INCIDENT_FIELDS.contains(metadata.getName())
				&& Objects.equals(
						scope.getAttributeChecked(ArtifactFields.TYPE).getId(),
						"incident");
	}

	private boolean isVolatileFeatureField(ServiceDeskFieldMetadata metadata) {
		return VOLATILE_FEATURE_FIELDS.contains(metadata.getName())
				&& Objects.equals(
						scope.getAttributeChecked(ArtifactFields.TYPE).getId(),
						"sn_safe_feature");
	}

	/**
	 * The type's ancestor list is a comma-separated string, and its entries are compared with
	 * "task" exactly, with no trimming. For example, "incident,task" makes "state" volatile, while
	 * a type without the property never does.
	 */
	private boolean isVolatileTaskField(ServiceDeskFieldMetadata metadata) {
		String ancestorProperty = "type-ancestor-list";
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
		if (type.hasProperty(ancestorProperty)) {
			String[] ancestorTypes = scope.getAttributeChecked(ArtifactFields.TYPE).getProperty(ancestorProperty)
					.split(",");
			return VOLATILE_TASK_FIELDS.contains(metadata.getName())
					&& type.hasProperty(ancestorProperty)
					&& Arrays.stream(ancestorTypes)
							.anyMatch(ancestor -> "task".equals(ancestor));
		}

		return false;
	}

	private boolean isVolatileDefectField(ServiceDeskFieldMetadata metadata) {
		return VOLATILE_DEFECT_FIELDS.contains(metadata.getName())
				&& Objects.equals(
						scope.getAttributeChecked(ArtifactFields.TYPE).getId(),
						"rm_defect");
	}

	private boolean hasReferenceQualifier(ServiceDeskFieldMetadata metadata) {
		return "reference".equals(metadata.getType()) && metadata.getReferenceQualifier() != null;
	}

	@VisibleForTesting
	boolean isCalculatedField(ServiceDeskFieldMetadata metadata) {
		// These incident list fields are treated as calculated and so are read-only outside
		// query-search mode.
		return "related_incidents".equals(metadata.getName())
				|| "child_incidents".equals(metadata.getName());
	}

	private boolean isBooleanType(ServiceDeskFieldMetadata metadata) {
		return Objects.equals(metadata.getType(), "boolean");
	}

	private boolean isDateTimeType(ServiceDeskFieldMetadata metadata) {
		return DATE_TIME_TYPES.contains(metadata.getType());
	}

	private boolean isUrlType(ServiceDeskFieldMetadata metadata) {
		return Objects.equals(metadata.getType(), "url");
	}

	private FieldBuilder<?, ?> createStringFieldBuilder(ServiceDeskFieldMetadata metadata) {
		StringFieldBuilder builder = managedFields.newStringField();
		// formattedIdField and summaryField may be null, and Objects.equals then never matches, so
		// no string field gets that mapping.
		if (Objects.equals(metadata.getName(), formattedIdField)) {
			builder.mapsTo(ArtifactFields.FORMATTED_ID);
			if (!isFieldForQuerySearch) {
				builder.readOnly().required();
			}
		} else if (Objects.equals(metadata.getName(), summaryField)) {
			builder.mapsTo(ArtifactFields.SUMMARY);
			if (!isFieldForQuerySearch) {
				builder.required();
			}
		} else if ("description".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.DESCRIPTION);
		}
		// Every string or url field must carry a max length, or this check throws.
		builder.maxLength(Preconditions.checkNotNull(metadata.getMaxLength()));
		// URL fields are single-line; every other string type accepts line breaks.
		if (!Objects.equals(metadata.getType(), "url")) {
			builder.withLineBreaks();
		}
		return builder;
	}

	private FieldBuilder<?, ?> createHtmlFieldBuilder(ServiceDeskFieldMetadata metadata) {
		RichTextFieldBuilder builder = managedFields.newRichTextField();
		builder.maxLength(Preconditions.checkNotNull(metadata.getMaxLength()));
		builder.mediaType(ServiceDeskMarkupLanguageProvider.MEDIA_TYPE_HTML);
		return builder;
	}

	private FieldBuilder<?, ?> createIntegerFieldBuilder(ServiceDeskFieldMetadata metadata) {
		LongFieldBuilder builder = managedFields.newLongField();
		// The "order" field maps to the long rank. The bounds are the Java int range, although the
		// builder is a long field.
		if ("order".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.LONG_RANK);
		}
		builder.minValue(Integer.MIN_VALUE);
		builder.maxValue(Integer.MAX_VALUE);
		return builder;
	}

	private FieldBuilder<?, ?> createDoubleFieldBuilder(String type, boolean isRequired) {
		DoubleFieldBuilder builder = managedFields.newDoubleField();
		// Records the source type on the field so later code can tell decimal, currency, price,
		// float and percent_complete apart.
		builder.property(ServiceDeskConstants.FIELD_PROPERTY_SERVICENOW_TYPE_KEY, type);

		if ("decimal".equals(type)) {
			builder.minValue(DECIMAL_MIN);
			builder.maxValue(DECIMAL_MAX);
			builder.maxFractionalDigits(2);
		} else if ("currency".equals(type) || "price".equals(type)) {
			builder.minValue(CURRENCY_MIN);
			builder.maxValue(CURRENCY_MAX);
			builder.maxFractionalDigits(4);
			if (!isRequired) {
				builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
			}
		} else if ("float".equals(type)) {

			builder.minValue(FLOAT_MIN);
			builder.maxValue(FLOAT_MAX);
			builder.maxFractionalDigits(7);

		} else if ("percent_complete".equals(type)) {

			builder.minValue(PERCENTAGE_MIN);
			builder.maxValue(PERCENTAGE_MAX);
			builder.maxFractionalDigits(2);
		}
		return builder;

	}

	private FieldBuilder<?, ?> createBooleanFieldBuilder() {
		return managedFields.newBooleanField();
	}

	private FieldBuilder<?, ?> createArtifactLinkFieldBuilder(ServiceDeskFieldMetadata metadata) {
		String reference = Preconditions.checkNotNull(metadata.getReference());
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
		ArtifactLinkFieldBuilder builder = managedFields.newArtifactLinkField();
		boolean typeIsExtended = false;
		// If the referenced table is an ancestor of the type in scope, the link may target any
		// child of that ancestor. Otherwise the target's type must equal the referenced table
		// exactly.
		if (ServiceDeskTypeProcessor.getAncestorTables(type).contains(reference)) {
			typeIsExtended = true;
			setLinkConstraintsForExtendedType(builder, reference);
		} else {
			builder.requiresTargetAttributeValue(ArtifactFields.TYPE, reference);
		}
		builder.property(ServiceDeskConstants.FIELD_PROPERTY_ARTIFACT_TYPE_KEY, reference);
		// Later code can read whether the child-type constraint or the exact-type constraint was
		// applied.
		builder.property(ServiceDeskConstants.FIELD_PROPERTY_ARTIFACT_TYPE_IS_EXTENDED, typeIsExtended);
		return builder;
	}

	private void setLinkConstraintsForExtendedType(ArtifactLinkFieldBuilder builder, String reference) {
		Set<String> childTypes = typeProcessor.getChildrenOfAncestorType(reference);
		// Put in constraints that will permit all child types of the ancestor.
		if (!childTypes.isEmpty()) {
			builder.requiresTargetAttributeValue(ArtifactFields.TYPE, childTypes);
		}
	}

	private FieldBuilder<?, ?> createSingleSelectFieldBuilder(ServiceDeskFieldMetadata metadata) {
		ValueWithLabelFieldBuilder builder = managedFields.newValueWithLabelField();

		// Checked before priority, catalog item and sys_class_name, so the selected status field
		// takes STATUS even if it has one of those names.
		if (statusFieldName.equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.STATUS);
		} else if ("priority".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.PRIORITY);
		} else if (ServiceDeskFieldTemplates.CATALOG_ITEM.getIdentity().equals(metadata.getName())) {
			builder.mapsTo(ServiceDeskFieldTemplates.CATALOG_ITEM);
			if (!isFieldForQuerySearch) {
				builder.readOnly();
			}
		} else if ("sys_class_name".equals(metadata.getName())) {
			builder.mapsTo(ServiceDeskFieldTemplates.SYS_CLASS_NAME);
		}

		String choiceTable = metadata.getChoiceTable();
		String choiceField = metadata.getChoiceField();

		// Both choice table and choice field must be present; a lone value is not recorded.
		if (choiceTable != null && choiceField != null) {
			builder.property(ServiceDeskConstants.FIELD_PROPERTY_CHOICE_TABLE, choiceTable)
					.property(ServiceDeskConstants.FIELD_PROPERTY_CHOICE_FIELD, choiceField);
		}

		String dependsOn = metadata.getDependsOn();
		// For example, if "subcategory" depends on single-select "category", it depends on
		// category unless subcategory is mandatory while category is not. In that case, or when
		// the depends-on field is not single-select or is blank, it depends only on the type.
		if (dependsOn != null && !dependsOn.isEmpty()) {

			if (singleSelectFieldNames.contains(dependsOn)) {

				// some types make a required field depend on a non-required field;
				// such fields only depend on the type instead
				boolean isTypeAskingForTsk2721LikeInvalidScenario = metadata.isMandatory() && !requiredFieldNames
						.contains(dependsOn);
				if (isTypeAskingForTsk2721LikeInvalidScenario) {

					builder.dependsOn(ServiceDeskFields.TYPE);
				} else {

					managedFields.addDependency(builder, dependsOn);
				}
			} else {
				builder.dependsOn(ServiceDeskFields.TYPE);
			}
		} else {
			builder.dependsOn(ServiceDeskFields.TYPE);
		}

		setSingleSelectFieldProperties(metadata, builder);

		return builder;
	}

	private void setSingleSelectFieldProperties(ServiceDeskFieldMetadata metadata, ValueWithLabelFieldBuilder builder) {
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);

		// Every single-select field records the type id in scope, and its table when known, as
		// properties for later option lookups.
		builder.property(ServiceDeskConstants.FIELD_PROPERTY_ARTIFACT_TYPE_KEY, type.getId());

		String table = metadata.getTable();
		if (table != null) {
			builder.property(ServiceDeskConstants.FIELD_PROPERTY_TABLE, table);
		}

		// The raw comma-separated ancestor list is passed on unchanged as the hierarchy property.
		if (type.hasProperty("type-ancestor-list")) {
			builder.property(
					ServiceDeskConstants.FIELD_PROPERTY_TYPE_HIERARCHY,
					type.getProperty("type-ancestor-list"));
		}
		if (isReferenceType(metadata)) {
			configureReferenceTypeOptionsField(builder, metadata);
		}

		// Workflow fields are flagged, and they are read-only outside query-search mode.
		if (isWorkflowType(metadata)) {
			builder.property(ServiceDeskConstants.FIELD_PROPERTY_WORKFLOW, true);
			if (!isFieldForQuerySearch) {
				builder.readOnly();
			}
		}
	}

	private void configureReferenceTypeOptionsField(
			ValueWithLabelFieldBuilder builder,
			ServiceDeskFieldMetadata metadata) {
		// Uses the alternate display name recorded for the referenced table when there is one;
		// otherwise the descriptor falls back to its default properties.
		Optional<String> alternateDisplayName = referencedNames.get(Preconditions.checkNotNull(metadata.getReference()));
		if (alternateDisplayName.isPresent()) {
			ReferenceFieldDescriptor.setReferenceProperties(builder, metadata, alternateDisplayName.get());
		} else {
			ReferenceFieldDescriptor.setReferenceProperties(builder, metadata);
		}

		if (referenceFieldSupport.isSupportedAsLightweight(metadata)) {
			// lightweight reference fields accept values outside the known options
			builder.acceptsNewValues();
		}
	}

	protected ServiceDeskQueryOperation<ServiceDeskFieldMetadata, ResultList.FieldMetadataList> createMetadataSearchOperation(
			String query) {
		// Builds a query operation over the REST client for the given query. It returns field
		// metadata list results, and an empty ServiceDeskFieldMetadata instance is passed as its
		// template.
		return new ServiceDeskQueryOperation<ServiceDeskFieldMetadata, ResultList.FieldMetadataList>(restClient,
				query,
				new ServiceDeskFieldMetadata());
	}

	private FieldBuilder<?, ?> createDateTimeFieldBuilder(ServiceDeskFieldMetadata metadata) {
		DateTimeFieldBuilder builder = managedFields.newDateTimeField();

		// These mappings take effect only when the field's type is in DATE_TIME_TYPES, since only
		// those types reach this method.
		if ("sys_created_on".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.CREATED);
		} else if ("sys_updated_on".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.MODIFIED);
		} else if ("closed_at".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.COMPLETED);
		}

		if (READONLY_DATES.contains(metadata.getName()) && !isFieldForQuerySearch) {
			builder.readOnly();
		}
		// Values are held to whole seconds and bounded below by the connector's minimum instant;
		// date-only fields share that lower bound.
		builder.constrainPrecision(TimeUnit.SECONDS);
		builder.minValue(Date.from(ServiceDeskConstants.MIN_INSTANT));

		return builder;

	}

	private FieldBuilder<?, ?> createDateFieldBuilder() {
		DateFieldBuilder builder = managedFields.newDateField();
		builder.minValue(Date.from(ServiceDeskConstants.MIN_INSTANT));

		return builder;
	}

	private FieldBuilder<?, ?> createPersonFieldBuilder(ServiceDeskFieldMetadata metadata) {
		DefaultFieldBuilder<PersonHandle> builder = managedFields.newPersonHandleField();
		if ("assigned_to".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.ASSIGNEE);
		} else if ("sys_created_by".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.CREATOR);
		} else if ("sys_updated_by".equals(metadata.getName())) {
			builder.mapsTo(ArtifactFields.MODIFIED_BY);
		}
		// Only string-typed person fields, which here are the created-by and updated-by fields,
		// are marked as stored as strings. Fields that reference sys_user do not get this
		// property.
		if ("string".equals(metadata.getType())) {
			builder.property(ServiceDeskConstants.FIELD_PROPERTY_PERSON_STORED_AS_STRING, Boolean.TRUE);
		}
		return builder;
	}

}
