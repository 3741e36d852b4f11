/*
 * Builds the REST description of a standard field: identity, display label, description, and the
 * type names the field accepts. Type names come from the typeService, first for each single-value
 * type and then for each multi-value component type. Duplicates across the two groups are not
 * removed.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.services.rest.model.RestStandardField;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class StandardFieldConverter {

	private final ValueTypeService typeService;

	@Inject
	StandardFieldConverter(ValueTypeService typeService) {
		this.typeService = typeService;
	}

	/**
	 * Converts a StandardField to a RestStandardField.
	 * 
	 * @param standardField
	 *            the standard field
	 * @return RestStandardField
	 */
	public RestStandardField toRestStandardField(StandardField standardField) {

		RestStandardField modelStandardField = new RestStandardField();
		modelStandardField.setIdentity(standardField.getIdentity());
		modelStandardField.setLabel(labelFor(standardField));
		modelStandardField.setDescription(standardField.getDescription());
		// For example, a field with valid types [String] and component types [String] gets the
		// names for String, then the names for the multi-value String type.
		List<String> types = new ArrayList<>();
		for (Class<?> type : standardField.validFieldTypes()) {
			types.addAll(typeService.getTypeNames(ValueType.create(type)));
		}
		for (Class<?> componentType : standardField.validFieldComponentTypes()) {
			types.addAll(typeService.getTypeNames(ValueType.createMultiValueType(componentType)));
		}

		modelStandardField.setTypes(types);
		return modelStandardField;
	}

	/**
	 * Two standard fields get fixed display labels in place of their own; every other field uses
	 * getLabel().
	 */
	private String labelFor(StandardField standardField) {

		if (StandardFields.WORKLOGS.equals(standardField)) {
			return "Time Entries";
		} else if (StandardFields.WORKLOG_CHARGE_CODE.equals(standardField)) {
			return "Time Category";
		}
		return standardField.getLabel();
	}
}
