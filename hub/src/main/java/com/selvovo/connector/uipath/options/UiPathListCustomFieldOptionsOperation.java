package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.model.UiPathCustomFieldDefinition;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the options for a custom field, read from the server's custom field definitions.
 */
public class UiPathListCustomFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// Looks up the definition by the field's label through the search parameter, then takes
		// the entry of the paged result whose name is the label, as the search also matches
		// definitions whose names only contain it. Without such an entry there are no options.
		UiPathCustomFieldDefinition customField = client.doGetPaged(
				UriUtil.replaceFormParameters(
						"/{#projectId}/customFieldDefinitions?objectType={#type}&search={fieldLabel}",
						field.getLabel()),
				UiPathData.UiPathCustomFieldDefinitions.class,
				new UiPathPaginationStrategy(), UiPathData.UiPathCustomFieldDefinitions::getData).stream()
				.filter(definition -> field.getLabel().equals(definition.getName())).findFirst().orElse(null);

		// The options are the definition's value hints, so this field lists whatever hints the
		// definition carries.
		return customField == null ? null : customField.getValueHints();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
