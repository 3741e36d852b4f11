/*
 * Turns one Git commit, named by the object id in an artifact handle, into an artifact.
 * retrieveArtifact gets a client from the injected provider, fetches, and resolves the commit with
 * retrieveCommit. It then fills a new working copy through applyValues, which uses the injected
 * conversions, and sets the type. A missing object becomes ArtifactNotFoundException; any other
 * lookup failure goes through propagate.
 */
package com.selvovo.connector.git.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.git.client.GitClient;
import com.selvovo.connector.git.client.GitClientProvider;
import com.selvovo.connector.git.options.GitArtifactTypes;
import com.selvovo.connector.git.schema.GitArtifactHandleSchema;
import com.selvovo.connector.git.schema.GitArtifactSchema;

import javax.inject.Inject;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

/**
 * Retrieves one commit as an artifact of type COMMIT, identified by the handle's object id.
 */
public class GitRetrieveArtifactOperation extends RetrieveArtifactOperation {

	/**
	 * A client is requested from this provider on every retrieve call; no client is kept between
	 * calls.
	 */
	@Inject
	private GitClientProvider clientProvider;

	/**
	 * Supplies the conversion bound to each working copy that applyValues fills.
	 */
	@Inject
	private Conversions conversions;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {

		GitClient client = clientProvider.get();
		// Fetches before lookup so commits pushed to the remote since the last fetch can be found.
		client.perform((git) -> git.fetch());

		// If the commit is missing, ArtifactNotFoundException leaves this method here, before any
		// working copy is built.
		RevCommit commit = retrieveCommit(client, handle);

		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(newArtifactSchemaScope());
		applyValues(workingCopy, commit);
		// TYPE is set directly rather than through a conversion, after all converted values are in
		// place.
		workingCopy.setAttribute(GitArtifactSchema.TYPE, GitArtifactTypes.COMMIT);

		return workingCopy.toArtifact();
	}

	private RevCommit retrieveCommit(GitClient client, ArtifactHandle handle) {

		// The id must be a full hex object id, since ObjectId.fromString parses it.
		String id = handle.getAttributeChecked(GitArtifactHandleSchema.OBJECT_ID);

		Repository repository = client.getJgitRepository();
		RevWalk walk = new RevWalk(repository);
		try {
			// A malformed id makes ObjectId.fromString throw, which is not a
			// MissingObjectException, so it reaches propagate instead of not-found.
			return walk.parseCommit(ObjectId.fromString(id));
		} catch (MissingObjectException e) {
			// Only an object absent from the repository is reported as not found.
			throw new ArtifactNotFoundException(e.getMessage(), e);
		} catch (Exception e) {
			throw propagate(e);
		} finally {
			// Runs on both return and throw, so the repository and walk are released either way.
			repository.close();
			walk.dispose();
			walk.close();
		}
	}

	/**
	 * Commit values go through registered converters; the target field's type picks the converter,
	 * so the same commit yields both BRANCHES and LOCATION.
	 */
	private void applyValues(ArtifactWorkingCopy workingCopy, RevCommit commit) {
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

		// commit.name() is the full hex id, and the same string feeds OBJECT_ID, FORMATTED_ID and
		// REVISION.
		conversion.convert(commit.name()).applyTo(GitArtifactSchema.OBJECT_ID);
		conversion.convert(commit.getShortMessage()).applyTo(GitArtifactSchema.SHORT_COMMIT_MESSAGE);
		conversion.convert(commit.getFullMessage()).applyTo(GitArtifactSchema.COMMIT_MESSAGE);
		conversion.convert(commit.name()).applyTo(GitArtifactSchema.FORMATTED_ID);

		conversion.convert(commit).applyTo(GitArtifactSchema.BRANCHES);
		conversion.convert(commit.name()).applyTo(GitArtifactSchema.REVISION);
		conversion.convert(commit).applyTo(GitArtifactSchema.LOCATION);
		// Committer and author times are read separately because they can differ, for example
		// after a rebase.
		conversion.convert(commit.getCommitterIdent().getWhen()).applyTo(GitArtifactSchema.COMMITTED);
		conversion.convert(commit.getAuthorIdent().getWhen()).applyTo(GitArtifactSchema.AUTHORED);
		conversion.convert(commit.getAuthorIdent()).applyTo(GitArtifactSchema.AUTHOR);
		conversion.convert(commit.getCommitterIdent()).applyTo(GitArtifactSchema.COMMITTER);
	}

}
