/*
 * Lists tags from the tags endpoint, scoped by the project placeholder, as field options. Every
 * page is read through the injected REST client into a visitor, and each tag becomes a value-label
 * pair keyed by its id, in server order.
 */
package com.selvovo.connector.jama.options.rest;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaBasicObject;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.options.JamaLookupToValueWithLabel;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestListTagOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String url = "{#base}/tags?project={#$project}";
		JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListObjectsResponse, JamaBasicObject> visitor = new JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListObjectsResponse, JamaBasicObject>();

		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListObjectsResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListObjectsResponse>(
				url);
		client.doGetPaged(paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestListObjectsResponse.class, paginationStrategy, visitor);
		// There is no empty-list shortcut, but no tags still yields an empty immutable list; a tag
		// with a null name throws during conversion.
		return FluentIterable.from(visitor.getResults()).transform(new JamaLookupToValueWithLabel())
				.filter(Predicates.notNull()).toList();
	}

	/**
	 * Tags are left unsorted.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
