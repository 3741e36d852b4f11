/*
 * Lists a project's milestones as options, sorted by label. All pages are fetched and flattened
 * into one list. Unlike the iteration list, a refused request is not caught here and reaches the
 * caller.
 */
package com.selvovo.connector.gitlab.issues.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.model.GitLabMilestone;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabListMilestonesOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

		GitLabPaginationStrategy<GitLabMilestone> paginationStrategy = new GitLabPaginationStrategy<GitLabMilestone>();
		// include_parent_milestones=true asks GitLab to also return milestones of the project's
		// ancestor groups, so group milestones appear among the options.
		return client
				.doGetPaged("/projects/{#project_id}/milestones?include_parent_milestones=true", //
						GitLabMilestone[].class, //
						paginationStrategy)//
				.stream()//
				.flatMap(Arrays::stream)//
				.map(GitLabMilestone::toValueWithLabel)//
				.collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
