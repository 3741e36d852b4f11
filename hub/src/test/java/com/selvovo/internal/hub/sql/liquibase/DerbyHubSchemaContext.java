package com.selvovo.internal.hub.sql.liquibase;

import com.selvovo.hub.executor.ThreadDumper;
import com.selvovo.hub.sql.liquibase.CompositeResourceAccessor;
import com.selvovo.hub.sql.liquibase.DatabaseChangeLogFactory;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidationService;
import com.selvovo.internal.hub.sql.DataSourceAvailabilityWaiter;
import com.selvovo.internal.hub.sql.DefaultSqlOperationExecutor;
import com.selvovo.internal.hub.sql.mysql.MySqlDatabaseSettingsValidator;
import com.selvovo.internal.hub.sql.postgres.PostgreSqlDatabaseSettingsValidator;
import com.selvovo.internal.hub.sql.sqlserver.SqlServerCaseSensitivityDatabaseSettingsValidator;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.noop.NoOpMetricsService;

import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test support: a fresh in-memory Derby database whose schema is made by the hub's own
 * {@link DefaultSqlDatabaseInitializer} over the root changelog template with the given providers' includes, and a
 * Spring context holding the SQL executor plus the given component classes wired as the hub wires them.
 */
public final class DerbyHubSchemaContext {

    private DerbyHubSchemaContext() {
    }

    public static AnnotationConfigApplicationContext start(List<LiquibaseChangelogProvider> changelogProviders,
            Class<?>... components) {
        EmbeddedDataSource dataSource = new EmbeddedDataSource();
        // A random name gives each call its own in-memory database, so contexts never share tables
        // or change-log rows.
        dataSource.setDatabaseName("memory:hub-" + UUID.randomUUID());
        // "create" makes Derby create the database on its first connection.
        dataSource.setCreateDatabase("create");

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(DataSource.class, () -> dataSource);
        context.registerBean(MetricsService.class, NoOpMetricsService::new);
        // These beans are registered before refresh: they are the hub's database settings check,
        // including a validator per database product.
        context.register(ThreadDumper.class, DefaultSqlOperationExecutor.class, MySqlDatabaseSettingsValidator.class,
                PostgreSqlDatabaseSettingsValidator.class, SqlServerCaseSensitivityDatabaseSettingsValidator.class,
                DatabaseSettingsValidationService.class, DatabaseSettingsChecker.class);
        if (components.length > 0) {
            context.register(components);
        }
        context.refresh();

        // The initializer runs only after refresh, because the change-log factory is given the
        // context. The trailing lambda ignores the data source it is handed.
        new DefaultSqlDatabaseInitializer(new DatabaseChangeLogFactory(context), new DataSourceAvailabilityWaiter(),
                new CompositeResourceAccessor(changelogProviders), new ExpectedChangeSetValidator(), ds -> {
                }).initialize(dataSource);
        return context;
    }
}
