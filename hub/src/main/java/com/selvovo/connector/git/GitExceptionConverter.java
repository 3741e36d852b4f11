/*
 * Maps low-level exceptions from JGit, JSch and the network stack to the connector's exception
 * types: timeouts and unreachable repositories become transport errors, bad keys become
 * authentication failures, and certificate problems become insecure-connection errors. The checks
 * run in a fixed order and the first match wins.
 */
package com.selvovo.connector.git;

import com.google.common.base.Throwables;
import com.jcraft.jsch.JSchException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.InsecureRepositoryConnectionException;
import com.selvovo.artifacts.spi.ExceptionConverter;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.api.errors.InvalidRemoteException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.errors.NoRemoteRepositoryException;

public class GitExceptionConverter extends ExceptionConverter {
	@Override
	public @Nullable ConnectorException convertException(Exception e) {

		// Checked first, so a timeout anywhere in the cause chain becomes a plain transport error
		// even when the outer exception is a TransportException.
		if (isCausedBy(e, SocketTimeoutException.class)) {
			return new ConnectorTransportException(e.getMessage(), e);
		}

		if (isCausedByInvalidPrivateKey(e)) {
			return new AuthenticationFailedException(e.getMessage(), e);
		}

		// Any certificate failure in the chain is reported with a fixed message instead of the
		// underlying one.
		if (isCausedBy(e, CertificateException.class)) {
			return new InsecureRepositoryConnectionException("Unable to verify remote certificate", e);
		}

		// Any remaining TransportException is reported as "Repository not found: <message>", with
		// e wrapped inside a new UnknownHostException passed as the cause.
		if (e instanceof TransportException) {
			UnknownHostException convertedException = new UnknownHostException();
			convertedException.initCause(e);
			return new ConnectorTransportException(MessageFormat.format("Repository not found: {0}", e.getMessage()),
					convertedException);
		}

		// Unwraps the cause so the reported message comes from the missing-remote exception rather
		// than from its wrapper.
		if (e instanceof InvalidRemoteException && ((e.getCause()) instanceof NoRemoteRepositoryException)) {
			return new ConnectorTransportException(e.getCause().getMessage(), e.getCause());
		}

		// Returning null means no rule above matched.
		return null;
	}

	private boolean isCausedBy(Exception e, Class<? extends Throwable> causedBy) {
		// The causal chain starts with e itself, and isAssignableFrom also matches subclasses, so
		// e itself or any cause of the given type or a subtype returns true.
		return Throwables.getCausalChain(e).stream().anyMatch(c -> causedBy.isAssignableFrom(c.getClass()));
	}

	private boolean isCausedByInvalidPrivateKey(Exception e) {
		String message = e.getMessage();
		if (message == null) {
			return false;
		}
		// Only the top-level message is inspected. The "privatekey: invalid key" text counts only
		// with a JSchException in the chain, while "invalid privatekey:" or "authentication not
		// supported" match on their own.
		return (isCausedBy(e, JSchException.class) && message.contains("privatekey: invalid key")
				|| (message.contains("invalid privatekey:") || message.contains("authentication not supported")));
	}
}
