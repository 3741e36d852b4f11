/*
 * Supplies the options for a project field. It reads the on-demand flag from repository state and
 * passes it, with the REST client, to GitLabProjectsFetcher, which picks the project query. The
 * resulting options are ordered by id.
 */
package com.selvovo.connector.gitlab.issues.options.issues;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveRepositoryStateOperation;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(value = GitLabIsIssueType.class)
public class GitLabIssueListProjectsOperation extends ListFieldOptionsOperation {
	@Inject
	protected RestClient client;
	@Inject
	private RepositoryStateProvider provider;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// A new fetcher is built on each call, so it always uses the flag stored in the current
		// repository state.
		return new GitLabProjectsFetcher(client, repositoryIsOnDemand()).getProjects();
	}

	protected boolean repositoryIsOnDemand() {
		// The value is stored by GitLabRetrieveRepositoryStateOperation.retrieveRepositoryState,
		// so the repository state must be retrieved before options are listed.
		return provider.get().get(GitLabRetrieveRepositoryStateOperation.IS_ON_DEMAND);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}

}
