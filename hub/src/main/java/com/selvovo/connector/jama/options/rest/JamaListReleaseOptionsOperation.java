/*
 * Lists releases from the releases endpoint, scoped by the project placeholder, as field options.
 * listOptions reads every page through the injected REST client and collects the results in a page
 * visitor. It then drops null and deleted releases and lets each release build its own value-label
 * pair, keeping server order.
 */
package com.selvovo.connector.jama.options.rest;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaReleaseObject;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaListReleaseOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The braced placeholders are not resolved here; the path is handed unchanged to the
		// pagination strategy.
		String url = "{#base}/releases?project={#$project}";

		JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListReleasesResponse, JamaReleaseObject> visitor = new JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListReleasesResponse, JamaReleaseObject>();
		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListReleasesResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListReleasesResponse>(
				url);

		// The visitor collects each page's items as the client reads them, so its results are read
		// only after this call returns.
		client.doGetPaged(paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestListReleasesResponse.class, paginationStrategy, visitor);

		return convertJamaReleasesToValueWithLabels(visitor.getResults());
	}

	/**
	 * Returns the shared empty list at once when there are no releases; otherwise it collects a
	 * new list. A list of only deleted releases also ends up empty.
	 */
	public List<ValueWithLabel> convertJamaReleasesToValueWithLabels(List<JamaReleaseObject> lookups) {
		if (lookups.isEmpty()) {
			return Collections.emptyList();
		}

		return lookups.stream().filter(Predicates.notNull()).filter(release -> !release.isDeletedRelease())
				.map(release -> release.toValueWithLabel()).collect(Collectors.toList());
	}

	/**
	 * Releases are left unsorted, so they appear in the order the pages returned them.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
