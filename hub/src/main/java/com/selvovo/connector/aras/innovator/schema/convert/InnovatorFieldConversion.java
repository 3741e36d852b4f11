/*
 * Builds the connector's field schema from Innovator field metadata. Each convert call picks the
 * first converter in CONVERTERS whose canConvert accepts the field and lets it create a builder
 * from the shared ManagedFields. It then applies identity, label, required, read-only and volatile
 * flags, the field-name property, list dependencies and the list id. getFields creates fields from
 * what ManagedFields has accumulated. convert throws from checkNotNull when no converter matches,
 * so hasConverter should be checked first.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.InnovatorTypes;
import com.selvovo.connector.aras.innovator.model.InnovatorField;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;
import com.selvovo.connector.aras.innovator.schema.InnovatorSchemaRetriever;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the conversion of an individual Innovator field into a Connector field.
 */
public class InnovatorFieldConversion {

	private static final Logger LOGGER = LoggerFactory.getLogger(InnovatorFieldConversion.class);
	private static final List<String> PART_READ_ONLY_FIELDS = ImmutableList.of("cost", "weight", "cost_basis",
			"weight_basis");
	private static final List<String> VOLATILE_FIELDS = ImmutableList.of("effective_date");
	/**
	 * getConverter takes the first match, so a field that two converters would accept goes to the
	 * earlier one, and reordering can change the resulting field type.
	 */
	private static final List<InnovatorFieldConverter<?>> CONVERTERS = ImmutableList.of(
		new InnovatorBooleanFieldConverter(),
		new InnovatorLongFieldConverter(),
		new InnovatorStringFieldConverter(),
		new InnovatorDoubleFieldConverter(),
		new InnovatorDateTimeFieldConverter(),
		new InnovatorListFieldConverter(),
		new InnovatorMultiListFieldConverter(),
		new InnovatorRichTextFieldConverter(),
		new InnovatorMultiArtifactLinkFieldConverter(),
		new InnovatorDateFieldConverter(),
		new InnovatorArtifactLinkFieldConverter(),
		new InnovatorPersonFieldConverter(),
		new InnovatorMultiPersonFieldConverter(),
		new InnovatorAttachmentFieldConverter()
	);
	/**
	 * Shared by every convert call on this instance; converters obtain their builders from it, and
	 * getFields creates fields from it.
	 */
	private final ManagedFields managedFields = ManagedFields.instance();
	/**
	 * All Innovator fields.
	 */
	private final List<InnovatorField> innovatorFields;
	/**
	 * All Innovator lists.
	 */
	private final List<InnovatorItem> lists;

	public InnovatorFieldConversion(List<InnovatorField> innovatorFields, List<InnovatorItem> lists) {
		this.innovatorFields = innovatorFields;
		this.lists = lists;
	}

	public Boolean hasConverter(InnovatorField field) {
		return getConverter(field) != null;
	}

	/**
	 * The builder must exist before the later steps run; setListId relies on the value type the
	 * converter gave the builder.
	 */
	public void convert(InnovatorField field) {
		FieldBuilder<?, ?> builder = createFieldBuilder(field);
		setConstraints(field, builder);
		setProperties(field, builder);
		setDependencies(field, builder);
		setListId(field, builder);
	}

	private FieldBuilder<?, ?> createFieldBuilder(InnovatorField field) {
		FieldBuilder<?, ?> builder = Preconditions.checkNotNull(getConverter(field)).createFieldBuilder(field,
				managedFields);
		// This id is what setInnovatorFieldDependency passes to addDependency when another field
		// depends on this one.
		builder.identity(field.getIdChecked());
		builder.label(field.getLabelChecked());
		return builder;
	}

	@SuppressWarnings("null")
	@Nullable
	private InnovatorFieldConverter<?> getConverter(final InnovatorField field) {
		return CONVERTERS.stream().filter(converter -> converter.canConvert(field)).findFirst().orElse(null);
	}

	private void setConstraints(InnovatorField field, FieldBuilder<?, ?> builder) {
		if (field.isRequired()) {
			builder.required();
		}
		// Read-only comes from the field itself or from its item type: cost and weight fields on
		// parts, and every field on affected items.
		if (field.isReadOnly() || isReadOnlyForType(field)) {
			builder.readOnly();
		}
		if (isVolatile(field)) {
			builder.volatility(Volatility.VOLATILE);
		}
	}

	private boolean isReadOnlyForType(InnovatorField field) {
		if (InnovatorTypes.isPart(field.getItemTypeChecked())) {
			return PART_READ_ONLY_FIELDS.contains(field.getNameChecked());
		}
		return InnovatorTypes.isAffectedItem(field.getItemTypeChecked());
	}

	private boolean isVolatile(InnovatorField field) {
		return VOLATILE_FIELDS.contains(field.getNameChecked());
	}

	private void setProperties(InnovatorField field, FieldBuilder<?, ?> builder) {
		builder.property(InnovatorFieldProperties.FIELD_NAME, field.getNameChecked());
	}

	private void setDependencies(InnovatorField field, FieldBuilder<?, ?> builder) {
		// Only list and multi-list fields get a dependency: the field named by their pattern when
		// hasDependency is true, otherwise the item type field.
		if (field.isListType() || field.isMultiListType()) {
			if (field.hasDependency()) {
				setInnovatorFieldDependency(field, builder);
			} else {
				// by default every dynamically loaded list is related to the
				// main item type for which it was extracted

				// TODO maybe count instance of particular list on overall fields
				// and verify which group of fields will have less dependency
				// for Constant list, it would be probably too many fields for each item type
				builder.dependsOn(InnovatorSchemaRetriever.TYPE);
			}
		}
	}

	private void setInnovatorFieldDependency(InnovatorField field, FieldBuilder<?, ?> builder) {
		InnovatorField dependsOnField = getDependsOnField(field);
		if (dependsOnField != null) {
			managedFields.addDependency(builder, dependsOnField.getIdChecked());
		} else {
			// Falls back to the item type dependency and only logs, so a missing target field does
			// not stop conversion.
			LOGGER.info("Cannot find dependency {} for field {}.", field.getPattern(), builder.getLabel());
			// adding the field anyway to item type, even if it can be potentially null
			builder.dependsOn(InnovatorSchemaRetriever.TYPE);
		}
	}

	@Nullable
	private InnovatorField getDependsOnField(InnovatorField field) {
		// The pattern holds the name of the field this one depends on, and a null pattern throws
		// here; if several fields share that name, the first is used.
		final String dependsOnKeyedName = Preconditions.checkNotNull(field.getPattern());
		return innovatorFields.stream().filter(innovatorField -> dependsOnKeyedName.equals(innovatorField.getName()))
				.findFirst().orElse(null);
	}

	private void setListId(InnovatorField field, FieldBuilder<?, ?> builder) {
		// Decided by the builder's value type rather than the Innovator type, so single and multi
		// value-with-label builders both qualify, including the state field.
		if (isListOrMultiList(builder)) {
			InnovatorItem list = getListForField(field);
			if (list != null) {
				// The list whose name attribute equals the field's data source supplies its id
				// attribute as LIST_ID; if none matches, the step is only logged.
				builder.property(InnovatorFieldProperties.LIST_ID, list.getAttributeAsStringChecked("id"));
			} else {
				LOGGER.info("Cannot find list {} for field {}", field.getDataSource(), field.getLabelChecked());
			}
		}
	}

	private boolean isListOrMultiList(FieldBuilder<?, ?> builder) {
		return ValueWithLabel.class.equals(builder.getType()) || ValueWithLabel.class.equals(builder.getComponentType());
	}

	private @Nullable InnovatorItem getListForField(final InnovatorField field) {
		return lists.stream().filter(list -> list.getAttributeAsStringChecked("name").equals(field.getDataSource()))
				.findFirst().orElse(null);
	}

	/**
	 * Creates fields from every builder registered so far, so call it after all convert calls.
	 */
	public List<Field<?>> getFields() {
		return managedFields.create();
	}
}
