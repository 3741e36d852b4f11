/*
 * Lists projects from the projects endpoint as options, skipping folders. All pages are gathered
 * into a visitor through the injected REST client, and folders are filtered out. Each remaining
 * project becomes a value-label pair that carries its organization id when it has one. The result
 * uses by-label ordering.
 */
package com.selvovo.connector.jama.options.rest;

import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.model.rest.JamaRestProject;
import com.selvovo.connector.jama.options.IsNotFolder;
import com.selvovo.connector.jama.options.JamaProjectToValueWithLabelFunction;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestProjectOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Blocking
	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String url = "{#base}/projects?";
		JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListProjectsResponse, JamaRestProject> visitor = new JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListProjectsResponse, JamaRestProject>();

		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListProjectsResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListProjectsResponse>(
				url);
		restClient.doGetPaged(paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestListProjectsResponse.class, paginationStrategy, visitor);

		// Filtering comes before transforming, so folders never reach the function, which throws
		// on a null id or name.
		return FluentIterable.from(visitor.getResults()).filter(new IsNotFolder())
				.transform(new JamaProjectToValueWithLabelFunction()).toList();
	}

	/**
	 * Uses the by-label ordering, unlike the other option operations here, which all use none.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
