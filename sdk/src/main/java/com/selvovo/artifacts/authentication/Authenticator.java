package com.selvovo.artifacts.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;

import org.eclipse.jdt.annotation.Nullable;

/**
 * One way of authenticating with a connector's repositories, with its own settings.
 */
public abstract class Authenticator {

	/**
	 * The value AbstractAuthenticator writes into the id field of every settings builder it
	 * creates, and which getAuthenticatorId later returns.
	 */
	public abstract String getId();

	public abstract String getLabel();

	/**
	 * A new, empty scope for choosing the settings schema.
	 */
	public abstract AuthenticationSchemaScope getAuthenticationSchemaScope();

	/**
	 * A builder of settings for this authenticator, its id already set.
	 */
	public abstract AuthenticationSettingsBuilder newAuthenticationSettingsBuilder(ArtifactRepository repository,
			AuthenticationSchemaScope scope);

	/**
	 * The interceptor that adds this authenticator's credentials to requests, or null when it has none.
	 */
	public abstract @Nullable AuthenticationInterceptor getInterceptor(AuthenticationInterceptorContext context);

	/**
	 * The class of the interceptor, or null when it has none; transports create it through the repository's injector.
	 */
	public abstract @Nullable Class<?> getInterceptorClass();

	/**
	 * The operation that authenticates with a repository, or null when nothing is done up front.
	 */
	public abstract @Nullable Class<? extends PerformAuthentication> getAuthenticationClass();
}
