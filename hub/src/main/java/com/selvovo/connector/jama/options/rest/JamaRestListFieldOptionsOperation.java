/*
 * Lists a picklist field's options from the REST service. The field's lookup type id selects the
 * picklist, and every page of its options is read through the injected client into a visitor. Each
 * option then becomes a value-label pair keyed by its id, in server order.
 */
package com.selvovo.connector.jama.options.rest;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.model.JamaBasicObject;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.options.JamaLookupToValueWithLabel;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {

		// The lookup id must be present because it becomes part of the URL path.
		String lookupTypeId = field.getPropertyChecked(JamaFieldPropertyKeys.KEY_LOOKUP_TYPE_ID);

		// For example, lookup id 12 gives {#base}/picklists/12/options? as the base path that the
		// pagination strategy starts from.
		String url = "{#base}/picklists/" + lookupTypeId + "/options?";

		JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListObjectsResponse, JamaBasicObject> visitor = new JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListObjectsResponse, JamaBasicObject>();

		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListObjectsResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListObjectsResponse>(
				url);

		client.doGetPaged(paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestListObjectsResponse.class, paginationStrategy, visitor);

		// The visitor holds the options from all pages only after doGetPaged has returned.
		return convertJamaOptionsToValueWithLabels(visitor.getResults());
	}

	/**
	 * Empty input returns the shared empty list. Otherwise conversion results that are null are
	 * filtered out and an immutable list is built; an option with a null name throws during
	 * conversion.
	 */
	private List<ValueWithLabel> convertJamaOptionsToValueWithLabels(List<JamaBasicObject> lookups) {
		if (lookups.isEmpty()) {
			return Collections.emptyList();
		}
		return FluentIterable.from(lookups).transform(new JamaLookupToValueWithLabel()).filter(Predicates.notNull())
				.toList();
	}

	/**
	 * Options are left unsorted, keeping the picklist order returned by the server.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
