/*
 * Lists the project's filters as labelled options for a field, sorted by label. The filter
 * endpoint is read page by page. The collected filters are turned into options, and the label
 * ordering is supplied separately through getOptionsOrdering.
 */
package com.selvovo.connector.jama.search.rest;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.jama.model.JamaFilter;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse.JamaRestListFilterResponse;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestListFiltersOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The template already carries a query parameter, so the pagination strategy's
		// "&maxResults=50&startAt=N" suffix extends it into a valid query.
		String url = "{#base}/filters?project={#$project}";

		JamaRestPageVisitor<JamaRestListFilterResponse, JamaFilter> visitor = new JamaRestPageVisitor<JamaRestListFilterResponse, JamaFilter>();
		// A new strategy is made per call because it keeps the running start index, which advances
		// by 50 for each following page.
		JamaRestPaginationStrategy<JamaRestListFilterResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaRestListFilterResponse>(
				url);
		client.doGetPaged(paginationStrategy.getFirstPagePath(), JamaRestListFilterResponse.class, paginationStrategy,
				visitor);

		// The visitor has accumulated the filters from every page fetched by doGetPaged, and all
		// of them become options here.
		return ValueWithLabels.fromObjects(visitor.getResults());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
