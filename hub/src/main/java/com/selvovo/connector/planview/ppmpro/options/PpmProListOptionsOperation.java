/*
 * Lists a list field's allowed values by sending the field's type and subtype ids in a
 * get-list-values SOAP call. A field that the server reports as having no list values yields an
 * empty list rather than an error. Options keep the order the server returns them in.
 */
package com.selvovo.connector.planview.ppmpro.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetListValuesRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetListValuesResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProValuePair;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldPropertyKeys;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List the possible values of a list field.
 */
public class PpmProListOptionsOperation extends ListFieldOptionsOperation {
	private static final Logger LOGGER = LoggerFactory.getLogger(PpmProListOptionsOperation.class);

	@Inject
	private SoapClient soapClient;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(@SuppressWarnings("null") Field<?> field) {
		// getPropertyChecked requires both ids to be on the field, which holds for fields built
		// with these PPM Pro property keys.
		PpmProGetListValuesRequest payload = new PpmProGetListValuesRequest(
				field.getPropertyChecked(PpmProFieldPropertyKeys.FIELD_TYPE_ID),
				field.getPropertyChecked(PpmProFieldPropertyKeys.FIELD_SUBTYPE_ID));
		try {
			List<PpmProValuePair> options = soapClient.doCall(PpmProGetListValuesResponse.class, payload).getOptions();
			return ValueWithLabels.fromObjects(options);
		} catch (ConnectorException e) {
			// The no-values case is recognised only by this message text. Any other
			// ConnectorException is rethrown unchanged.
			if (e.getMessage().contains("Unable to generate List Values for Field")) {
				// The field has no list values; return no options instead of failing
				LOGGER.debug(e.getMessage(), e);
				return Collections.emptyList();
			} else {
				throw e;
			}
		}
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting is applied, so the server's order is kept as given.
		return OptionsOrdering.none();
	}

}
