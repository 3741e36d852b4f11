package com.selvovo.hub.artifact.sql;

import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.configuration.ConfigurationCheckpointValidator;
import com.selvovo.hub.sql.datasource.LiquibaseTransactionalDataSource;
import com.selvovo.hub.transaction.ExternalPersistence;
import com.selvovo.hub.transaction.TransactionProvider;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.internal.hub.sql.liquibase.DefaultSqlDatabaseInitializer;
import com.selvovo.metrics.noop.NoOpMetricsService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.springframework.aop.config.AopConfigUtils;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.AutowireCandidateQualifier;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test wiring: the hub's SQL storage beans of the given classes, wired by Spring over an in-memory Derby database
 * whose schema is laid by the hub's own Liquibase initializer from the changelog providers among those classes.
 */
public final class DerbyHubStorage implements AutoCloseable {

	/**
	 * Loaded by name and registered before the caller's classes. Artifact references come first
	 * because the other tables hold keys to them.
	 */
	private static final String[] INFRASTRUCTURE = {
			"org.springframework.cloud.context.scope.refresh.RefreshScope",
			"com.selvovo.hub.transaction.TransactionProvider",
			"com.selvovo.hub.transaction.TransactionalDataSource",
			"com.selvovo.hub.auth.UserContextService",
			"com.selvovo.internal.hub.transaction.DefaultTransactionManager",
			"com.selvovo.internal.hub.transaction.DefaultTransactionalExecutor",
			"com.selvovo.internal.hub.sql.datasource.LiquibaseDataSourceProvider",
			"com.selvovo.hub.executor.ThreadDumper",
			"com.selvovo.internal.hub.sql.DefaultSqlOperationExecutor",
			"com.selvovo.internal.hub.sql.SqlStringLengthServiceConfiguration",
			"com.selvovo.hub.sql.statement.DualColumnStringStorage",
			"com.selvovo.hub.sql.liquibase.DatabaseChangeLogFactory",
			"com.selvovo.hub.sql.liquibase.CompositeResourceAccessor",
			"com.selvovo.internal.hub.sql.liquibase.ExpectedChangeSetValidator",
			"com.selvovo.internal.hub.sql.DataSourceAvailabilityWaiter",
			"com.selvovo.internal.hub.sql.liquibase.DatabaseSettingsChecker",
			"com.selvovo.hub.sql.validation.DatabaseSettingsValidationService",
			"com.selvovo.internal.hub.sql.mysql.MySqlDatabaseSettingsValidator",
			"com.selvovo.internal.hub.sql.postgres.PostgreSqlDatabaseSettingsValidator",
			"com.selvovo.internal.hub.sql.sqlserver.SqlServerCaseSensitivityDatabaseSettingsValidator",
			"com.selvovo.internal.hub.sql.liquibase.DefaultSqlDatabaseInitializer",
			// artifact references (035), which events, tracking and revisions point to
			"com.selvovo.internal.hub.artifact.sql.ArtifactReferenceChangelogProvider",
			"com.selvovo.internal.hub.artifact.sql.SqlArtifactReferenceStatementsConfiguration",
			"com.selvovo.internal.hub.artifact.sql.ArtifactReferenceMapLock",
			"com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer",
			"com.selvovo.internal.hub.artifact.sql.DefaultSqlArtifactReferenceStorageService" };

	private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
	private final EmbeddedDataSource dataSource = new EmbeddedDataSource();
	private final ConnectorRegistry connectorRegistry;

	/**
	 * Only registers beans. The context is refreshed and the schema laid later, in start.
	 */
	private DerbyHubStorage(Path folder, String... classNames) throws Exception {
		// A JVM-wide property, so the last instance to start picks the Derby log file. The folder
		// is created if it is missing.
		System.setProperty("derby.stream.error.file", Files.createDirectories(folder).resolve("derby.log").toString());
		// A random name gives each instance its own in-memory database, so test classes never
		// share rows.
		dataSource.setDatabaseName("memory:" + UUID.randomUUID());
		dataSource.setCreateDatabase("create");
		connectorRegistry = ConnectorRegistry.builder().create();
		// class-based proxies for caching and other advice, as Spring Boot makes them in the hub
		AopConfigUtils.registerAutoProxyCreatorIfNecessary(context);
		// Class proxies let beans without interfaces be advised and still be looked up by their
		// concrete class.
		AopConfigUtils.forceAutoProxyCreatorToUseClassProxying(context);
		// Registered as non-primary with the ExternalPersistence qualifier, so only injection
		// points carrying that qualifier receive this data source.
		context.registerBean(ExternalPersistence.QUALIFIER, DataSource.class, () -> dataSource,
				bd -> {
					bd.setPrimary(false);
					((AbstractBeanDefinition) bd).addQualifier(new AutowireCandidateQualifier(ExternalPersistence.class));
				});
		// The same database wrapped for Liquibase, reachable only through its own qualifier.
		context.registerBean("liquibaseTransactionalDataSource", TransactionalDataSource.class,
				() -> new TransactionalDataSource(dataSource, new TransactionProvider()),
				bd -> {
					bd.setPrimary(false);
					((AbstractBeanDefinition) bd).addQualifier(
							new AutowireCandidateQualifier(LiquibaseTransactionalDataSource.class));
				});
		context.registerBean(NoOpMetricsService.class);
		context.registerBean(ConnectorRegistry.class, () -> connectorRegistry);
		context.registerBean(ArtifactHandleSerializer.class, () -> ArtifactHandleSerializer.instance(connectorRegistry));
		// Accepts every configuration data source without checking.
		context.registerBean(ConfigurationCheckpointValidator.class, () -> configurationDataSource -> {
		});
		for (String name : INFRASTRUCTURE) {
			context.register(Class.forName(name));
		}
		for (String name : classNames) {
			context.register(Class.forName(name));
		}
	}

	/**
	 * Wires the hub's storage infrastructure with the given classes (beans, configurations and changelog providers),
	 * starts it and lays the schema.
	 */
	public static DerbyHubStorage start(Path folder, String... classNames) throws Exception {
		DerbyHubStorage storage = new DerbyHubStorage(folder, classNames);
		// The initializer bean exists only after refresh. This means no bean may touch hub tables
		// while the context starts.
		storage.context.refresh();
		storage.context.getBean(DefaultSqlDatabaseInitializer.class).initialize(storage.dataSource);
		return storage;
	}

	public <T> T bean(Class<T> type) {
		return context.getBean(type);
	}

	public ConnectorRegistry connectorRegistry() {
		return connectorRegistry;
	}

	public DataSource dataSource() {
		return dataSource;
	}

	@Override
	public void close() {
		// Closes the context first, so no bean still holds connections when the database is
		// dropped.
		context.close();
		// Dropping needs a new connection to the same name with drop=true. Every SQLException is
		// swallowed here, not only the expected one.
		EmbeddedDataSource drop = new EmbeddedDataSource();
		drop.setDatabaseName(dataSource.getDatabaseName());
		drop.setConnectionAttributes("drop=true");
		try {
			drop.getConnection().close();
		} catch (java.sql.SQLException expected) {
			// Derby reports a dropped in-memory database as an exception
		}
	}
}
