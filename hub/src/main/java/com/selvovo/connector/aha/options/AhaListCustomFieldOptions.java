/*
 * Lists the allowed values of one select or multi-select custom field. It builds the definition's
 * options path from a field property, makes a single unpaged GET, and orders the results by label.
 */
package com.selvovo.connector.aha.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.aha.model.AhaCustomOptionsResponse;
import com.selvovo.connector.aha.schema.AhaFieldProperties;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists all available values for a select or multi-select custom field
 */
public class AhaListCustomFieldOptions extends ListFieldOptionsOperation {

	/**
	 * Injected client for the single options request.
	 */
	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(final Field<?> field) {
		// The path comes from the field itself, so one instance serves every custom field it is
		// bound to.
		final AhaCustomOptionsResponse response = client.doGet(getPath(field), AhaCustomOptionsResponse.class);
		return ValueWithLabels.fromObjects(response.getOptionsAsList());
	}

	/**
	 * getPropertyChecked requires the field to carry the custom-field unique id, so id "abc" gives
	 * "custom_field_definitions/abc/options".
	 */
	private String getPath(final Field<?> field) {
		final String fieldUniqueId = field.getPropertyChecked(AhaFieldProperties.CUSTOM_FIELD_PRODUCT_UNIQUE_ID);
		return String.format("custom_field_definitions/%s/options", fieldUniqueId);
	}

	/**
	 * Options are ordered by label, not by the order the server returns them in.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
