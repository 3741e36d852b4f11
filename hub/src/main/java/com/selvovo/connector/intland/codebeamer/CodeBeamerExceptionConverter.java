/*
 * Turns transport failures into authentication-expiry errors when the repository signs in through
 * the custom OpenID authenticator. convertException reacts only to ConnectorTransportException and
 * yields null for every other exception. For a transport failure, the repository's authentication
 * settings choose the path. With any other authenticator the original exception comes back
 * unchanged. With the custom OpenID one, a check on the exception message may replace it with an
 * AuthenticationStateExpiredException that wraps it. The injected repository is the only shared
 * state and must be set before any conversion.
 */
package com.selvovo.connector.intland.codebeamer;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.spi.ExceptionConverter;
import com.selvovo.connector.openid.authentication.OpenIdCustomAuthenticationSchema;

import java.net.URI;
import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeBeamerExceptionConverter extends ExceptionConverter {

	@Inject
	private ArtifactRepository repository;

	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerExceptionConverter.class);

	@Override
	protected @Nullable ConnectorException convertException(Exception exception) {
		LOGGER.debug("CodeBeamerExceptionConverter exception conversion initiated");
		if (exception instanceof ConnectorTransportException) {
			LOGGER.debug("ConnectorTransportException detected");
			return handleConnectorTransportException((ConnectorTransportException) exception);
		}
		// Any exception that is not a transport exception yields null, so this converter produces
		// nothing for it.
		return null;
	}

	private ConnectorException handleConnectorTransportException(ConnectorTransportException exception) {
		String authenticatorId = repository.getAuthenticationSettings().getAuthenticatorId();
		// This is an exact, case-sensitive match on the authenticator id; any other id keeps the
		// transport exception as it is.
		if (authenticatorId.equals("com.selvovo.connector.authenticator.customOpenID")) {
			LOGGER.debug("customOpenID authenticator detected");
			return handlePotentialAuthenticationExpiry(exception);
		}

		// else return original exception
		return exception;
	}

	private ConnectorException handlePotentialAuthenticationExpiry(ConnectorTransportException exception) {

		// The proxy URI is read only for logging; the decision rests on the OpenID URL alone.
		URI proxyUri = repository.getAuthenticationSettings().getAttribute(
				OpenIdCustomAuthenticationSchema.OPENID_PROXY_URI);
		URI openIdUri = repository.getAuthenticationSettings().getAttribute(
				OpenIdCustomAuthenticationSchema.OPENID_URL);

		LOGGER.debug("OpenID Proxy Uri=" + proxyUri);
		LOGGER.debug("OpenID Uri=" + openIdUri);
		LOGGER.debug("Exception message=" + exception.getMessage());

		// Without a configured OpenID URL there is no host to match against, so the original
		// exception is kept.
		if (openIdUri != null) {
			LOGGER.debug("Exception indicates timeout=" + exceptionMessageIndicatesTimeout(exception));
			LOGGER.debug("Exception contains OpenID host=" + exceptionMessageContainsOpenIdHost(exception, openIdUri));

			// apply heuristic to decide if exception is actually an authentication
			// expired exception
			if (exceptionMessageIndicatesTimeout(exception) && exceptionMessageContainsOpenIdHost(exception, openIdUri)) {
				LOGGER.debug("AuthenticationStateExpiredException will be thrown");
				return new AuthenticationStateExpiredException("Connection time out detected", exception);
			}
			// else will return original exception
		}
		// else will return original exception
		return exception;
	}

	private boolean exceptionMessageIndicatesTimeout(ConnectorTransportException exception) {
		// Lower-casing with Locale.ROOT lets "Timed Out" and "TIMED OUT" match too, whatever the
		// default locale.
		return exception.getMessage().toLowerCase(Locale.ROOT).contains("timed out");
	}

	private boolean exceptionMessageContainsOpenIdHost(ConnectorTransportException exception, URI openIdUri) {
		// A plain, case-sensitive substring test of the host against the unmodified message,
		// unlike the timeout check.
		return exception.getMessage().contains(openIdUri.getHost());
	}

}
