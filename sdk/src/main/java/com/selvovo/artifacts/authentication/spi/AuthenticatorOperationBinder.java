package com.selvovo.artifacts.authentication.spi;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Binds the settings schema, the authentication operation and the request interceptor of an authenticator.
 */
public class AuthenticatorOperationBinder {

	private @Nullable Class<? extends DefineAuthenticationSchema> schemaClass;

	private @Nullable Class<? extends PerformAuthentication> authenticationClass;

	private @Nullable Class<?> interceptorClass;

	/**
	 * Package-private: only AbstractAuthenticator creates binders, handing each one to
	 * bindAuthentication.
	 */
	AuthenticatorOperationBinder() {
	}

	/**
	 * Each bind replaces the previous one. A part never bound stays null, meaning the
	 * authenticator has none.
	 */
	public void bindAuthenticationSchemaTo(Class<? extends DefineAuthenticationSchema> schema) {
		this.schemaClass = schema;
	}

	public void bindAuthenticationTo(Class<? extends PerformAuthentication> authentication) {
		this.authenticationClass = authentication;
	}

	/**
	 * The interceptor is created through the repository's injector by the transport that uses it.
	 */
	public void bindInterceptorTo(Class<?> interceptor) {
		this.interceptorClass = interceptor;
	}

	@Nullable
	Class<? extends DefineAuthenticationSchema> getSchemaClass() {
		return schemaClass;
	}

	@Nullable
	Class<? extends PerformAuthentication> getAuthenticationClass() {
		return authenticationClass;
	}

	@Nullable
	Class<?> getInterceptorClass() {
		return interceptorClass;
	}
}
