/*
 * Lists a project's iterations as field options. It fetches every page through the REST client,
 * flattens the pages and converts each iteration to a value-label pair, then sorts by label. A
 * PermissionDeniedException yields an empty list instead of an error.
 */
package com.selvovo.connector.gitlab.issues.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.model.GitLabIteration;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabListIterationsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		try {
			GitLabPaginationStrategy<GitLabIteration> paginationStrategy = new GitLabPaginationStrategy<GitLabIteration>();
			// doGetPaged returns one array per page, and flatMap joins them. For example, pages of
			// 20 and 5 iterations give 25 options; the {#project_id} token is left for the client
			// to fill.
			return client.doGetPaged("/projects/{#project_id}/iterations", GitLabIteration[].class, paginationStrategy)
					.stream().flatMap(Arrays::stream).map(GitLabIteration::toValueWithLabel)
					.collect(Collectors.toList());

		} catch (PermissionDeniedException e) {
			// An empty list rather than null, so callers receive no options instead of a failure
			// when access is refused.
			return ImmutableList.of();
		}
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
