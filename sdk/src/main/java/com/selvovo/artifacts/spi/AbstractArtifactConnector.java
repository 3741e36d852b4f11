package com.selvovo.artifacts.spi;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactConnectorBranding;
import com.selvovo.artifacts.ArtifactConnectorCapabilities;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ConnectorRequirement;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.RepositoryService;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.RepositoryRuntime.CallContext;
import com.selvovo.artifacts.spi.extension.ContributedOperation;
import com.selvovo.artifacts.spi.extension.ContributedOperationExecutor;
import com.selvovo.artifacts.spi.extension.ContributedService;
import com.selvovo.artifacts.spi.extension.ContributedServiceProvider;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;

import java.lang.reflect.Constructor;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base of the connectors. A subclass has a public no-argument constructor that passes its kind, and binds the
 * operation classes that serve the calls of the connector and of its services; the runtime creates an operation
 * through the repository's injector for every call.
 */
public abstract class AbstractArtifactConnector extends ArtifactConnector {

	/**
	 * The authenticators of the plug-ins (060, 061) that every connector offers besides its own, when on the class
	 * path: a repository chooses one in its authentication settings.
	 */
	private static final List<String> PLUG_IN_AUTHENTICATORS = ImmutableList.of(
			"com.selvovo.authenticator.cookie.script.CookieScriptAuthenticator",
			"com.selvovo.authenticator.x509.X509Authenticator");

	private final String kind;

	/**
	 * Bound on first use rather than in the constructor, so the subclass's binding methods run on
	 * a fully constructed subclass, and only once.
	 */
	private final Supplier<OperationBindings> connectorBindings = Suppliers.memoize(() -> {
		OperationBindings bindings = new OperationBindings();
		bindConnectorOperations(new ArtifactConnectorOperationBinder(bindings));
		return bindings;
	});

	/**
	 * One set of bindings, filled by both service binders, is shared by every repository runtime
	 * of this connector.
	 */
	private final Supplier<OperationBindings> serviceBindings = Suppliers.memoize(() -> {
		OperationBindings bindings = new OperationBindings();
		bindRepositoryServiceOperations(new RepositoryServiceOperationBinder(bindings));
		bindArtifactServiceOperations(new ArtifactServiceOperationBinder(bindings));
		return bindings;
	});

	/**
	 * The connector injector binds only the connector itself; connector operations need no
	 * repository.
	 */
	private final Supplier<Injector> connectorInjector = Suppliers
			.memoize(() -> Guice.createInjector(binder -> binder.bind(ArtifactConnector.class).toInstance(this)));

	/**
	 * Computed once per connector and then reused for every call.
	 */
	private final Supplier<Schema> repositorySchema = Suppliers
			.memoize(() -> connectorOperation(DefineRepositorySchemaOperation.class).execute());

	private final Supplier<Schema> artifactHandleSchema = Suppliers
			.memoize(() -> connectorOperation(DefineArtifactHandleSchemaOperation.class).execute());

	/**
	 * The connector's own authenticators come first, then the plug-ins, in list order; the linked
	 * set keeps that order and drops duplicates. A missing plug-in class is skipped. Any other
	 * failure, such as a class that is not an Authenticator, is thrown.
	 */
	private final Supplier<Set<Authenticator>> authenticators = Suppliers.memoize(() -> {
		Set<Authenticator> result = new LinkedHashSet<>();
		for (Class<? extends Authenticator> authenticatorClass : getAuthenticatorClasses()) {
			result.add(newInstance(authenticatorClass));
		}
		for (String plugIn : PLUG_IN_AUTHENTICATORS) {
			try {
				result.add(newInstance(Class.forName(plugIn, true, getClass().getClassLoader())
						.asSubclass(Authenticator.class)));
			} catch (ClassNotFoundException e) {
				// the plug-in is not installed
			}
		}
		return ImmutableSet.copyOf(result);
	});

	private final Supplier<MigrationService> migrationService = Suppliers
			.memoize(() -> new DefaultMigrationService(this));

	/**
	 * The runtime of each repository, kept while the repository's settings stay the same.
	 */
	private final Map<ArtifactRepositoryHandle, RepositoryRuntime> runtimes = new ConcurrentHashMap<>();

	protected AbstractArtifactConnector(String kind) {
		this.kind = kind;
	}

	public abstract void bindConnectorOperations(ArtifactConnectorOperationBinder binder);

	public abstract void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder);

	public abstract void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder);

	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
	}

	/**
	 * Binds the operations that list the options of the repository's own fields.
	 */
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
	}

	/**
	 * The configurators applied to each repository's configurations (value conversion, REST client, ...).
	 */
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.of();
	}

	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		return ImmutableSet.of();
	}

	/**
	 * The authenticator of repositories whose settings name none; by default the first of the authenticators.
	 */
	protected @Nullable Class<? extends Authenticator> getDefaultAuthenticatorClass() {
		Set<Class<? extends Authenticator>> classes = getAuthenticatorClasses();
		// "First" follows the iteration order of the returned set; an ImmutableSet keeps its
		// insertion order.
		return classes.isEmpty() ? null : classes.iterator().next();
	}

	protected Class<? extends ExceptionConverter> getExceptionConverterClass() {
		return ExceptionConverter.class;
	}

	@Override
	public Set<StandardRepositoryCategory> listRepositoryCategories() {
		return ImmutableSet.of();
	}

	@Override
	public String getKind() {
		return kind;
	}

	@Override
	public Schema getRepositorySchema() {
		return repositorySchema.get();
	}

	@Override
	public Schema getArtifactHandleSchema() {
		return artifactHandleSchema.get();
	}

	@Override
	public ArtifactConnectorCapabilities getArtifactConnectorCapabilities() {
		OperationBindings bindings = serviceBindings.get();
		// Without a capabilities operation, a secure connection counts as supported and no person
		// field counts as searchable.
		DefineArtifactConnectorCapabilitiesOperation capabilities = connectorBindings.get()
				.has(DefineArtifactConnectorCapabilitiesOperation.class)
						? connectorOperation(DefineArtifactConnectorCapabilitiesOperation.class)
						: null;
		// persons that can be listed can be searched, see DefaultArtifactService#searchPerson
		boolean personSearch = bindings.has(com.selvovo.artifacts.spi.person.SearchPersonOperation.class)
				|| bindings.has(com.selvovo.artifacts.spi.person.ListPersonsOperation.class);
		boolean personRetrieval = bindings.has(com.selvovo.artifacts.spi.person.RetrievePersonOperation.class);
		return new ArtifactConnectorCapabilities() {

			@Override
			public boolean supportsSecureConnection() {
				return capabilities == null || capabilities.supportsSecureConnection();
			}

			@Override
			public boolean supportsPersonSearch() {
				return personSearch;
			}

			@Override
			public boolean supportsPersonRetrieval() {
				return personRetrieval;
			}

			@Override
			public boolean isPersonFieldSupportedBySearch(Field<?> field) {
				// A field counts as searchable only when person search itself is available.
				return personSearch && capabilities != null
						&& capabilities.getSupportedPersonSearchFields().contains(field);
			}
		};
	}

	@Override
	public RepositoryService getRepositoryService(ArtifactRepository repository) {
		return runtime(repository).getRepositoryService();
	}

	@Override
	public ArtifactService getArtifactService(ArtifactRepository repository) {
		return runtime(repository).getArtifactService();
	}

	@Override
	public MigrationService getMigrationService() {
		return migrationService.get();
	}

	@Override
	public ArtifactConnectorBranding getDefaultBranding() {
		return new ArtifactConnectorBranding(getClass(), "default", getLabel());
	}

	@Override
	public List<ArtifactConnectorBranding> listBrandings() {
		ImmutableList.Builder<ArtifactConnectorBranding> brandings = ImmutableList.builder();
		brandings.add(getDefaultBranding());
		// The default branding always comes first; a bound operation adds its brandings after it.
		if (connectorBindings.get().has(ListConnectorBrandingsOperation.class)) {
			brandings.addAll(connectorOperation(ListConnectorBrandingsOperation.class).execute());
		}
		return brandings.build();
	}

	@Override
	public List<ConnectorRequirement<?>> getUnsatisfiedRequirements() {
		return ImmutableList.of();
	}

	@Override
	public <T> void resolveUnsatisfiedRequirement(ConnectorRequirement<T> requirement, T input) {
		requirement.resolve(input);
	}

	@Override
	public Set<Authenticator> listAuthenticators() {
		return authenticators.get();
	}

	@Override
	public @Nullable Authenticator getDefaultAuthenticator() {
		Class<? extends Authenticator> defaultClass = getDefaultAuthenticatorClass();
		// Matches the exact runtime class, so an instance of a subclass of the default class does
		// not match. The result is null when there is no default class or no authenticator of that
		// class.
		return listAuthenticators().stream().filter(authenticator -> authenticator.getClass() == defaultClass)
				.findFirst().orElse(null);
	}

	@Override
	public @Nullable Authenticator getAuthenticatorById(String id) {
		return listAuthenticators().stream().filter(authenticator -> authenticator.getId().equals(id)).findFirst()
				.orElse(null);
	}

	/**
	 * Lists the options of a field of the repository being configured.
	 */
	@Override
	public Options listOptions(Entity entity, Field<?> field) {
		ArtifactRepositoryBuilder builder;
		RepositoryRuntime runtime;
		// A repository being configured gets a runtime that is not stored, so listing options
		// never replaces the runtime of a saved repository.
		if (entity instanceof ArtifactRepositoryBuilder) {
			builder = (ArtifactRepositoryBuilder) entity;
			// a repository being configured gets a runtime of its own, not kept
			runtime = new RepositoryRuntime(this, builder.create(), serviceBindings.get());
		} else if (entity instanceof ArtifactRepository) {
			// The binder is given a copy, so binding cannot change the saved repository.
			builder = ((ArtifactRepository) entity).copy();
			runtime = runtime((ArtifactRepository) entity);
		} else {
			throw new IllegalArgumentException("Not a repository: " + entity);
		}
		ListFieldOptionsOperationBinder binder = new ListFieldOptionsOperationBinder();
		bindListFieldOptionsOperations(builder, binder);
		// A field with no bound options operation gets empty options, not an error.
		if (!binder.hasOperationBinding(field)) {
			return Options.create();
		}
		return DefaultArtifactService.listOptions(runtime, binder, entity, field);
	}

	/**
	 * The contributed service of the provider for the repository; its operations run like the connector's own.
	 */
	public <T extends ContributedService> T getContributedService(ArtifactRepository repository,
			ContributedServiceProvider<T> provider) {
		RepositoryRuntime runtime = runtime(repository);
		ContributedOperationExecutor executor = new ContributedOperationExecutor(provider) {

			@Override
			protected <R> R run(Class<? extends ContributedOperation<R>> operation, com.google.inject.Module bindings) {
				// Runs in the same runtime as the repository's own services, with the provider's
				// module passed as the call's bindings.
				return runtime.run(operation, new CallContext(null, null, null, bindings), ContributedOperation::call);
			}
		};
		try {
			// The service class needs a public constructor that takes the executor. A reflective
			// failure is rethrown as IllegalStateException.
			return provider.getContributedServiceClass().getConstructor(ContributedOperationExecutor.class)
					.newInstance(executor);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + provider.getContributedServiceClass().getName(), e);
		}
	}

	RepositoryRuntime runtime(ArtifactRepository repository) {
		// compute runs atomically for each handle, so concurrent calls for one repository leave
		// one runtime in the map. The runtime is replaced, and the old one dropped, once the
		// repository's values differ from those it was made with.
		return runtimes.compute(repository.toHandle(),
				(handle, runtime) -> runtime != null && runtime.getRepository().valueEquals(repository) ? runtime
						: new RepositoryRuntime(this, repository, serviceBindings.get()));
	}

	/**
	 * The migration operations the connector binds.
	 */
	void bindMigrations(MigrationServiceOperationBinder binder) {
		bindMigrationServiceOperations(binder);
	}

	private <T> T connectorOperation(Class<T> call) {
		// The operation is selected without a repository and resolved through the connector
		// injector.
		return connectorInjector.get().getInstance(connectorBindings.get().select(call, null, connectorInjector.get()));
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			// Lets authenticators keep a non-public no-argument constructor.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName(), e);
		}
	}

	@Override
	public String toString() {
		return kind;
	}
}
