package com.selvovo.artifacts.exceptions;

/**
 * The HTTP proxy did not accept the proxy credentials.
 */
public class ProxyAuthenticationFailedException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Proxy authentication failed.";

	/**
	 * Only the default message. Separate from AuthenticationFailedException, which concerns the
	 * repository's credentials.
	 */
	public ProxyAuthenticationFailedException() {
		super(DEFAULT_MESSAGE);
	}
}
