package com.selvovo.artifacts.spi;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.reflect.TypeToken;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.ProvisionException;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.RepositoryService;
import com.selvovo.artifacts.annotations.RepositoryScoped;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.javatransport.RepositoryClientProvider;
import com.selvovo.artifacts.rest.AuthenticationPreferencesProvider;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.X509CertificateProvider;
import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfileConfiguration;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationState;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.concurrency.OperationConcurrencyConfiguration;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeState;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.spi.state.RetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Runs a connector's operations for one repository: creates each operation through the repository's injector,
 * authenticates first, serializes guarded operations, retries where asked and converts failures.
 */
final class RepositoryRuntime {

	/**
	 * Tries of one call: the first run and up to two reruns after a retry request or an expired authentication.
	 */
	private static final int MAX_ATTEMPTS = 3;

	/**
	 * Shared empty state, given to readers before authentication and when nothing authenticates.
	 */
	private static final AuthenticationState NO_AUTHENTICATION_STATE = new AuthenticationState(ImmutableMap.of());

	/**
	 * Sentinel for "no call running"; inCall compares by identity, so it must never be pushed.
	 */
	private static final CallContext NO_CALL = new CallContext(null, null, null);

	/**
	 * Configurations that are configured when the repository's injector first needs them, for their clients.
	 */
	private static final Set<Class<?>> TRANSPORT_CONFIGURATIONS = ImmutableSet.of(RestClientConfiguration.class,
			SoapClientConfiguration.class, UrlVariableResolverConfiguration.class);

	/**
	 * The calls running on the thread, innermost first.
	 */
	private static final ThreadLocal<Deque<CallContext>> CALLS = ThreadLocal.withInitial(ArrayDeque::new);

	private final AbstractArtifactConnector connector;

	private final ArtifactRepository repository;

	private final OperationBindings bindings;

	private final DefaultArtifactService artifactService;

	private final DefaultRepositoryService repositoryService;

	private final Injector injector;

	private final ExceptionConverter exceptionConverter;

	private final Object authenticationLock = new Object();

	private volatile @Nullable AuthenticationState authenticationState;

	/**
	 * Set only once every authentication step has succeeded; the lock-free check in authenticate
	 * reads it.
	 */
	private volatile boolean authenticated;

	private volatile @Nullable RepositoryState repositoryState;

	/**
	 * Keyed by the scope's attribute values, not the scope object, so equal scopes share one
	 * state.
	 */
	private final Map<Map<String, Object>, ArtifactSchemaScopeState> scopeStates = new ConcurrentHashMap<>();

	/**
	 * Results that stay valid until the cache is invalidated, such as schemas and options.
	 */
	private final Map<List<Object>, Object> cache = new ConcurrentHashMap<>();

	RepositoryRuntime(AbstractArtifactConnector connector, ArtifactRepository repository, OperationBindings bindings) {
		this.connector = connector;
		this.repository = repository;
		this.bindings = bindings;
		this.artifactService = new DefaultArtifactService(this);
		this.repositoryService = new DefaultRepositoryService(this);
		// The module reads the services and the repository, so they must be assigned before the
		// injector is created.
		this.injector = Guice.createInjector(new RepositoryModule());
		// Configurators are obtained through the injector, so this runs after it exists; the
		// exception converter comes last, once configurations are set.
		applyConfigurators();
		this.exceptionConverter = injector.getInstance(connector.getExceptionConverterClass());
	}

	AbstractArtifactConnector getConnector() {
		return connector;
	}

	ArtifactRepository getRepository() {
		return repository;
	}

	OperationBindings getBindings() {
		return bindings;
	}

	Injector getInjector() {
		return injector;
	}

	DefaultArtifactService getArtifactService() {
		return artifactService;
	}

	DefaultRepositoryService getRepositoryService() {
		return repositoryService;
	}

	/**
	 * Runs the operation bound to the call that applies to the entity.
	 */
	<O, R> R call(Class<O> call, @Nullable Entity entity, Function<? super O, R> body) {
		return callWith(call, new CallContext(entity, null, null), body);
	}

	<O, R> R callWith(Class<O> call, CallContext context, Function<? super O, R> body) {
		return run(bindings.select(call, context.entity, injector), context, body);
	}

	/**
	 * Like {@link #call(Class, Entity, Function)}, keeping the result until the cache is invalidated.
	 */
	@SuppressWarnings("unchecked")
	<R> R cached(List<Object> key, Supplier<R> supplier) {
		// Not atomic: concurrent first callers may each run the supplier, and the last put wins.
		// The supplier must not return null, since ConcurrentHashMap rejects null values.
		Object value = cache.get(key);
		if (value == null) {
			value = supplier.get();
			cache.put(key, value);
		}
		return (R) value;
	}

	boolean supports(Class<?> call, @Nullable Entity entity) {
		return bindings.supports(call, entity, injector);
	}

	/**
	 * Runs an operation of the given class.
	 */
	<O, R> R run(Class<O> operationClass, CallContext context, Function<? super O, R> body) {
		// With MAX_ATTEMPTS 3, failures of attempts 1 and 2 may be retried; the failure of attempt
		// 3 is thrown.
		for (int attempt = 1;; attempt++) {
			try {
				// Inside the try, so an authentication failure is converted too and, if expired,
				// retried.
				authenticate();
				// Each attempt creates a fresh operation.
				return runInContext(context, () -> runGuarded(create(operationClass, context), context, body));
			} catch (RuntimeException e) {
				RuntimeException failure = convert(e);
				boolean expired = failure instanceof AuthenticationStateExpiredException;
				if (expired) {
					// Also done on the last attempt, so the next call signs in again.
					invalidateSessionState();
				}
				if (attempt < MAX_ATTEMPTS && (expired || failure instanceof RetryOperationException)) {
					continue;
				}
				if (failure instanceof RetryOperationException) {
					// Once retries run out, the caller sees the retry request's cause, converted.
					failure = convert(((RetryOperationException) failure).getCause());
				}
				throw failure;
			}
		}
	}

	/**
	 * Makes the call's context what the repository's injector gives to the objects it creates meanwhile.
	 */
	private <R> R runInContext(CallContext context, Supplier<R> work) {
		Deque<CallContext> calls = CALLS.get();
		// Nested calls push their own context and restore the outer one on return.
		calls.push(context);
		try {
			return work.get();
		} finally {
			calls.pop();
			if (calls.isEmpty()) {
				// Drops the thread-local when the outermost call ends, so pooled threads keep no
				// deque.
				CALLS.remove();
			}
		}
	}

	private static CallContext currentCall() {
		CallContext context = CALLS.get().peek();
		// With no call running, providers see a null entity, profile and scope.
		return context == null ? NO_CALL : context;
	}

	/**
	 * Whether an operation runs on the thread.
	 */
	static boolean inCall() {
		return currentCall() != NO_CALL;
	}

	/**
	 * Makes the scope that of the running call, if any, when its operation works out the scope of its artifact
	 * itself (a handle may lack values of the scope): what the call builds afterwards, such as comments, takes the
	 * schemas of that scope.
	 */
	static void useScope(ArtifactSchemaScope scope) {
		if (inCall()) {
			// Changes the context object that the running call pushed, so later injections in the
			// same call see the scope.
			currentCall().scope = scope;
			currentCall().artifactScope = scope;
		}
	}

	/**
	 * The artifact the running call is about, if any.
	 */
	private static @Nullable ArtifactHandle currentArtifactHandle() {
		Entity entity = currentCall().entity;
		if (entity instanceof ArtifactHandle) {
			return (ArtifactHandle) entity;
		}
		// An artifact gives its handle; any other entity gives null.
		return entity instanceof Artifact ? ((Artifact) entity).toHandle() : null;
	}

	/**
	 * Creates an operation for a call through the repository's injector.
	 */
	<O> O create(Class<O> operationClass, CallContext context) {
		// A child injector only when the call carries extra bindings; singletons stay shared with
		// the repository's injector.
		Injector operationInjector = context.bindings == null ? injector
				: injector.createChildInjector(context.bindings);
		// Created inside the context so the providers that inject it see the call's entity and
		// scope.
		O operation = runInContext(context, () -> operationInjector.getInstance(operationClass));
		// Set after injection, so the operation's constructor cannot use getContext.
		if (operation instanceof ListFieldOptionsOperation && context.entity != null) {
			((ListFieldOptionsOperation) operation).setContext(context.entity);
		}
		return operation;
	}

	private <O, R> R runGuarded(O operation, CallContext context, Function<? super O, R> body) {
		// The count from beginOperation must be handed back to endOperation, even on failure.
		int clients = RepositoryClientProvider.beginOperation();
		try {
			return runLocked(operation, context, body);
		} finally {
			RepositoryClientProvider.endOperation(clients);
		}
	}

	private <O, R> R runLocked(O operation, CallContext context, Function<? super O, R> body) {
		// The lock is asked for by the entity, if any, then the repository; a null lock means the
		// operation runs unserialized.
		List<Entity> entities = new ArrayList<>();
		if (context.entity != null) {
			entities.add(context.entity);
		}
		entities.add(repository);
		Lock lock = injector.getInstance(OperationConcurrencyConfiguration.class).getLock(entities);
		if (lock == null) {
			return body.apply(operation);
		}
		lock.lock();
		try {
			return body.apply(operation);
		} finally {
			lock.unlock();
		}
	}

	private RuntimeException convert(RuntimeException e) {
		RuntimeException failure = e;
		// Unwraps Guice's wrapping so a failure thrown while creating the operation is converted
		// as itself; unwrapping stops at a cause that is not a RuntimeException.
		while (failure instanceof ProvisionException && failure.getCause() instanceof RuntimeException) {
			failure = (RuntimeException) failure.getCause();
		}
		// Retry requests and execution failures pass unconverted, so run can still recognize a
		// retry request.
		if (!(failure instanceof RetryOperationException || failure instanceof ExecutionConnectorException)) {
			failure = exceptionConverter.convert(failure);
		}
		// Only fills a missing repository handle, keeping one that is already set.
		if (failure instanceof ConnectorException && ((ConnectorException) failure).getRepositoryHandle() == null) {
			((ConnectorException) failure).setRepositoryHandle(repository.toHandle());
		}
		return failure;
	}

	/**
	 * Authenticates unless there is authentication state: first the authenticator's authentication, then the
	 * connector's, each seeing the state of the ones before.
	 */
	private void authenticate() {
		// Lock-free fast path; the volatile flag is set only after full success.
		if (authenticated) {
			return;
		}
		synchronized (authenticationLock) {
			// Threads that waited while another one authenticated return here instead of signing
			// in again.
			if (authenticationState != null) {
				return;
			}
			AuthenticationState state = NO_AUTHENTICATION_STATE;
			Authenticator authenticator = getAuthenticator();
			Class<? extends PerformAuthentication> performClass = authenticator == null ? null
					: authenticator.getAuthenticationClass();
			try {
				if (performClass != null) {
					state = injector.getInstance(performClass).execute(repository);
					// Published before the connector's operation runs, so the authentication state
					// provider already gives it the authenticator's state.
					authenticationState = state;
				}
				if (bindings.has(AuthenticationOperation.class)) {
					Class<? extends AuthenticationOperation> operationClass = bindings
							.select(AuthenticationOperation.class, repository, injector);
					AuthenticationState connectorState = injector.getInstance(operationClass).execute();
					// The connector's state is merged onto the authenticator's.
					state = state.merge(connectorState);
				}
			} catch (RuntimeException e) {
				// A failure leaves no partial state, so the next call authenticates from scratch.
				authenticationState = null;
				throw e;
			}
			authenticationState = state;
			// Set after the state, so a thread passing the fast path finds the complete state.
			authenticated = true;
		}
	}

	@Nullable
	Authenticator getAuthenticator() {
		// Only read when the schema has the field; otherwise there are no settings.
		AuthenticationSettings settings = repository.getSchema().hasField(RepositoryFields.AUTHENTICATION_SETTINGS)
				? repository.getAttribute(RepositoryFields.AUTHENTICATION_SETTINGS)
				: null;
		if (settings == null) {
			// no authentication settings: the repository signs in with its own settings (user and password), not
			// with an authenticator, each of which needs settings of its own
			return null;
		}
		String id = settings.getAuthenticatorId();
		if (id != null) {
			Authenticator authenticator = connector.getAuthenticatorById(id);
			if (authenticator != null) {
				return authenticator;
			}
		}
		// An unknown or missing authenticator id falls back to the default, which may be null.
		return connector.getDefaultAuthenticator();
	}

	RepositoryState getRepositoryState() {
		// Lazy and unlocked: concurrent first callers may each retrieve the state, and the last
		// write wins. Retrieval goes through call, so it authenticates and retries like any
		// operation.
		RepositoryState state = repositoryState;
		if (state == null) {
			if (bindings.has(RetrieveRepositoryStateOperation.class)) {
				state = call(RetrieveRepositoryStateOperation.class, repository,
						RetrieveRepositoryStateOperation::execute);
			} else {
				state = new RepositoryState(ImmutableMap.of());
			}
			repositoryState = state;
		}
		return state;
	}

	ArtifactSchemaScopeState getArtifactSchemaScopeState(ArtifactSchemaScope scope) {
		Map<String, Object> key = keyOf(scope);
		ArtifactSchemaScopeState state = scopeStates.get(key);
		if (state == null) {
			if (bindings.has(RetrieveArtifactSchemaScopeStateOperation.class)) {
				// The scope is both the call's entity and its scope, so the operation can have
				// both injected.
				state = callWith(RetrieveArtifactSchemaScopeStateOperation.class, new CallContext(scope, null, scope),
						operation -> operation.execute(scope));
			} else {
				state = new ArtifactSchemaScopeState(ImmutableMap.of());
			}
			scopeStates.put(key, state);
		}
		return state;
	}

	/**
	 * Example: attributes a=1, b unset, c="x" give {a=1, c="x"}; an unset field and a missing
	 * field give the same key. Two fields of the same identity in one schema make build throw.
	 */
	static Map<String, Object> keyOf(Entity entity) {
		ImmutableMap.Builder<String, Object> key = ImmutableMap.builder();
		for (Field<?> field : entity.getSchema().getFields()) {
			Object value = entity.getAttribute(field);
			if (value != null) {
				key.put(field.getIdentity(), value);
			}
		}
		return key.build();
	}

	void invalidateSessionState() {
		// Both cleared, so the next run authenticates again.
		authenticated = false;
		authenticationState = null;
	}

	void invalidateCache() {
		invalidateSessionState();
		repositoryState = null;
		scopeStates.clear();
		cache.clear();
	}

	/**
	 * Forgets the cached results that concern the field.
	 */
	void invalidateCache(Field<?> field) {
		// Drops every key that has the field among its parts, compared by equals.
		cache.keySet().removeIf(key -> key.contains(field));
	}

	/**
	 * Configures the configurations other than the transports' ones, which are configured with their clients.
	 */
	private void applyConfigurators() {
		Set<Class<?>> configured = new HashSet<>();
		for (Class<? extends Configurator<?>> configuratorClass : connector.getConfiguratorClasses()) {
			Class<?> configurationClass = configurationClassOf(configuratorClass);
			// Transport configurations are configured by their providers when clients are first
			// made. The set keeps a configuration from being configured twice when several
			// configurators target it, since applyConfigurators runs all of them.
			if (!TRANSPORT_CONFIGURATIONS.contains(configurationClass) && configured.add(configurationClass)) {
				// Only instances bound as singletons keep this configuration; an unscoped class
				// gives a new, unconfigured instance to later injections.
				applyConfigurators(configurationClass, injector.getInstance(configurationClass));
			}
		}
	}

	/**
	 * Runs the connector's configurators whose type argument is exactly the given configuration class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> T applyConfigurators(Class<?> configurationClass, T configuration) {
		for (Class<? extends Configurator<?>> configuratorClass : connector.getConfiguratorClasses()) {
			// Exact raw-class match: configurators of a subclass or superclass of the
			// configuration are not run.
			if (configurationClassOf(configuratorClass) == configurationClass) {
				Configurator configurator = injector.getInstance(configuratorClass);
				configurator.configure(configuration);
			}
		}
		return configuration;
	}

	private static Class<?> configurationClassOf(Class<? extends Configurator<?>> configuratorClass) {
		// Example: a configurator implementing Configurator<RestClientConfiguration> gives
		// RestClientConfiguration; type arguments of the configuration are dropped.
		return TypeToken.of(configuratorClass).resolveType(Configurator.class.getTypeParameters()[0]).getRawType();
	}

	/**
	 * Gives a transport configuration the URL variable resolvers, the entity of the running call and the
	 * authenticator's interceptor, according to the interfaces the interceptor implements.
	 */
	private void applyTransport(RestClientConfiguration configuration, UrlVariableResolverConfiguration resolvers) {
		configuration.setUrlVariableResolverConfiguration(resolvers);
		// Evaluated on each use, so it gives the call running on that thread at that moment, not
		// at configuration time.
		configuration.setEntityContextSupplier(() -> {
			CallContext call = currentCall();
			Entity entity = call.entity;
			return entity == null ? null
					: call.attachment == null ? EntityContext.of(entity) : EntityContext.of(entity, call.attachment);
		});
		Authenticator authenticator = getAuthenticator();
		Class<?> interceptorClass = authenticator == null ? null : authenticator.getInterceptorClass();
		if (interceptorClass == null) {
			return;
		}
		Object interceptor = injector.getInstance(interceptorClass);
		// The interceptor may implement any of these interfaces; each one is applied on its own.
		if (interceptor instanceof RestCallInterceptor) {
			configuration.addInterceptor((RestCallInterceptor) interceptor);
		}
		if (interceptor instanceof X509CertificateProvider) {
			configuration.setX509CertificateProvider((X509CertificateProvider) interceptor);
		}
		if (interceptor instanceof AuthenticationPreferencesProvider) {
			configuration.setAuthenticationPreferencesProvider((AuthenticationPreferencesProvider) interceptor);
		}
	}

	/**
	 * What a call is about: the entity for choosing the operation and for the operation's context, the profile of a
	 * retrieval and the schema scope whose state the operation may read.
	 */
	static final class CallContext {

		final @Nullable Entity entity;

		final @Nullable ArtifactFieldProfile profile;

		/**
		 * Not final: useScope sets it while the call runs.
		 */
		@Nullable ArtifactSchemaScope scope;

		/** The scope of the artifact that the call's operation made, once it has made one. */
		@Nullable ArtifactSchemaScope artifactScope;

		/** The attachment of the entity (an artifact's handle) that the call is about, if any. */
		@Nullable Entity attachment;

		final @Nullable Module bindings;

		CallContext(@Nullable Entity entity, @Nullable ArtifactFieldProfile profile,
				@Nullable ArtifactSchemaScope scope) {
			this(entity, profile, scope, null);
		}

		/**
		 * @param bindings
		 *            further values the operation may have injected
		 */
		CallContext(@Nullable Entity entity, @Nullable ArtifactFieldProfile profile,
				@Nullable ArtifactSchemaScope scope, @Nullable Module bindings) {
			this.entity = entity;
			this.profile = profile;
			this.scope = scope;
			this.bindings = bindings;
		}
	}

	private final class RepositoryModule extends AbstractModule {

		@Override
		protected void configure() {
			// RepositoryScoped objects live once per repository injector.
			bindScope(RepositoryScoped.class, Scopes.SINGLETON);
			bind(RestClientFactory.class).in(Singleton.class);
			bind(ArtifactRepository.class).toInstance(repository);
			bind(ArtifactConnector.class).toInstance(connector);
			bind(ArtifactService.class).toInstance(artifactService);
			bind(RepositoryService.class).toInstance(repositoryService);
			// the connector's link schema, which retrieve operations give the links they build
			if (bindings.has(com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation.class)) {
				// Only the first bound class is used.
				bind(com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation.class)
						.to(bindings.get(com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation.class).get(0));
			}
			bind(RepositoryStateProvider.class).toInstance(RepositoryRuntime.this::getRepositoryState);
			// Resolved on each injection; getRepositoryState retrieves the state only once until
			// invalidated.
			bind(RepositoryState.class).toProvider(RepositoryRuntime.this::getRepositoryState);
			bind(AuthenticationStateProvider.class).toInstance(new AuthenticationStateProvider() {

				@Override
				public boolean hasAuthenticationState() {
					return authenticationState != null;
				}

				@Override
				public AuthenticationState get() {
					AuthenticationState state = authenticationState;
					return state == null ? NO_AUTHENTICATION_STATE : state;
				}
			});
			bind(ValueConversionConfiguration.class).in(Singleton.class);
			bind(ArtifactFieldProfileConfiguration.class).in(Singleton.class);
			bind(OperationConcurrencyConfiguration.class).in(Singleton.class);
			bind(ArtifactHandleBuilder.class)
					.toProvider(() -> ArtifactHandle.builder(connector, repository));
			bind(PersonHandleBuilder.class).toProvider(artifactService::newPersonHandleBuilder);
			// Built afresh from the call running at injection time.
			bind(OperationContext.class).toProvider(() -> new OperationContext(currentCall().entity));
			bind(ArtifactFieldProfile.class).toProvider(() -> {
				CallContext call = currentCall();
				ArtifactFieldProfile profile = call.profile;
				// a full retrieval asks for the fields of the artifact's schema, once the operation has made it
				return profile == null ? ArtifactFieldProfile.allFieldsOf(() -> call.artifactScope == null ? null
						: artifactService.getArtifactSchema(call.artifactScope)) : profile;
			});
			// Throws IllegalStateException when injected outside a call with a scope, as do the
			// builders below that use currentScope.
			bind(ArtifactSchemaScope.class).toProvider(() -> currentScope());
			bind(ArtifactSchemaScopeStateProvider.class).toInstance(() -> getArtifactSchemaScopeState(currentScope()));
			// Takes the scope as it is, possibly null, unlike the other builders.
			bind(ArtifactLinkBuilder.class).toProvider(() -> artifactService.newArtifactLinkBuilder(currentCall().scope));
			bind(ContainerLinkBuilder.class).toProvider(ContainerLink::newBuilder);
			bind(AttachmentBuilder.class).toProvider(() -> artifactService.newAttachmentBuilder(currentScope(),
					currentArtifactHandle()));
			bind(CommentBuilder.class).toProvider(() -> artifactService.newCommentBuilder(currentScope()));
			bind(WebLinkBuilder.class).toProvider(() -> artifactService.newWebLinkBuilder(currentScope(), null));
			bind(WorklogBuilder.class).toProvider(() -> artifactService.newWorklogBuilder(currentScope()));
			bind(TestStepBuilder.class).toProvider(() -> artifactService.newTestStepBuilder(currentScope()));
		}

		@Provides
		@Singleton
		UrlVariableResolverConfiguration urlVariableResolverConfiguration() {
			// A singleton, so the REST and SOAP configurations share one configured resolver
			// configuration.
			return applyConfigurators(UrlVariableResolverConfiguration.class, new UrlVariableResolverConfiguration());
		}

		@Provides
		@Singleton
		RestClientConfiguration restClientConfiguration(RestClientFactory factory,
				UrlVariableResolverConfiguration resolvers) {
			RestClientConfiguration configuration = applyConfigurators(RestClientConfiguration.class,
					factory.newClientConfiguration(repository));
			// Runs after the configurators, so the resolvers, entity supplier and interceptor are
			// added to what they configured.
			applyTransport(configuration, resolvers);
			return configuration;
		}

		@Provides
		@Singleton
		RestClient restClient(RestClientConfiguration configuration) {
			return new RestClient(configuration);
		}

		@Provides
		@Singleton
		SoapClientConfiguration soapClientConfiguration(UrlVariableResolverConfiguration resolvers) {
			SoapClientConfiguration configuration = new SoapClientConfiguration(repository.getNormalizedLocation());
			// Applied before the configurators so they can override the repository's settings.
			configuration.applyRepository(repository);
			applyConfigurators(SoapClientConfiguration.class, configuration);
			applyTransport(configuration, resolvers);
			return configuration;
		}

		@Provides
		@Singleton
		SoapClient soapClient(SoapClientConfiguration configuration) {
			return new SoapClient(configuration);
		}

		private ArtifactSchemaScope currentScope() {
			ArtifactSchemaScope scope = currentCall().scope;
			if (scope == null) {
				throw new IllegalStateException("The call has no artifact schema scope");
			}
			return scope;
		}
	}

	static List<Object> key(Object... parts) {
		// Example: key(field, "options") is a list of the two; lists compare by their parts, so
		// equal parts find the same entry. ImmutableList.copyOf rejects null parts.
		return ImmutableList.copyOf(parts);
	}
}
