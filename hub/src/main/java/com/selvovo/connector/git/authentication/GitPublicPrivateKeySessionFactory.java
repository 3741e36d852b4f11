/*
 * Builds the JSch instance and sessions that JGit uses for SSH, so that they authenticate with the
 * repository's configured private key. When JGit asks for the default JSch, the key file's bytes
 * and the passphrase are read from the repository's authentication settings and added as an
 * identity. Each session is then configured, relaxing host key checking when the repository allows
 * insecure connections.
 */
package com.selvovo.connector.git.authentication;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.schema.RepositoryFields;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.util.FS;

/**
 * @see JschConfigSessionFactory
 */
public class GitPublicPrivateKeySessionFactory extends JschConfigSessionFactory {
	/**
	 * The repository is read lazily, so its settings are looked up only when JGit requests a JSch
	 * or a session.
	 */
	private final ArtifactRepository repository;

	public GitPublicPrivateKeySessionFactory(ArtifactRepository repository) {
		this.repository = repository;
	}

	@Override
	protected JSch createDefaultJSch(@Nullable FS fs) throws JSchException {
		JSch jSch = super.createDefaultJSch(fs);
		// The identity is added to the instance the superclass built. A key file that cannot be
		// read surfaces here as AuthenticationFailedException.
		applyCredentials(jSch);
		return jSch;
	}

	private void applyCredentials(JSch jSch) throws JSchException {
		final AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
		byte[] privateKey = readPrivateKey(authenticationSettings);
		// A null passphrase becomes an empty string, so an empty byte array is passed for keys
		// without one.
		String passphrase = Strings.nullToEmpty(
				authenticationSettings.getAttribute(GitPublicPrivateKeyAuthenticationSchema.PRIVATE_KEY_PASSPHRASE));
		// The identity is named after the repository ID. No separate public key is passed, and the
		// passphrase is encoded as UTF-8 bytes.
		jSch.addIdentity(repository.getAttributeChecked(RepositoryFields.ID), privateKey, null,
				passphrase.getBytes(Charsets.UTF_8));
	}

	private byte[] readPrivateKey(AuthenticationSettings authenticationSettings) {
		final File privateKey = authenticationSettings
				.getAttributeChecked(GitPublicPrivateKeyAuthenticationSchema.PRIVATE_KEY);

		try {
			return Files.toByteArray(privateKey);
		} catch (IOException e) {
			// The message includes the absolute path, so a relative setting can be traced to the
			// file that was actually tried.
			throw new AuthenticationFailedException(MessageFormat.format("Could not read private key from file {0}",
					privateKey.getAbsolutePath()), e);
		}
	}

	@Override
	protected void configure(@Nullable OpenSshConfig.Host host, @Nullable Session session) {
		// checkNotNull throws NullPointerException if JGit passes no session.
		Session checkedSession = Preconditions.checkNotNull(session);
		if (repository.isInsecureConnectionAllowed()) {
			// This lets the session connect to a host whose key is unknown. Without the insecure
			// flag, JSch's own default for this setting applies.
			checkedSession.setConfig("StrictHostKeyChecking", "no");
		}
	}
}
