/*
 * Spring configuration that exposes two SqlDatabaseInitializer beans built the same way from the
 * same dependencies. The primary bean is used wherever an initializer is injected without a
 * qualifier. Each DefaultSqlDatabaseInitializer keeps its own initialized flag. As a result, every
 * new transfer-only instance runs the full initialization again, while the primary one skips it
 * after its first success.
 */
package com.selvovo.internal.hub.sql.liquibase;

import com.selvovo.hub.configuration.ConfigurationCheckpointValidator;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.liquibase.CompositeResourceAccessor;
import com.selvovo.hub.sql.liquibase.DatabaseChangeLogFactory;
import com.selvovo.hub.sql.liquibase.SqlDatabaseInitializer;
import com.selvovo.internal.hub.sql.DataSourceAvailabilityWaiter;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

@Configuration
public class SqlDatabaseInitializerConfiguration {

    /**
     * Qualifier value that injection points use to receive the transfer-only initializer instead
     * of the primary one.
     */
    public static final String TRANSFER_ONLY_SQL_DATABASE_INITIALIZER = "transferOnlySqlDatabaseInitializer";

    @Bean
    @Primary
    @RefreshOnApplicationRestart
    public SqlDatabaseInitializer defaultSqlDatabaseInitializer(DatabaseChangeLogFactory changeLogFactory,
            DataSourceAvailabilityWaiter availabilityWaiter, CompositeResourceAccessor resourceAccessor,
            ExpectedChangeSetValidator changeSetValidator,
            ConfigurationCheckpointValidator configurationCheckpointValidator) {
        // Each bean receives its own ExpectedChangeSetValidator, because that class is
        // prototype-scoped.
        return new DefaultSqlDatabaseInitializer(changeLogFactory, availabilityWaiter, resourceAccessor,
                changeSetValidator, configurationCheckpointValidator);
    }

    /**
     * A new prototype-scoped initializer, selected with the {@value #TRANSFER_ONLY_SQL_DATABASE_INITIALIZER}
     * qualifier.
     */
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    @Qualifier(TRANSFER_ONLY_SQL_DATABASE_INITIALIZER)
    public SqlDatabaseInitializer transferOnlySqlDatabaseInitializer(DatabaseChangeLogFactory changeLogFactory,
            DataSourceAvailabilityWaiter availabilityWaiter, CompositeResourceAccessor resourceAccessor,
            ExpectedChangeSetValidator changeSetValidator,
            ConfigurationCheckpointValidator configurationCheckpointValidator) {
        return new DefaultSqlDatabaseInitializer(changeLogFactory, availabilityWaiter, resourceAccessor,
                changeSetValidator, configurationCheckpointValidator);
    }

}
