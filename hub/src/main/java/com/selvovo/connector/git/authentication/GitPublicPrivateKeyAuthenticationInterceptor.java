package com.selvovo.connector.git.authentication;

import com.selvovo.artifacts.ArtifactRepository;

import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;

/**
 * {@link GitAuthenticationInterceptor} that uses {@link GitPublicPrivateKeySessionFactory} to configure the
 * {@link TransportCommand} of an {@link ArtifactRepository} that requires public/private key authentication
 */
public class GitPublicPrivateKeyAuthenticationInterceptor implements GitAuthenticationInterceptor {

	/**
	 * Configure the {@link TransportCommand} to authenticate and apply settings based on the given
	 * {@link ArtifactRepository}
	 * 
	 * @param command
	 *            {@link TransportCommand}
	 */
	@Override
	public void configure(ArtifactRepository repository, TransportCommand<?, ?> command) {
		// The callback runs when the transport is opened, not here, so the repository settings are
		// read at connect time.
		command.setTransportConfigCallback((t) -> configureSshSession(repository, t));
	}

	private void configureSshSession(ArtifactRepository repository, Transport transport) {
		// Assumes an SSH remote; an http location would fail this cast when the transport opens.
		SshTransport sshTransport = (SshTransport) transport;
		sshTransport.setSshSessionFactory(new GitPublicPrivateKeySessionFactory(repository));
	}

}
