/*
 * Finds the remote branches that contain a given commit and returns them as option values of the
 * entity's BRANCHES field. Each conversion first fetches, then asks JGit for remote branches
 * containing the commit's id, then maps each ref's full name to an option through the field's
 * ArtifactOptions.
 */
package com.selvovo.connector.git.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.git.client.GitClient;
import com.selvovo.connector.git.client.GitClientProvider;
import com.selvovo.connector.git.schema.GitArtifactSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;

public class GitRevCommitToBranchesConverter implements ToEntityValueConverter<RevCommit, List<ValueWithLabel>> {

	@Inject
	private GitClientProvider clientProvider;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	public @Nullable List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> targetField,
			RevCommit value) {

		GitClient client = clientProvider.get();

		// Fetching first brings the remote-tracking refs up to date. Without it, the branch list
		// would reflect only the last fetch. The fetch result is ignored.
		client.perform((git) -> git.fetch());

		return getBranches(entity, client, value);
	}

	private List<ValueWithLabel> getBranches(Entity entity, GitClient client, RevCommit commit) {

		// Options are looked up per entity for the BRANCHES field. getOrCreateById resolves each
		// ref name to an option value, so branches not yet in the options still get one.
		ArtifactOptions options = optionsProvider.getOptions(entity, GitArtifactSchema.BRANCHES);

		List<Ref> branches = findOnBranches(client, commit);

		// The option ids are full ref names such as refs/remotes/origin/main. These are the same
		// ids that GitListBranchesOperation gives its branch options.
		return branches.stream().map(Ref::getName).map(options::getOrCreateById).collect(Collectors.toList());
	}

	private List<Ref> findOnBranches(GitClient client, RevCommit commit) {
		// ListMode.REMOTE limits the listing to remote-tracking branches. setContains keeps only
		// the branches whose history includes this commit's hex id.
		return client.perform(
				(git) -> git.branchList().setListMode(ListBranchCommand.ListMode.REMOTE).setContains(commit.getName()));
	}

}
