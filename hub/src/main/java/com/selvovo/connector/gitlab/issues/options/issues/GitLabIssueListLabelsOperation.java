/*
 * Supplies the options for a label field. It fetches every page of a project's labels through the
 * injected REST client, drops duplicates and turns the labels into value-label pairs that keep the
 * order the server returned.
 */
package com.selvovo.connector.gitlab.issues.options.issues;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.model.GitLabLabel;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(value = GitLabIsIssueType.class)
public class GitLabIssueListLabelsOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		GitLabPaginationStrategy<GitLabLabel> paginationStrategy = new GitLabPaginationStrategy<>();
		// Each page arrives as an array, and flatMap joins the pages into one stream in page
		// order. distinct() uses GitLabLabel's equals and keeps the first of any equal labels.
		List<GitLabLabel> labels = client.doGetPaged("/projects/{#project_id}/labels", GitLabLabel[].class,
				paginationStrategy).stream().flatMap(Arrays::stream).distinct().collect(Collectors.toList());

		return ValueWithLabels.fromObjects(labels);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No ordering is applied, so the options keep the order built in listOptions.
		return OptionsOrdering.none();
	}

}
