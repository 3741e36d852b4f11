package com.selvovo.connector.clarizen.convert.fields;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFieldBuilders;
import com.selvovo.connector.clarizen.schema.ClarizenSchemaRetrievalType;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts {@link ClarizenField}s to {@link Field}s. Since converters are stateless, we provide static methods to make
 * this interface fluid.
 * 
 * @param <T>
 *            the non-primitive Java type of values for fields that can be converted by this converter
 */
public abstract class ClarizenFieldConverter<T> {
	/**
	 * Order matters: getConverter takes the first converter whose canConvert passes. Converters
	 * that can match the same field must exclude each other, as the link and date pairs do.
	 */
	private static final List<ClarizenFieldConverter<?>> CONVERTERS = ImmutableList.of(
			new ClarizenArtifactLinkFieldConverter(), new ClarizenBooleanFieldConverter(),
			new ClarizenContainerLinkFieldConverter(), new ClarizenDateFieldConverter(),
			new ClarizenDateTimeFieldConverter(), new ClarizenDoubleFieldConverter(), new ClarizenLongFieldConverter(),
			new ClarizenMultiValueWithLabelFieldConverter(), new ClarizenPersonHandleFieldConverter(),
			new ClarizenRichTextFieldConverter(), new ClarizenStringFieldConverter(),
			new ClarizenValueWithLabelFieldConverter());

	private static final Set<String> FIELD_IDS_FORCE_VOLATILE = Sets.newHashSet("Billable", "PercentCompleted");

	// Note: This should only be for fields that are supposedly optional from the Clarizen perspective but are
	// required in practice. It is used to override the 'Nullable' property of a field. 
	private static final Set<String> FIELD_IDS_FORCE_REQUIRED = Sets.newHashSet("Name");

	// Note: This should be for fields that are supposedly not read-only from the Clarizen perspective but
	// for one reason or another must be read-only in practice. It is used to override the 'Updateable' property
	// of a field. 
	private static final Set<String> FIELD_IDS_FORCE_READONLY = Sets.newHashSet("ActualEffortUpdatedFromTimesheets",
			"AllowReportingOnSubItems", "CalculateFinancials", "ObjectAlias", "CurrencyExchangeDate",
			"ReportingStartDate");

	// Note: These are fields with mismatched requiredness attributes, where required depends on other field values
	private static final Set<String> FIELD_IDS_REQUIRED_IF_NONEMPTY = Sets.newHashSet("isPortfolio",
			"IgnoreResourceCalendars");

	/**
	 * Internal fields never get a converter, even if one would match.
	 */
	public static Boolean hasConverter(ClarizenField field, ValueWithLabel type) {
		if (field.isInternal()) {
			return false;
		}
		return getConverter(field, type) != null;
	}

	public static Field<?> convert(ClarizenField field, ClarizenSchemaRetrievalType schemaType, ValueWithLabel type) {
		// Callers must check hasConverter first; otherwise this throws NullPointerException.
		ClarizenFieldConverter<?> converter = Preconditions.checkNotNull(getConverter(field, type));
		FieldBuilder<?, ?> builder = converter.createFieldBuilder(field, type);

		// A project's Parent field outside searches also depends on the ancestor program field.
		if (hasSyntheticDependencyOnAncestorProgram(field, schemaType, type)) {
			builder.dependsOn(programField(type));
		}

		// Parent fields keep the label and container identity set by their converter, so they are
		// not overwritten with the raw name.
		if (!isParentField(field)) {
			builder.label(field.getLabel()).identity(field.getName());
		}

		if (converter.isReadOnly(field, type, schemaType)) {
			builder.readOnly();
		}

		if (isForceVolatile(field)) {
			builder.volatility(Volatility.VOLATILE);
		}

		// Required takes precedence; requiredIfNonEmpty applies only to fields that are not
		// outright required.
		if (converter.isRequired(field, schemaType, type)) {
			builder.required();
		} else if (isRequiredIfNonEmpty(field, schemaType)) {
			builder.requiredIfNonEmpty();
		}
		return builder.create();
	}

	@Nullable
	private static ClarizenFieldConverter<?> getConverter(ClarizenField field, ValueWithLabel type) {
		Optional<ClarizenFieldConverter<?>> converter = CONVERTERS.stream().filter(c -> c.canConvert(field, type))
				.findFirst();
		return converter.isPresent() ? converter.get() : null;
	}

	abstract boolean canConvert(ClarizenField field, ValueWithLabel type);

	abstract FieldBuilder<T, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type);

	protected boolean isReadOnly(ClarizenField field, ValueWithLabel type, ClarizenSchemaRetrievalType schemaType) {
		// The query search schema never marks fields read-only, so any field can be searched.
		return (!isWriteable(field, schemaType) || isForceReadonly(field))
				&& !schemaType.equals(ClarizenSchemaRetrievalType.QUERY_SEARCH_SCHEMA);
	}

	private static boolean isWriteable(ClarizenField field, ClarizenSchemaRetrievalType schemaType) {
		// During creation, fields writable only on create count as writable.
		if (schemaType.equals(ClarizenSchemaRetrievalType.CREATION_SCHEMA)) {
			return field.isOnlyWriteableOnCreation() || field.isUpdateable();
		} else {
			return field.isUpdateable();
		}
	}

	private static boolean isForceReadonly(ClarizenField field) {
		// Any name ending in "ManuallySet" is read-only as well; this check is case-sensitive,
		// unlike the list.
		return FIELD_IDS_FORCE_READONLY.stream().anyMatch(id -> id.equalsIgnoreCase(field.getName()))
				|| field.getName().endsWith("ManuallySet");
	}

	private static boolean isForceVolatile(ClarizenField field) {
		return FIELD_IDS_FORCE_VOLATILE.stream().anyMatch(id -> id.equalsIgnoreCase(field.getName()));
	}

	/**
	 * Not required in the query search schema, so searches can leave Name empty.
	 */
	protected boolean isRequired(ClarizenField field, ClarizenSchemaRetrievalType schemaType, ValueWithLabel type) {
		// Name field is nullable, but it is always required
		return FIELD_IDS_FORCE_REQUIRED.stream().anyMatch(id -> id.equalsIgnoreCase(field.getName()))
				&& !schemaType.equals(ClarizenSchemaRetrievalType.QUERY_SEARCH_SCHEMA);
	}

	protected static boolean isLinkField(ClarizenField field) {
		// any type that has their presentationType as ReferenceToObject most definitely wants to be dealt with as
		// a link field of some sort
		return isEntityLinkField(field) && (isTargetValid(field) || isParentField(field));
	}

	private static boolean isEntityLinkField(ClarizenField field) {
		return "Entity".equalsIgnoreCase(field.getType())
				&& "ReferenceToObject".equalsIgnoreCase(field.getPresentationType());
	}

	private static boolean isTargetValid(ClarizenField field) {
		return getSupportedTargetType(field) != null;
	}

	protected static boolean isParentField(ClarizenField field) {
		return field.getName().equalsIgnoreCase("Parent");
	}

	private static boolean isRequiredIfNonEmpty(ClarizenField field, ClarizenSchemaRetrievalType schemaType) {
		// Non-nullable fields are only required if non-empty, not outright required, except in
		// searches, where neither applies.
		return (FIELD_IDS_REQUIRED_IF_NONEMPTY.stream().anyMatch(id -> id.equalsIgnoreCase(field.getName()))
				|| !field.isNullable()) && !schemaType.equals(ClarizenSchemaRetrievalType.QUERY_SEARCH_SCHEMA);
	}

	private static boolean hasSyntheticDependencyOnAncestorProgram(ClarizenField field,
			ClarizenSchemaRetrievalType schemaType, ValueWithLabel type) {
		return !ClarizenSchemaRetrievalType.QUERY_SEARCH_SCHEMA.equals(schemaType) && isParentField(field)
				&& ClarizenTypes.isProject(type);
	}

	private static Field<ContainerLink> programField(ValueWithLabel type) {
		return ClarizenFieldBuilders.ancestorProgramFieldBuilder(type).create();
	}

	@Nullable
	protected static String getSupportedTargetType(final ClarizenField field) {
		// Only single-target references are supported; zero or several referenced entities give
		// null.
		if (field.getReferencedEntities().size() == 1) {
			return Arrays.asList(ClarizenTypes.values()).stream().map(ClarizenTypes::getId)
					.filter(clarizenType -> hasMatchingSupportedType(field, clarizenType)).findFirst().orElse(null);
		}
		return null;
	}

	private static boolean hasMatchingSupportedType(ClarizenField field, String clarizenType) {
		// The known type id is compared with the one referenced entity, ignoring case.
		return clarizenType.equalsIgnoreCase(field.getReferencedEntities().get(0));
	}
}
