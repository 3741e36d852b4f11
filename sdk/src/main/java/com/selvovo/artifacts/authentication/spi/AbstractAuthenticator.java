package com.selvovo.artifacts.authentication.spi;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationInterceptor;
import com.selvovo.artifacts.authentication.AuthenticationInterceptorContext;
import com.selvovo.artifacts.authentication.AuthenticationSchemaScope;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.AuthenticationSettingsFields;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;


import org.eclipse.jdt.annotation.Nullable;

/**
 * Base of the authenticators: a subclass has a public no-argument constructor that passes its id and label, and binds
 * its settings schema, authentication and interceptor.
 */
public abstract class AbstractAuthenticator extends Authenticator {

	/**
	 * Mapped to the shared template, so settings built here expose their id through
	 * AuthenticationSettingsFields.AUTHENTICATOR_ID.
	 */
	private static final Field<String> AUTHENTICATOR_ID = Fields.newStringField()
			.mapsTo(AuthenticationSettingsFields.AUTHENTICATOR_ID).create();

	private final String id;

	private final String label;

	private @Nullable AuthenticatorOperationBinder binder;

	protected AbstractAuthenticator(String id, String label) {
		this.id = id;
		this.label = label;
	}

	protected abstract void bindAuthentication(AuthenticatorOperationBinder binder);

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public AuthenticationSchemaScope getAuthenticationSchemaScope() {
		// No selecting values by default. A subclass overrides this when the scope should choose
		// among schemas.
		return new AuthenticationSchemaScope(Schemas.schemaWithFields(ImmutableList.of()));
	}

	@Override
	public AuthenticationSettingsBuilder newAuthenticationSettingsBuilder(ArtifactRepository repository,
			AuthenticationSchemaScope scope) {
		// The id field always comes first, ahead of the schema class's fields. The schema class is
		// instantiated anew on every call.
		ImmutableList.Builder<Field<?>> fields = ImmutableList.<Field<?>> builder().add(AUTHENTICATOR_ID);
		Class<? extends DefineAuthenticationSchema> schemaClass = getBinder().getSchemaClass();
		if (schemaClass != null) {
			fields.addAll(newInstance(schemaClass).execute(scope));
		}
		AuthenticationSettingsBuilder builder = new AuthenticationSettingsBuilder(
				Schemas.schemaWithFields(fields.build())) {
		};
		// Set here so every builder already names its authenticator, as the Authenticator contract
		// promises.
		builder.setAttribute(AUTHENTICATOR_ID, id);
		return builder;
	}

	@Override
	public @Nullable AuthenticationInterceptor getInterceptor(AuthenticationInterceptorContext context) {
		Class<?> interceptorClass = getInterceptorClass();
		if (interceptorClass == null) {
			return null;
		}
		Object interceptor = context.getInstance(interceptorClass);
		// An injected object of any other type gives null, the same as having no interceptor
		// bound.
		return interceptor instanceof AuthenticationInterceptor ? (AuthenticationInterceptor) interceptor : null;
	}

	@Override
	public @Nullable Class<?> getInterceptorClass() {
		return getBinder().getInterceptorClass();
	}

	@Override
	public @Nullable Class<? extends PerformAuthentication> getAuthenticationClass() {
		return getBinder().getAuthenticationClass();
	}

	/**
	 * Binds on first use rather than in the constructor, so bindAuthentication runs after the
	 * subclass constructor has finished. Synchronized so the binding runs once. If
	 * bindAuthentication throws, nothing is kept and the next call binds again.
	 */
	private synchronized AuthenticatorOperationBinder getBinder() {
		AuthenticatorOperationBinder result = binder;
		if (result == null) {
			result = new AuthenticatorOperationBinder();
			bindAuthentication(result);
			binder = result;
		}
		return result;
	}

	/**
	 * Schema classes need an accessible no-argument constructor. Any reflective failure becomes an
	 * IllegalStateException.
	 */
	private static <T> T newInstance(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName(), e);
		}
	}

	@Override
	public String toString() {
		return id;
	}
}
