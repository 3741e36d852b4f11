/*
 * Runs the commit search for a branch. It fetches first, then reads the branch from the search
 * definition and logs commits from it. Each commit is mapped to a partial artifact and passed to
 * the visitor as the stream is consumed. The injected client provider serves both the fetch and
 * the log.
 */
package com.selvovo.connector.git.search;

import com.google.common.collect.Streams;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.git.client.GitClientProvider;
import com.selvovo.connector.git.schema.GitArtifactHandleSchema;
import com.selvovo.connector.git.schema.GitArtifactSchema;

import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.GitCommand;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class GitSearchByBranchOperation extends SearchArtifactOperation {

	@Inject
	private GitClientProvider clientProvider;

	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// The fetch runs before the log so that the walk sees refs updated from the remote.
		clientProvider.get().perform(git -> (GitCommand) git.fetch());

		// Template declaring the three returned fields; each commit gets its own empty copy, so
		// one commit's values don't carry into the next.
		PartialArtifactBuilder builder = partialArtifactBuilder(GitArtifactSchema.REVISION,
				GitArtifactSchema.SHORT_COMMIT_MESSAGE, GitArtifactSchema.FORMATTED_ID);
		getCommits(searchDefinition).map(commit -> convertCommit(commit, builder.newEmptyBuilder()))
				.forEach(visitor::accept);
	}

	private PartialArtifactBuilder convertCommit(final RevCommit commit, PartialArtifactBuilder builder) {
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(commit.getShortMessage()).applyTo(GitArtifactSchema.SHORT_COMMIT_MESSAGE);
		// name() is the full hex SHA-1, used alike as the display id, the revision and the
		// handle's object id.
		conversion.convert(commit.name()).applyTo(GitArtifactSchema.FORMATTED_ID);
		conversion.convert(commit.name()).applyTo(GitArtifactSchema.REVISION);
		conversion.convert(commit.name()).applyTo(GitArtifactHandleSchema.OBJECT_ID);
		return builder;
	}

	private Stream<RevCommit> getCommits(SearchDefinition searchDefinition) {
		ValueWithLabel branch = searchDefinition
				.getAttributeChecked(GitCommitSearchDefinition.BRANCH);
		String branchName = branch.getId();
		Iterable<RevCommit> allCommits = clientProvider.get().perform((Git git) -> {
			// The branch id is resolved as a revision string, so a name like main becomes the
			// commit it points to.
			ObjectId id = git.getRepository().resolve(branchName);
			return (GitCommand) git.log().add(id).all();
		});

		return Streams.stream(allCommits);
	}

}
