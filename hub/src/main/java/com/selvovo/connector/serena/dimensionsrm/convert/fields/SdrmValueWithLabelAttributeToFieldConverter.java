/*
 * Builds value-with-label fields for Serena List attributes. Each field depends on the project
 * field, is labelled with the attribute's type name and carries the class name given at
 * construction as a property. The attribute name is then checked against a per-class status table
 * first and a general name table second, so at most one standard template is mapped.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.SdrmConstants;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.Map;

/**
 * {@code SdrmValueWithLabelAttributeToFieldConverter} converts attribute of type {@value #ATTRIBUTE_TYPE_NAME} to ValueWithLabel
 * fields.
 * 
 */
public class SdrmValueWithLabelAttributeToFieldConverter
		extends SdrmAbstractAttributeToFieldConverter<ValueWithLabel, ValueWithLabelFieldBuilder> {

	/**
	 * Matched case-sensitively against the raw attribute name, so PRIORITY maps but Priority does
	 * not.
	 */
	private static final Map<String, FieldTemplate<ValueWithLabel>> MAP_NAME_TO_TEMPLATES = ImmutableMap
			.<String, FieldTemplate<ValueWithLabel>> builder()
			.put("PRIORITY", ArtifactFields.PRIORITY)
			.put("SEVERITY", ArtifactFields.SEVERITY).build();

	/**
	 * One status attribute per class; both requirement classes use the same name,
	 * VERIFICATION_STATUS.
	 */
	private static final Map<String, String> STATUS_FIELDS_BY_CLASS = ImmutableMap.<String, String> builder()
			.put("Component_Requirements",
					"VERIFICATION_STATUS")
			.put("Defects", "DEFECT_STATUS")
			.put("Polls", "POLL_STATE")
			.put("Product_Requirements",
					"VERIFICATION_STATUS")
			.put("Tests", "TEST_STATUS").build();

	/**
	 * Set as a property on every built field and used to pick the class's status attribute.
	 */
	private final String className;

	private static final String ATTRIBUTE_TYPE_NAME = "List";

	public SdrmValueWithLabelAttributeToFieldConverter(String className) {
		super(ATTRIBUTE_TYPE_NAME);
		this.className = className;
	}

	@Override
	public ValueWithLabelFieldBuilder createBaseFieldBuilder(AttributeDef attr) {
		String fieldId = attr.getName();
		ValueWithLabelFieldBuilder fieldBuilder = Fields.newValueWithLabelField().dependsOn(SdrmFields.PROJECT)
				.label(attr.getTypeName())
				.property(SdrmConstants.ATTRIBUTE_CLASS_NAME, className);
		applyFieldTemplateIfAppropriate(fieldId, fieldBuilder);
		return fieldBuilder;
	}

	private void applyFieldTemplateIfAppropriate(String fieldId, ValueWithLabelFieldBuilder fieldBuilder) {
		// Status wins over the name table. In class Defects, DEFECT_STATUS maps to STATUS. In
		// class Tests, a DEFECT_STATUS attribute falls through to the name table, finds nothing
		// and stays unmapped.
		if (STATUS_FIELDS_BY_CLASS.containsKey(className) && fieldId.equals(STATUS_FIELDS_BY_CLASS.get(className))) {
			fieldBuilder
					.mapsTo(ArtifactFields.STATUS);
		} else if (MAP_NAME_TO_TEMPLATES.containsKey(fieldId)) {
			fieldBuilder.mapsTo(MAP_NAME_TO_TEMPLATES.get(fieldId));
		}
	}
}
