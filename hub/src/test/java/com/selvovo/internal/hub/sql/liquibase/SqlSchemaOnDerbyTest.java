package com.selvovo.internal.hub.sql.liquibase;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.sql.datasource.DataSourceConfiguration;
import com.selvovo.hub.sql.datasource.DerbyDataSourceProvider;
import com.selvovo.hub.sql.liquibase.CompositeResourceAccessor;
import com.selvovo.hub.sql.liquibase.DatabaseChangeLogFactory;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidationService;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidator;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.internal.hub.artifact.sql.ArtifactChangelogProvider;
import com.selvovo.internal.hub.error.sql.ApplicationErrorStoreChangelogProvider;
import com.selvovo.internal.hub.sql.DataSourceAvailabilityWaiter;
import com.selvovo.internal.hub.sql.datasource.DerbyState;
import com.selvovo.internal.hub.sql.datasource.LazyInitializerDataSource;
import com.selvovo.internal.hub.sql.mysql.MySqlDatabaseSettingsValidator;
import com.selvovo.internal.hub.sql.postgres.PostgreSqlDatabaseSettingsValidator;
import com.selvovo.internal.hub.sql.sqlserver.SqlServerCaseSensitivityDatabaseSettingsValidator;
import com.selvovo.internal.hub.storage.sql.DistributedLockChangelogProvider;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.dropwizard.DropwizardMetricsService;
import com.codahale.metrics.MetricRegistry;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The hub's SQL layer creating its schema on embedded Derby: the Derby data source with the lazy schema initializer,
 * Liquibase over the root changelog template with the providers' changelogs included.
 */
class SqlSchemaOnDerbyTest {

	private static final String DERBY_HOME = "derby.system.home";

	@TempDir
	static Path folder;
	private static String previousDerbyHome;

	@BeforeAll
	static void derbyHome() {
		// derby.system.home is JVM-wide, so the earlier value is kept and restored after these
		// tests.
		previousDerbyHome = System.getProperty(DERBY_HOME);
		System.setProperty(DERBY_HOME, folder.toString());
	}

	@AfterAll
	static void restoreDerbyHome() {
		// Both databases the tests open are shut down, so Derby releases its files in the
		// temporary folder.
		for (String name : new String[] { "schema", "refused" }) {
			try {
				DriverManager.getConnection("jdbc:derby:" + folder.resolve(name) + ";shutdown=true").close();
			} catch (SQLException expected) {
				// Derby reports a shut down database by an exception
			}
		}
		if (previousDerbyHome == null) {
			System.clearProperty(DERBY_HOME);
		} else {
			System.setProperty(DERBY_HOME, previousDerbyHome);
		}
	}

	@Test
	void firstConnectionCreatesTheTablesOfTheRootAndProviderChangelogsAndARerunAddsNothing() throws Exception {
		List<LiquibaseChangelogProvider> providers = new ArrayList<>(List.of(new DistributedLockChangelogProvider(),
				new ApplicationErrorStoreChangelogProvider(), new ArtifactChangelogProvider()));
		try (AnnotationConfigApplicationContext context = changeContext()) {
			DefaultSqlDatabaseInitializer initializer = initializer(context, providers);
			// the accessor took its own copy: a provider added later is not included
			providers.add(() -> List.of("com/selvovo/none/missing.changelog.xml"));
			// The Derby data source is wrapped in LazyInitializerDataSource, so the schema is
			// created on the first getConnection and not before.
			DataSource dataSource = derbyDataSource("schema", initializer);

			try (Connection connection = dataSource.getConnection()) {
				assertThat(initializer.isInitialized()).isTrue();
				assertThat(tables(connection)).contains("INT_LOCK", "APPLICATION_ERROR", "ARTIFACT_STATE",
						"ARTIFACT_SUMMARY_CACHE", "DATABASECHANGELOG");
				assertThat(changeSetIds(connection)).contains("check-database-settings", "21.4-distributed-lock");
			}
			// The count of applied change sets is taken before the rerun, which must leave it
			// unchanged.
			int applied = changeSetIds(dataSource).size();

			// subList(0, 3) drops the provider added above with its missing changelog, so the
			// rerun has the same includes as the first run.
			DefaultSqlDatabaseInitializer again = initializer(context, providers.subList(0, 3));
			// A fresh initializer over the same "schema" directory must find every change set
			// already applied.
			try (Connection connection = derbyDataSource("schema", again).getConnection()) {
				assertThat(again.isInitialized()).isTrue();
				assertThat(changeSetIds(connection)).hasSize(applied);
			}
		}
	}

	@Test
	void anErrorFromTheDatabaseSettingsCheckStopsTheUpdateAndLeavesTheInitializerUninitialized() throws Exception {
		try (AnnotationConfigApplicationContext context = changeContext(RefusingDerbyValidator.class)) {
			DefaultSqlDatabaseInitializer initializer = initializer(context,
					List.of(new DistributedLockChangelogProvider()));
			DataSource dataSource = derbyDataSource("refused", initializer);

			// RefusingDerbyValidator reports an error for Apache Derby, so the first connection
			// fails and the message appears somewhere in the stack trace.
			assertThatThrownBy(dataSource::getConnection).hasStackTraceContaining("Derby is refused here");

			assertThat(initializer.isInitialized()).isFalse();
			// A plain DriverManager connection bypasses the lazy initializer, so the database is
			// inspected as the failed update left it.
			try (Connection connection = DriverManager.getConnection("jdbc:derby:" + folder.resolve("refused"))) {
				assertThat(tables(connection)).doesNotContain("INT_LOCK");
			}
		}
	}

	private static AnnotationConfigApplicationContext changeContext(Class<?>... more) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.register(DatabaseSettingsChecker.class, DatabaseSettingsValidationService.class,
				MySqlDatabaseSettingsValidator.class, PostgreSqlDatabaseSettingsValidator.class,
				SqlServerCaseSensitivityDatabaseSettingsValidator.class);
		// A real metrics service over its own registry is used, so metrics are recorded but never
		// shared between contexts.
		context.registerBean(MetricsService.class, () -> new DropwizardMetricsService(new MetricRegistry()));
		// Extra validators are registered before refresh so the settings check picks them up.
		for (Class<?> bean : more) {
			context.register(bean);
		}
		context.refresh();
		return context;
	}

	private static DefaultSqlDatabaseInitializer initializer(AnnotationConfigApplicationContext context,
			List<LiquibaseChangelogProvider> providers) {
		return new DefaultSqlDatabaseInitializer(new DatabaseChangeLogFactory(context),
				new DataSourceAvailabilityWaiter(), new CompositeResourceAccessor(providers),
				new ExpectedChangeSetValidator(), dataSource -> {
				});
	}

	private static DataSource derbyDataSource(String name, DefaultSqlDatabaseInitializer initializer) {
		return new DerbyDataSourceProvider(new DataSourceConfiguration(folder.resolve(name).toString()),
				dataSource -> new LazyInitializerDataSource(dataSource, initializer),
				new DerbyState(new SystemProperties())).get();
	}

	private static List<String> tables(Connection connection) throws SQLException {
		List<String> names = new ArrayList<>();
		try (ResultSet rs = connection.getMetaData().getTables(null, "%", "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				// Column 3 of DatabaseMetaData.getTables is TABLE_NAME.
				names.add(rs.getString(3));
			}
		}
		return names;
	}

	private static List<String> changeSetIds(DataSource dataSource) throws SQLException {
		try (Connection connection = dataSource.getConnection()) {
			return changeSetIds(connection);
		}
	}

	private static List<String> changeSetIds(Connection connection) throws SQLException {
		List<String> ids = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT ID FROM DATABASECHANGELOG")) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		}
		return ids;
	}

	/**
	 * Always returns an error, and applies only to databases reporting the product name "Apache
	 * Derby".
	 */
	static class RefusingDerbyValidator extends DatabaseSettingsValidator {

		@Override
		public ValidationStatus validate(Connection connection) {
			ValidationStatus status = new ValidationStatus();
			status.addError("Derby is refused here");
			return status;
		}

		@Override
		protected String getApplicableDatabaseProductName() {
			return "Apache Derby";
		}
	}
}
