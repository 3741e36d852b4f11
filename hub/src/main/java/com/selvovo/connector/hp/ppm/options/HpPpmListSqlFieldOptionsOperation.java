/*
 * Loads the options of a field whose validation is SQL-based. It reads the validation id from the
 * field's properties, fetches that validation's code meanings from the /itg/rest2 REST API, and
 * drops duplicate options while keeping server order.
 */
package com.selvovo.connector.hp.ppm.options;

import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.hp.ppm.HpPpmConstants;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmValidationOptions;
import com.selvovo.connector.hp.ppm.rest.HpPpmRestResponseProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmListSqlFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String id = field.getProperty(HpPpmConstants.FIELD_PROPERTY_VALIDATION_ID);
		// The client is given its own response processor, with a plain Gson deserializer, and a
		// different base path for this request; e.g. id 42 becomes a GET of
		// /useradmin/validationOptions/id/42 under /itg/rest2.
		HpPpmValidationOptions validationOptions = restClient
				.with(new HpPpmRestResponseProcessor(new GsonDeserializer(new GsonBuilder()))).withBasePath("/itg/rest2")
				.doGet("/useradmin/validationOptions/id/" + id, HpPpmValidationOptions.class);

		List<ValueWithLabel> options = ValueWithLabels.fromObjects(validationOptions.getCodeMeanings());

		return ensureValuesAreUnique(options);
	}

	private List<ValueWithLabel> ensureValuesAreUnique(List<ValueWithLabel> optionsWithPotentialDuplicates) {
		// LinkedHashSet keeps the first of each equal option and the original order, so
		// ValueWithLabel equality decides what counts as a duplicate; e.g. A, B, A gives A, B, in
		// an unmodifiable list.
		Set<ValueWithLabel> optionsSet = new LinkedHashSet<>(optionsWithPotentialDuplicates);
		return Collections.unmodifiableList(new ArrayList<ValueWithLabel>(optionsSet));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No reordering, so the de-duplicated server order is kept.
		return OptionsOrdering.none();
	}
}
