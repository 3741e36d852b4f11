package com.selvovo.connector.git.client;

import com.google.common.hash.Hashing;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.ExceptionConverter;
import com.selvovo.connector.git.authentication.GitAuthenticationInterceptor;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.GitCommand;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.lib.Repository;

/**
 * A local clone of the remote repository, on which Git commands run; transport commands are
 * configured by the repository's authentication interceptor.
 */
public class GitClient {

	/**
	 * Creates the command to run on the clone.
	 */
	@FunctionalInterface
	public interface GitCommandFactory {
		GitCommand<?> create(Git git) throws Exception;
	}

	private final ArtifactRepository repository;

	private final GitAuthenticationInterceptor interceptor;

	private final Git git;

	public GitClient(ArtifactRepository repository, GitAuthenticationInterceptor interceptor) {
		this.repository = repository;
		this.interceptor = interceptor;
		// The clone is opened or created in the constructor, so creating a client may reach the
		// remote and fails with an unchecked exception.
		this.git = openOrClone();
	}

	/**
	 * Runs the command on the clone and returns its result, typed as the caller expects it.
	 */
	@SuppressWarnings("unchecked")
	public <T> T perform(GitCommandFactory factory) {
		try {
			GitCommand<?> command = factory.create(git);
			if (command instanceof TransportCommand) {
				// Only transport commands talk to the remote, so only they are given credentials.
				interceptor.configure(repository, (TransportCommand<?, ?>) command);
			}
			// The cast is unchecked. A caller expecting the wrong type gets ClassCastException
			// where it uses the result.
			return (T) command.call();
		} catch (Exception e) {
			throw ExceptionConverter.wrapIfChecked(e);
		}
	}

	/**
	 * The clone's repository, opened once more for the caller, who closes it.
	 */
	public Repository getJgitRepository() {
		Repository jgitRepository = git.getRepository();
		// Raises the open count, so the caller's close does not close the repository the clone
		// still uses.
		jgitRepository.incrementOpen();
		return jgitRepository;
	}

	public void close() {
		git.close();
	}

	private Git openOrClone() {
		String location = repository.getNormalizedLocation().toASCIIString();
		// The folder name is the SHA-256 hex of the location, so each remote has one fixed clone
		// under the temp directory. Later clients, even after a restart, reuse it.
		File directory = new File(new File(System.getProperty("java.io.tmpdir"), "git-connector"),
				Hashing.sha256().hashString(location, StandardCharsets.UTF_8).toString());
		try {
			// An existing clone is only reopened; nothing is fetched here.
			if (new File(directory, ".git").isDirectory()) {
				return Git.open(directory);
			}
			// No checkout: only the object database is needed, not a working tree.
			CloneCommand clone = Git.cloneRepository().setURI(location).setDirectory(directory).setNoCheckout(true);
			interceptor.configure(repository, clone);
			return clone.call();
		} catch (Exception e) {
			throw ExceptionConverter.wrapIfChecked(e);
		}
	}
}
